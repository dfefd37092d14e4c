// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// danmaku.parser.android.BiliDanmukuParser. Parses nothing: the stand-in view shows no danmaku,
// so parse() gives an empty collection.
package master.flame.danmaku.b.c.a;

import master.flame.danmaku.b.b.a.d_2;
import master.flame.danmaku.b.b.l;
import master.flame.danmaku.b.c.a_2;

public class c_2 extends a_2 {

    public c_2() {
    }

    @Override
    protected l b() {
        return new d_2();
    }
}
