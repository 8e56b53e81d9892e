// Stand-in for Play services' Api.AnyClient: the connected client of one API.
package com.google.android.gms.common.api;

public interface Api$AnyClient {
}
