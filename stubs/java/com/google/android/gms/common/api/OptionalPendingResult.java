// Stand-in for Play services' OptionalPendingResult: a PendingResult that may already be done.
package com.google.android.gms.common.api;

public final class OptionalPendingResult implements PendingResult {
    private final PendingResult pending;

    public OptionalPendingResult(PendingResult pending) {
        this.pending = pending;
    }

    public boolean isDone() {
        return pending.await() != null;
    }

    @Override
    public Result await() {
        return pending.await();
    }
}
