// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.loader.IllegalDataException.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

    public IllegalDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
