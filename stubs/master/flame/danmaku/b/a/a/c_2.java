// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// danmaku.loader.android.DanmakuLoaderFactory. Only the "bili" loader exists.
package master.flame.danmaku.b.a.a;

import master.flame.danmaku.b.a.a_2;

public final class c_2 {

    /** TAG_BILI. */
    public static final String a = "bili";

    private c_2() {
    }

    /** create(String): a new loader for "bili", null for any other tag. */
    public static a_2 a(String tag) {
        if (a.equalsIgnoreCase(tag)) {
            return new BiliDanmakuLoader();
        }
        return null;
    }
}
