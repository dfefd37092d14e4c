// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.model.android.
// BaseCacheStuffer and its Proxy. The app never names them (only the parameter types of
// DanmakuContext.setCacheStuffer), so the real plain names are used. Nothing is drawn.
package master.flame.danmaku.b.b.a;

public abstract class BaseCacheStuffer {

    public abstract static class Proxy {
    }
}
