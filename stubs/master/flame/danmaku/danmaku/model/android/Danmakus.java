// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.model.android.Danmakus.
// The stand-in never holds any danmaku.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

    public Danmakus() {
    }

    /** Always 0. */
    @Override
    public int size() {
        return 0;
    }
}
