/*
 * Delivers an ActivationResult through onItemsLoaded; onLoaded carries no data.
 */
package app.core;

import de.norlania.f3.models.ActivationResult;

public interface ListCallback {

    void onItemsLoaded(ActivationResult result);

    void onLoaded();
}
