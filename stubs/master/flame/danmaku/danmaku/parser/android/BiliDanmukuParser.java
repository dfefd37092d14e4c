// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry): danmaku.parser.android.BiliDanmukuParser.
// Parses nothing: the stand-in view shows no danmaku, so parse() gives an empty collection.
package master.flame.danmaku.danmaku.parser.android;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {

    public BiliDanmukuParser() {
    }

    @Override
    protected IDanmakus parse() {
        return new Danmakus();
    }
}
