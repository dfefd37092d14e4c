// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.loader.ILoader.
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {

    void load(InputStream stream) throws IllegalDataException;

    /** Null before a successful load. */
    IDataSource<?> getDataSource();
}
