// Stand-in for DanmakuFlameMaster 0.3.9 (not served by any registry), obfuscated name as the app writes it:
// danmaku.model.DanmakuTimer (a type only).
package master.flame.danmaku.b.b;

public class e {
}
