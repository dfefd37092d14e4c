// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.model.android.SpannedCacheStuffer.
// Draws nothing.
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer extends BaseCacheStuffer {

    public SpannedCacheStuffer() {
    }
}
