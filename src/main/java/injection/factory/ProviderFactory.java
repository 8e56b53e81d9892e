/*
 * Provider whose get builds a new object on every call, chosen by providerIndex. Index 0 gives an
 * Injectables over the module's context and two f_2 values. Index 1 gives the package name, and
 * any other index gives an EventBackend for the datatransport events channel.
 */
package injection.factory;

import com.android.billingclient.api.f_2;

import s1.Provider;

import b.ContextModule;

import x1.EventBackend;

public final class ProviderFactory implements Provider {
  public final int providerIndex;
  public final ContextModule module;

  public ProviderFactory(ContextModule module, int providerIndex) {
    this.providerIndex = providerIndex;
    this.module = module;
  }

  @Override
  public Object get() {
    switch (providerIndex) {
      case 0: return new Injectables(module.context, new f_2(10), new f_2(9));
      case 1: {
        String packageName = module.context.getPackageName();
        // A null package name is rejected with NullPointerException instead of being returned.
        if (packageName == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
      }
      default: {
        return new EventBackend(module.context, EventBackend.VERSION, "com.google.android.datatransport.events");
      }
    }
  }
}
