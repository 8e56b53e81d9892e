/*
 * Encodes an AndroidNetworkInfo as two fields, networkType then mobileSubtype, added to an
 * EncoderContext under the keys declared here.
 */
package app.clientlog;

import java.io.IOException;

import encoding.EncoderContext;
import encoding.FieldKey;
import encoding.ValueEncoder;

final public class NetworkInfoEncoder implements ValueEncoder {
    public static final NetworkInfoEncoder INSTANCE = new NetworkInfoEncoder();
    public static final FieldKey NETWORK_TYPE_KEY = FieldKey.of("networkType");
    public static final FieldKey MOBILE_SUBTYPE_KEY = FieldKey.of("mobileSubtype");
    
    @Override
    public final void encode(Object networkInfoHolder, Object objectEncoderContext) throws IOException {
        
        final EncoderContext _objectEncoderContext = (EncoderContext) objectEncoderContext;
        // The argument arrives as Object and is cast to the concrete AndroidNetworkInfo; any other
        // runtime type makes the cast throw ClassCastException.
        final AndroidNetworkInfo _androidNetworkInfo = (AndroidNetworkInfo) (NetworkInfoHolder) networkInfoHolder;
        
        // Fields are added in this order, network type first.
        _objectEncoderContext.add(NETWORK_TYPE_KEY, _androidNetworkInfo.networkType);
        _objectEncoderContext.add(MOBILE_SUBTYPE_KEY, _androidNetworkInfo.mobileSubtype);
    }
}
