package app.clientlog;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads the server's answer to a log upload: {"nextRequestWaitMillis": n}.
 */
public final class JsonReader {
    /** How long the server asks the client to wait before the next upload; 0 when not given. */
    public long nextRequestMillis;

    public static JsonReader parse(BufferedReader reader) throws IOException {
        JsonReader result = new JsonReader();
        android.util.JsonReader json = new android.util.JsonReader(reader);
        try {
            json.beginObject();
            while (json.hasNext()) {
                if ("nextRequestWaitMillis".equals(json.nextName())) {
                    result.nextRequestMillis = json.nextLong();
                } else {
                    json.skipValue();
                }
            }
            json.endObject();
        } catch (IllegalStateException | NumberFormatException e) {
            throw new IOException("Invalid response: " + e.getMessage(), e);
        } finally {
            json.close();
        }
        return result;
    }
}
