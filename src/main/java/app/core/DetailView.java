package app.core;

import de.norlania.f3.models.Dienstauftrag2;

/**
 * A view that receives one Dienstauftrag2 to display.
 */
public interface DetailView extends ActionListener {
    void setItems(Dienstauftrag2 dienstauftrag2);

    // The duty views report finish (connection error), load (weak network), show(cin) (CIN unknown)
    // and reset (IMEI unknown); confirm is not used.
    @Override
    default void confirm() {}
}
