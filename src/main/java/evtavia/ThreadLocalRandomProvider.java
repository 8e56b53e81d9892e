/*
 * Supplies the calling thread's ThreadLocalRandom as this provider's Random, checking it is
 * non-null before the cast.
 */
package evtavia;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import checks.Checks;
import random.RandomProvider;

public final class ThreadLocalRandomProvider extends RandomProvider {
    @Override
    public final Random getRandom() {
        Object random = ThreadLocalRandom.current();
        Checks.checkNotNullExpressionValue(random, "current()");
        return (Random)random;
    }

}
