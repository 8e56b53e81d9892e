// Stand-in for Play services' Status (only the type and the success constant: nothing here reads a status).
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status RESULT_SUCCESS = new Status();
}
