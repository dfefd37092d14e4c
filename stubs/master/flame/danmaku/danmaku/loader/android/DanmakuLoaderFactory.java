// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.loader.android.DanmakuLoaderFactory.
// Only the "bili" loader exists.
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

public final class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    private DanmakuLoaderFactory() {
    }

    /** A new loader for "bili", null for any other tag. */
    public static ILoader create(String tag) {
        if (TAG_BILI.equalsIgnoreCase(tag)) {
            return new BiliDanmakuLoader();
        }
        return null;
    }
}
