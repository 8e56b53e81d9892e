/*
 * Lazily creates and caches one Backend per name. getBackend is synchronized, so concurrent
 * callers share a single instance per name. On a miss it asks factoryProvider for a
 * CctBackendFactory and builds the backend from a BackendContext holding config's context, both
 * billing values and the name.
 */
package injection.factory;

import android.content.Context;

import androidx.core.app.h_2;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class BackendRegistry  {

  public final Injectables config;
  public final h_2 factoryProvider;
  public final HashMap backends = new HashMap<>();

  public BackendRegistry(Context context, Injectables config) {
    this.factoryProvider = new h_2(context);
    this.config = config;
  }

  public final synchronized Backend getBackend(String name) {
    if (backends.containsKey(name)) {
      return (Backend) backends.get(name);
    }
    else {
      CctBackendFactory factory = factoryProvider.b(name);
      // When there is no factory nothing is cached, so later calls for the same name look the
      // factory up again.
      if (factory == null) {
        return null;
      } else {
        Injectables injectables = this.config;
        Backend backend = factory.create(new BackendContext(injectables.context, injectables.primaryBilling, injectables.secondaryBilling, name));
        this.backends.put(name, backend);
        return backend;
      }
    }
  }
}
