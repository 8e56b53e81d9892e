package encoding;

import java.io.IOException;

/**
 * Writes one value into an encoding context.
 */
public interface ValueEncoder {
    void encode(Object value, Object context) throws IOException;
}
