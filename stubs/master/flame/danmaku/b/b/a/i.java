// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// danmaku.model.android.SpannedCacheStuffer. Draws nothing.
package master.flame.danmaku.b.b.a;

public class i extends BaseCacheStuffer {

    public i() {
    }
}
