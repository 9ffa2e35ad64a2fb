package app.core;

import de.norlania.f3.models.Dienstauftrag2;

/**
 * A view that receives one Dienstauftrag2 to display.
 */
public interface DetailView extends ActionListener {
    void setItems(Dienstauftrag2 dienstauftrag2);
}
