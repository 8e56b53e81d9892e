// Stand-in for Play services' OptionalPendingResult: a PendingResult that may already be done.
package com.google.android.gms.common.api;

public final class OptionalPendingResult implements PendingResult {
    public OptionalPendingResult(PendingResult pending) {
    }
}
