// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.parser.
// IDataSource. The app never names it, so the real plain name is used.
package master.flame.danmaku.b.c;

public interface IDataSource<T> {

    /** The data; for a loaded stream a fresh InputStream over its bytes on every call. */
    T data();
}
