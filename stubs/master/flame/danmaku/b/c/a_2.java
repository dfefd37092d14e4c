// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// danmaku.parser.BaseDanmakuParser. Keeps the data source it is given for parse() to read.
package master.flame.danmaku.b.c;

import master.flame.danmaku.b.b.l;

public abstract class a_2 {

    /** What load() was given; null until then. */
    protected IDataSource<?> dataSource;

    /** load(IDataSource). */
    public a_2 a(IDataSource<?> source) {
        this.dataSource = source;
        return this;
    }

    /** parse(). */
    protected abstract l b();
}
