/*
 * Forwards every nextBits call to the shared platform implementation and adds no state of its own.
 */
package random;

import java.io.Serializable;

public final class SerializableRandomHolder extends RandomHolder implements Serializable {
    @Override
    public final int nextBits() {
        return RandomHolder.IMPL.nextBits();
    }

}
