/*
 * Returns the Random held in its own RandomStorage, checking it is non-null before the cast.
 */
package random;

import java.util.Random;

import checks.Checks;

public final class StorageRandomProvider extends RandomProvider {
    @Override
    public final Random getRandom() {
        Object random = this.implStorage.get();
        Checks.checkNotNullExpressionValue(random, "implStorage.get()");
        return (Random)random;
    }

    /**
     * Created per provider instance, so providers do not share storage.
     */
    public final RandomStorage implStorage = new RandomStorage();

}
