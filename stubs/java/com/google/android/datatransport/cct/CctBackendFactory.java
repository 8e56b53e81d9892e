// Stand-in for datatransport's CctBackendFactory (transport-backend-cct): makes the backend for a name.
package com.google.android.datatransport.cct;

import injection.factory.Backend;
import injection.factory.BackendContext;

public class CctBackendFactory {
    public Backend create(BackendContext context) {
        return new Backend(context);
    }
}
