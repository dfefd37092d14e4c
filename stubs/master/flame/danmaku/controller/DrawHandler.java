// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): controller.DrawHandler,
// here only as the holder of its Callback interface.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public final class DrawHandler {

    private DrawHandler() {
    }

    public interface Callback {

        void updateTimer(DanmakuTimer timer);

        void drawingFinished();

        void prepared();
    }
}
