// Stand-in for androidx.core AutoScrollHelper.ClampedScroller: start time, last delta time, stop
// time (-1 while running), stop value, ramp-up and ramp-down durations in ms, target vertical
// velocity.
package androidx.core.widget;

public class ClampedScroller {
    public long mStartTime = Long.MIN_VALUE;
    public long mDeltaTime;
    public long mStopTime = -1L;
    public float mStopValue;
    public int mRampUpDuration = 500;
    public int mRampDownDuration = 500;
    public float mTargetVelocityY;

    /** Scroll speed factor (0..1) at the given time: ramps up from the start, down after the stop. */
    public float getValueAt(long now) {
        if (now < mStartTime) {
            return 0f;
        }
        if (mStopTime < 0 || now < mStopTime) {
            return 0.5f * constrain((now - mStartTime) / (float) mRampUpDuration);
        }
        return (1 - mStopValue) + mStopValue * constrain((now - mStopTime) / (float) mRampDownDuration);
    }

    private static float constrain(float value) {
        return value < 0 ? 0 : value > 1 ? 1 : value;
    }
}
