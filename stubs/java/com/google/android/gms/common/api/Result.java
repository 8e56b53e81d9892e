// Stand-in for Play services' Result (only the type: nothing here reads a result).
package com.google.android.gms.common.api;

public interface Result {
}
