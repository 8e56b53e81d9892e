/*
 * Serializes a value tree as JSON through Android's JsonWriter, testing each value's kind in a
 * fixed order: null, number, string, boolean, collection, map, class-keyed object encoders,
 * class-keyed value encoders, enum, and finally the fallback. Encoders call back into
 * add(FieldKey, Object) or add(Object), so nested values recurse through the same dispatch. The
 * null-skipping flag applies to named fields and map entries but not to list items, which always
 * write null. Call finish to flush the output.
 */
package encoding;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * Writes values as JSON: numbers, strings, booleans, lists and maps directly, other objects through
 * the encoder registered for their class.
 */
public final class JsonValueWriter implements EncoderContext {
    public final JsonWriter jsonWriter;
    private final Map objectEncoders;
    private final Map valueEncoders;
    private final ValueEncoder fallbackEncoder;
    private final boolean ignoreNullValues;

    public JsonValueWriter(Writer writer, Map objectEncoders, Map valueEncoders, ValueEncoder fallbackEncoder,
            boolean ignoreNullValues) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public EncoderContext add(FieldKey key, Object value) throws IOException {
        // The skip happens before the name is written, so no name is left without a value.
        if (value == null && ignoreNullValues) {
            return this;
        }
        jsonWriter.name(key.name);
        return add(value);
    }

    public JsonValueWriter add(Object value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
        } else if (value instanceof Number) {
            jsonWriter.value((Number) value);
        } else if (value instanceof String) {
            jsonWriter.value((String) value);
        } else if (value instanceof Boolean) {
            jsonWriter.value((Boolean) value);
        } else if (value instanceof Collection) {
            jsonWriter.beginArray();
            for (Object item : (Collection) value) {
                add(item);
            }
            jsonWriter.endArray();
        } else if (value instanceof Map) {
            jsonWriter.beginObject();
            for (Object entry : ((Map) value).entrySet()) {
                Object entryValue = ((Map.Entry) entry).getValue();
                if (entryValue == null && ignoreNullValues) {
                    continue;
                }
                // Keys of any type become their String.valueOf text; for example, the Integer key
                // 7 becomes the name "7" and a null key becomes "null".
                jsonWriter.name(String.valueOf(((Map.Entry) entry).getKey()));
                add(entryValue);
            }
            jsonWriter.endObject();
        } else if (objectEncoders.containsKey(value.getClass())) {
            jsonWriter.beginObject();
            ((ValueEncoder) objectEncoders.get(value.getClass())).encode(value, this);
            jsonWriter.endObject();
        } else if (valueEncoders.containsKey(value.getClass())) {
            ((ValueEncoder) valueEncoders.get(value.getClass())).encode(value, this);
        } else if (value instanceof Enum) {
            jsonWriter.value(((Enum) value).name());
        } else {
            // This is reached for every unmatched class; the default fallback in EncoderConfig
            // throws EncodingException.
            fallbackEncoder.encode(value, this);
        }
        return this;
    }

    /** Flushes what was written to the underlying writer. */
    public void finish() throws IOException {
        jsonWriter.flush();
    }
}
