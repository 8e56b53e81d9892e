/*
 * Immutable holder for a Context and two f_2 values, which BackendRegistry passes into each
 * BackendContext it builds.
 */
package injection.factory;

import android.content.Context;

import com.android.billingclient.api.f_2;

public final class Injectables {

    public final f_2 primaryBilling;
    public final f_2 secondaryBilling;
    public final Context context;

    public Injectables(Context context, f_2 primaryBilling, f_2 secondaryBilling) {
        this.context = context;
        this.primaryBilling = primaryBilling;
        this.secondaryBilling = secondaryBilling;
    }
}
