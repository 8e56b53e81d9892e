/*
 * Value wrapper around a list of log requests whose equality, hash and text form all delegate to
 * that list.
 */
package app.clientlog;

import java.util.ArrayList;

final public class BatchedLogRequest extends LogRequestContainer {
    
    public final ArrayList logRequests;
    
    public BatchedLogRequest(ArrayList arrayList) {
        logRequests = arrayList;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return obj instanceof LogRequestContainer && logRequests.equals(((BatchedLogRequest) obj).logRequests);
    }

    @Override
    public final int hashCode() {
        // The list's hash XORed with 1000003, so an empty list (hash 1) gives 1000002.
        return logRequests.hashCode() ^ 1000003;
    }
    
    @Override
    public final String toString() {
        return "BatchedLogRequest{logRequests=" + logRequests + "}";
    }
}
