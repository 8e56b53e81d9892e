/*
 * Immutable value object holding twelve Android device and build attributes, all exposed as public
 * final fields that are assigned once in the constructor. equals and hashCode both use every one
 * of the twelve fields, so two instances that compare equal always produce the same hash, and
 * toString lists the same fields in the same declaration order. Any field may be null; each
 * comparison, hash term and printed value handles null explicitly rather than rejecting it.
 */
package app.clientlog;

import androidx.activity.PathHelpers;

final public class AndroidClientInfo extends ClientInfo {
    
    /**
     * Boxed Integer rather than int, so a missing version can be stored as null; equals compares
     * it with equals rather than ==, so two distinct Integer objects holding the same value still
     * match.
     */
    public final Integer sdkVersion;
    public final String model;
    public final String hardware;
    public final String device;
    public final String product;
    public final String osBuild;
    public final String manufacturer;
    public final String fingerprint;
    public final String locale;
    public final String country;
    public final String mccMnc;
    public final String applicationBuild;
    
    /**
     * Stores each argument as given, with no validation or null checks; the parameter order
     * matches the field order, which is also the order used by equals, hashCode and toString.
     */
    public AndroidClientInfo(
        Integer sdkVersion,
        String model,
        String hardware,
        String device,
        String product,
        String osBuild,
        String manufacturer,
        String fingerprint,
        String locale,
        String country,
        String mccMnc,
        String applicationBuild
    ) {
        this.sdkVersion = sdkVersion;
        this.model = model;
        this.hardware = hardware;
        this.device = device;
        this.product = product;
        this.osBuild = osBuild;
        this.manufacturer = manufacturer;
        this.fingerprint = fingerprint;
        this.locale = locale;
        this.country = country;
        this.mccMnc = mccMnc;
        this.applicationBuild = applicationBuild;
    }

