// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.parser.IDataSource.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {

    /** The data; for a loaded stream a fresh InputStream over its bytes on every call. */
    T data();
}
