/*
 * Handles item selection and nothing-selected events for a spinner. The index is fixed at
 * construction. For every index value, both callbacks return without acting on the event.
 */
package app.voiceswitch;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * Chosen by the creator of the listener. Only 0 and 1 get their own cases, and every value
     * ends in an immediate return.
     */
    public final int index;

    public SpinnerSelectionListener(int index) {
        this.index = index;
    }

    /**
     * These private helpers have empty bodies, and neither callback calls them.
     */
    private final void handleNothingSelected(AdapterView adapterView) {
    }

    private final void handleItemSelected(AdapterView adapterView, View view, int position, long id) {
    }

    private final void handleOtherItemSelected(AdapterView adapterView, View view, int position, long id) {
    }

    private final void handleOtherNothingSelected(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // All three branches return at once, so the selected position and id change nothing.
        switch (index) {
            default:
                return;

            case 0:
                return;

            case 1:
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        // As in onItemSelected, every branch returns without any effect.
        switch (index) {
            default:
                return;

            case 0:
                return;

            case 1:
                return;
        }
    }
}
