// Stand-in for Play services' PendingResult (only the type: nothing here waits for a result).
package com.google.android.gms.common.api;

public interface PendingResult {
}
