// Stand-in for Play services' BaseImplementation and its ApiMethodImpl: one API call, run on the API's client;
// the service callback hands it its result, or it makes a failed result when running it throws (nothing
// here reads a result).
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class BaseImplementation {
    public abstract static class ApiMethodImpl implements PendingResult {
        public final Api api;

        protected ApiMethodImpl(Api api, GoogleApiClient client) {
            this.api = api;
        }

        public abstract Result createFailedResult(Status status);

        public abstract void doExecute(Api.AnyClient client) throws Exception;

        public final void run(Api.AnyClient anyClient) {
            try {
                doExecute(anyClient);
            } catch (Exception e) {
                setResult(createFailedResult(new Status()));
            }
        }

        public final void setResult(Result result) {
        }

        public void setResult(Object result) {
            setResult((Result) result);
        }
    }
}
