// Stand-in for Play services' BaseImplementation.ApiMethodImpl: one API call, run on the API's client;
// its result is set by the service callback, or a failed result when running it throws.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Api$AnyClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class BaseImplementation$ApiMethodImpl implements PendingResult {
    public final Api api;
    public final GoogleApiClient client;
    private volatile Result result;

    protected BaseImplementation$ApiMethodImpl(Api api, GoogleApiClient client) {
        this.api = api;
        this.client = client;
    }

    public abstract Result createFailedResult(Status status);

    public abstract void doExecute(Api$AnyClient client) throws Exception;

    public final void run(Api$AnyClient anyClient) {
        try {
            doExecute(anyClient);
        } catch (Exception e) {
            setResult(createFailedResult(new Status(8)));
        }
    }

    public final void setResult(Result result) {
        this.result = result;
    }

    public void setResult(Object result) {
        setResult((Result) result);
    }

    @Override
    public Result await() {
        return result;
    }
}
