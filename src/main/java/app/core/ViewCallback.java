/*
 * Hands an ItemGroup page to the listener, or signals onBack.
 */
package app.core;

import de.norlania.f3.models.ui.ItemGroup;

public interface ViewCallback {

    void onPage(ItemGroup page);

    void onBack();
}
