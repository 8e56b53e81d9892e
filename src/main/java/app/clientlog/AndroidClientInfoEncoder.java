/*
 * Writes an AndroidClientInfoHolder as two keyed fields through an EncoderContext: a fixed client
 * type followed by the wrapped AndroidClientInfo.
 */
package app.clientlog;

import java.io.IOException;

import encoding.EncoderContext;
import encoding.FieldKey;
import encoding.ValueEncoder;

public final class AndroidClientInfoEncoder implements ValueEncoder {
    /**
     * Shared instance; encode keeps nothing between calls.
     */
    public static final AndroidClientInfoEncoder INSTANCE = new AndroidClientInfoEncoder();
    public static final FieldKey CLIENT_TYPE_KEY = FieldKey.of("clientType");
    public static final FieldKey ANDROID_CLIENT_INFO_KEY = FieldKey.of("androidClientInfo");
    
    @Override
    public final void encode(Object clientInfoHolder, Object objectEncoderContext) throws IOException {
        
        final EncoderContext _objectEncoderContext = (EncoderContext) objectEncoderContext;
        final AndroidClientInfoHolder _androidClientInfoHolder = ((AndroidClientInfoHolder) (ClientInfoHolder) clientInfoHolder);
        
        // The client type is constant and never read from the holder, so every encoded record
        // reports ANDROID_FIREBASE.
        final ClientType _clientTypeHolder = ClientType.ANDROID_FIREBASE;
        
        _objectEncoderContext.add(CLIENT_TYPE_KEY, _clientTypeHolder);
        _objectEncoderContext.add(ANDROID_CLIENT_INFO_KEY, _androidClientInfoHolder.androidClientInfo);
    }
}
