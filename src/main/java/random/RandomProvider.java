package random;

import java.util.Random;

/**
 * A RandomHolder backed by a java.util.Random that subclasses supply.
 */
public abstract class RandomProvider extends RandomHolder {
    public abstract Random getRandom();

    @Override
    public int nextBits() {
        return getRandom().nextInt();
    }
}
