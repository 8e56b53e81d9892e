/*
 * Lets a lifecycle's start and stop events switch whether the shared registry may save state.
 */
package app.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class StartStopObserver implements LifecycleEventObserver {
    public final SavedStateRegistry registry;

    public StartStopObserver(SavedStateRegistry savedStateRegistry) {
        this.registry = savedStateRegistry;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        SavedStateRegistry savedStateRegistry = this.registry;
        // ON_START allows saving and ON_STOP forbids it. Every other event leaves the flag as it
        // is.
        if (event == Lifecycle.Event.ON_START) {
            savedStateRegistry.savingAllowed = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            savedStateRegistry.savingAllowed = false;
        }
    }
}
