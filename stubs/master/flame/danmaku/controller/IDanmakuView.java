// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): controller.IDanmakuView,
// here only as the holder of its click listener interface.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public interface IDanmakuView {

    interface OnDanmakuClickListener {

        void onDanmakuClick(BaseDanmaku danmaku);

        void onDanmakuClick(IDanmakus danmakus);
    }
}
