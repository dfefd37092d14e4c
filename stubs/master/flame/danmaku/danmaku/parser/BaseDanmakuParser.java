// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.parser.BaseDanmakuParser.
// Keeps the data source it is given for parse() to read.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    /** What load() was given; null until then. */
    protected IDataSource<?> dataSource;

    public BaseDanmakuParser load(IDataSource<?> source) {
        this.dataSource = source;
        return this;
    }

    protected abstract IDanmakus parse();
}
