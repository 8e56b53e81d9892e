package encoding;

import java.util.HashMap;
import java.util.Map;

import encoders.EncodingException;

/**
 * Which encoder writes which class. Object encoders write a JSON object, value encoders a single
 * value; anything else goes to the fallback, which by default fails.
 */
public final class EncoderConfig {
    public final Map objectEncoders = new HashMap();
    public final Map valueEncoders = new HashMap();
    public ValueEncoder fallbackEncoder = (value, context) -> {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    };
    public boolean ignoreNullValues;
}
