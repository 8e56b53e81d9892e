/*
 * Abstract bit source with a default serializable instance and a platform-created implementation
 * that the default forwards to.
 */
package random;

import platform.RandomFactory;

public abstract class RandomHolder {
    public abstract int nextBits();
    public static final SerializableRandomHolder DEFAULT = new SerializableRandomHolder();
    public static final RandomHolder IMPL = RandomFactory.INSTANCE.create();

}
