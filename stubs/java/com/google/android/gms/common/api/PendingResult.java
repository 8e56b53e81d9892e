// Stand-in for Play services' PendingResult: the result of an API call, once it is set.
package com.google.android.gms.common.api;

public interface PendingResult {
    /** The result, or null while the call has not finished. */
    Result await();
}
