// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.model.DanmakuTimer
// (a type only).
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
