// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// danmaku.model.BaseDanmaku.
package master.flame.danmaku.b.b;

public class c_2 {

    /** text. */
    public CharSequence m;
}
