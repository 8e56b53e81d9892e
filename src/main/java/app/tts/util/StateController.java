package app.tts.util;

/**
 * Holds a state number that a posted StartupTask (id 1) resets to 0.
 */
public class StateController {
    public volatile int state;

    public void setState(int state) {
        this.state = state;
    }
}
