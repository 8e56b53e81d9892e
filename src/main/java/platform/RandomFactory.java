package platform;

import evtavia.ThreadLocalRandomProvider;
import random.RandomHolder;

/**
 * Picks the platform random source behind RandomHolder.IMPL.
 */
public final class RandomFactory {
    public static final RandomFactory INSTANCE = new RandomFactory();

    public RandomHolder create() {
        return new ThreadLocalRandomProvider();
    }
}
