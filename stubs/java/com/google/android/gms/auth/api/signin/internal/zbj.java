// Stand-in for Play services' status callback: hands the service's status to the zbk call.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

final class zbj extends zba {
    final zbk call;

    zbj(zbk call) {
        this.call = call;
    }

    @Override
    public void zbc(Status status) {
        call.setResult(status);
    }
}
