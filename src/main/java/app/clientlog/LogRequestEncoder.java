/*
 * Encodes a BatchedLogRequest by writing its whole request list under the single key logRequest
 * through an EncoderContext.
 */
package app.clientlog;

import java.io.IOException;
import java.util.ArrayList;

import encoding.EncoderContext;
import encoding.FieldKey;
import encoding.ValueEncoder;

final public class LogRequestEncoder implements ValueEncoder {
    /**
     * Shared instance; the encoder holds no state.
     */
    public static final LogRequestEncoder INSTANCE = new LogRequestEncoder();
    public static final FieldKey LOG_REQUEST_KEY = FieldKey.of("logRequest");
    
    @Override
    public final void encode(Object logRequestContainer, Object objectEncoderContext) throws IOException {
        
        final EncoderContext _objectEncoderContext = (EncoderContext) objectEncoderContext;
        final ArrayList _logRequests = ((BatchedLogRequest) (LogRequestContainer) logRequestContainer).logRequests;
        
        // The list is passed as one value; how its elements are encoded is left to the context.
        _objectEncoderContext.add(LOG_REQUEST_KEY, _logRequests);
    }
}
