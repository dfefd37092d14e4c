// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// danmaku.model.IDanmakus.
package master.flame.danmaku.b.b;

public interface l {

    /** size(). */
    int a();
}
