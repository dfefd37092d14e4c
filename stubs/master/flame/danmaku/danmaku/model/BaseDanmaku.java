// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.model.BaseDanmaku.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public CharSequence text;
}
