// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// danmaku.loader.IllegalDataException.
package master.flame.danmaku.b.a;

public class b_2 extends Exception {

    public b_2(String message, Throwable cause) {
        super(message, cause);
    }
}
