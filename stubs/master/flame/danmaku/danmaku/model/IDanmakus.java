// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.model.IDanmakus.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {

    int size();
}
