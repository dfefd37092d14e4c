// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// danmaku.loader.ILoader.
package master.flame.danmaku.b.a;

import java.io.InputStream;

import master.flame.danmaku.b.c.IDataSource;

public interface a_2 {

    /** load(InputStream). */
    void a(InputStream stream) throws b_2;

    /** getDataSource(); null before a successful load. */
    IDataSource<?> a();
}
