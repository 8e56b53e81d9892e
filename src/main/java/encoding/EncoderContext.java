package encoding;

import java.io.IOException;

/**
 * The object being written: encoders add its fields one by one.
 */
public interface EncoderContext {
    EncoderContext add(FieldKey key, Object value) throws IOException;
}
