// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.model.android.BaseCacheStuffer
// and its Proxy, the parameter types of DanmakuContext.setCacheStuffer. Nothing is drawn.
package master.flame.danmaku.danmaku.model.android;

public abstract class BaseCacheStuffer {

    public abstract static class Proxy {
    }
}