    @Override
    public final boolean equals(Object obj) {
        // Identity shortcut: an instance is always equal to itself, so the field-by-field
        // comparison below is skipped.
        if (obj == this) {
            return true;
        }
        
        final boolean _isEquals;
        
        // Anything that is not a ClientInfo, including null, falls through to the outermost else
        // and yields false.
        if (obj instanceof ClientInfo) {
            
            final ClientInfo _clientInfo = (ClientInfo) obj;
            
            // Each nested test uses the same null-safe pattern: two nulls match, null against
            // non-null does not, and otherwise equals decides. The checks run in field declaration
            // order and stop at the first mismatch, whose else branch sets false.
            if (sdkVersion == null
                    ? ((AndroidClientInfo) _clientInfo).sdkVersion == null
                    : sdkVersion.equals(((AndroidClientInfo) _clientInfo).sdkVersion)) {
                if (model == null
                        ? ((AndroidClientInfo) _clientInfo).model == null
                        : model.equals(((AndroidClientInfo) _clientInfo).model)) {
                    if (hardware == null
                            ? ((AndroidClientInfo) _clientInfo).hardware == null
                            : hardware.equals(((AndroidClientInfo) _clientInfo).hardware)) {
                        if (device == null
                                ? ((AndroidClientInfo) _clientInfo).device == null
                                : device.equals(((AndroidClientInfo) _clientInfo).device)) {
                            if (product == null
                                    ? ((AndroidClientInfo) _clientInfo).product == null
                                    : product.equals(((AndroidClientInfo) _clientInfo).product)) {
                                if (osBuild == null
                                        ? ((AndroidClientInfo) _clientInfo).osBuild == null
                                        : osBuild.equals(((AndroidClientInfo) _clientInfo).osBuild)) {
                                    if (manufacturer == null
                                            ? ((AndroidClientInfo) _clientInfo).manufacturer == null
                                            : manufacturer.equals(((AndroidClientInfo) _clientInfo).manufacturer)) {
                                        if (fingerprint == null
                                                ? ((AndroidClientInfo) _clientInfo).fingerprint == null
                                                : fingerprint.equals(((AndroidClientInfo) _clientInfo).fingerprint)) {
                                            if (locale == null
                                                    ? ((AndroidClientInfo) _clientInfo).locale == null
                                                    : locale.equals(((AndroidClientInfo) _clientInfo).locale)) {
                                                if (country == null
                                                        ? ((AndroidClientInfo) _clientInfo).country == null
                                                        : country.equals(((AndroidClientInfo) _clientInfo).country)) {
                                                    if (mccMnc == null
                                                            ? ((AndroidClientInfo) _clientInfo).mccMnc == null
                                                            : mccMnc.equals(((AndroidClientInfo) _clientInfo).mccMnc)) {
                                                        // Reached only when the first eleven fields all
                                                        // matched, so the last field alone decides the
                                                        // result.
                                                        _isEquals = applicationBuild == null
                                                                ? ((AndroidClientInfo) _clientInfo).applicationBuild == null
                                                                : applicationBuild.equals(((AndroidClientInfo) _clientInfo).applicationBuild);
                                                    } else {
                                                        _isEquals = false;
                                                    }
                                                } else {
                                                    _isEquals = false;
                                                }
                                            } else {
                                                _isEquals = false;
                                            }
                                        } else {
                                            _isEquals = false;
                                        }
                                    } else {
                                        _isEquals = false;
                                    }
                                } else {
                                    _isEquals = false;
                                }
                            } else {
                                _isEquals = false;
                            }
                        } else {
                            _isEquals = false;
                        }
                    } else {
                        _isEquals = false;
                    }
                } else {
                    _isEquals = false;
                }
            } else {
                _isEquals = false;
            }
        } else {
            _isEquals = false;
        }
        // _isEquals is final and every branch above assigns it exactly once, so the compiler
        // guarantees no path leaves it unset.
        return _isEquals;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order: start at 1000003, XOR in the first field's hash,
        // multiply by 1000003, XOR in the next, and so on; the last field is XORed in without a
        // further multiply. A null field contributes 0. Products that exceed the int range wrap
        // around silently, so the computation never throws.
        return (((((((((((((((((((((((
            1000003
        ) ^ (sdkVersion == null
                ? 0
                : sdkVersion.hashCode())) * 1000003) ^ (model == null
                ? 0
                : model.hashCode())) * 1000003) ^ (hardware == null
                ? 0
                : hardware.hashCode())) * 1000003) ^ (device == null
                ? 0
                : device.hashCode())) * 1000003) ^ (product == null
                ? 0
                : product.hashCode())) * 1000003) ^ (osBuild == null
                ? 0
                : osBuild.hashCode())) * 1000003) ^ (manufacturer == null
                ? 0
                : manufacturer.hashCode())) * 1000003) ^ (fingerprint == null
                ? 0
                : fingerprint.hashCode())) * 1000003) ^ (locale == null
                ? 0
                : locale.hashCode())) * 1000003) ^ (country == null
                ? 0
                : country.hashCode())) * 1000003) ^ (mccMnc == null
                ? 0
                : mccMnc.hashCode())) * 1000003) ^ (applicationBuild == null
                ? 0
                : applicationBuild.hashCode());
    }
    
    @Override
    public final String toString() {
        // The builder is filled up to "applicationBuild=", and the last value together with the
        // closing brace is passed to PathHelpers.appendPair. StringBuilder.append prints a null
        // field as the text null, so a partly filled instance still renders, e.g.
        // "AndroidClientInfo{sdkVersion=null, model=...".
        return PathHelpers.appendPair(
            new StringBuilder("AndroidClientInfo{sdkVersion=").append(sdkVersion).append(", model=").append(model).append(", hardware=").append(hardware).append(", device=").append(device).append(", product=").append(product).append(", osBuild=").append(osBuild).append(", manufacturer=").append(manufacturer).append(", fingerprint=").append(fingerprint).append(", locale=").append(locale).append(", country=").append(country).append(", mccMnc=").append(mccMnc).append(", applicationBuild="),
            applicationBuild,
            "}"
        );
    }
}
