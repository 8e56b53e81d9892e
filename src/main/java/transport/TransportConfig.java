package transport;

import com.android.billingclient.api.o_2;

/**
 * Upload settings: the read timeout in ms and the holder whose c is the EncoderConfig of the body.
 */
public final class TransportConfig {
    public final int readTimeout;
    public final o_2 encoder;

    public TransportConfig(int readTimeout, o_2 encoder) {
        this.readTimeout = readTimeout;
        this.encoder = encoder;
    }
}
