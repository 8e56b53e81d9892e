// Stand-in for the obfuscated androidx.core AutoScrollHelper.ClampedScroller: start time e, last
// delta time f, stop time g (-1 while running), stop value h, ramp-up j and ramp-down i_2 durations
// in ms, target vertical velocity d.
package androidx.core.widget;

public class a_2 {
    public long e = Long.MIN_VALUE;
    public long f;
    public long g = -1L;
    public float h;
    public int j = 500;
    public int i_2 = 500;
    public float d;

    /** Scroll speed factor (0..1) at the given time: ramps up from the start, down after the stop. */
    public float a(long now) {
        if (now < e) {
            return 0f;
        }
        if (g < 0 || now < g) {
            return 0.5f * constrain((now - e) / (float) j);
        }
        return (1 - h) + h * constrain((now - g) / (float) i_2);
    }

    private static float constrain(float value) {
        return value < 0 ? 0 : value > 1 ? 1 : value;
    }
}
