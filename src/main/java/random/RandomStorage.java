package random;

import java.util.Random;

/**
 * One Random per thread, made on first use in that thread.
 */
public final class RandomStorage extends ThreadLocal {
    @Override
    protected Object initialValue() {
        return new Random();
    }
}
