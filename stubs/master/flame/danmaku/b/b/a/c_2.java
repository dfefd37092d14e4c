// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// danmaku.model.android.DanmakuContext. The settings are accepted and ignored (the stand-in
// view draws nothing); every setter returns this for chaining.
package master.flame.danmaku.b.b.a;

import java.util.Map;

public class c_2 {

    private c_2() {
    }

    /** create(). */
    public static c_2 a() {
        return new c_2();
    }

    /** setDanmakuStyle(int style, float... values). */
    public c_2 a(int style, float... values) {
        return this;
    }

    /** setDuplicateMergingEnabled(boolean). */
    public c_2 h(boolean enabled) {
        return this;
    }

    /** setScrollSpeedFactor(float). */
    public c_2 c(float factor) {
        return this;
    }

    /** setScaleTextSize(float). */
    public c_2 b(float scale) {
        return this;
    }

    /** setCacheStuffer(BaseCacheStuffer, BaseCacheStuffer.Proxy). */
    public c_2 a(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        return this;
    }

    /** setMaximumLines(Map). */
    public c_2 a(Map<Integer, Integer> maxLinesPair) {
        return this;
    }

    /** preventOverlapping(Map). */
    public c_2 c(Map<Integer, Boolean> preventPair) {
        return this;
    }
}
