package transport;

import java.net.URL;

import app.clientlog.BatchedLogRequest;

/**
 * One upload: where to send it, the optional API key, and the batched log entries.
 */
public final class TransportRequest {
    public final URL url;
    public final String apiKey;
    public final BatchedLogRequest body;

    public TransportRequest(URL url, BatchedLogRequest body, String apiKey) {
        this.url = url;
        this.body = body;
        this.apiKey = apiKey;
    }
}
