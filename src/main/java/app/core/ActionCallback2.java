/*
 * Callback that delivers a ForeignService through onResult, or signals onEmpty instead.
 */
package app.core;

import de.norlania.f3.models.ForeignService;

public interface ActionCallback2 {

    void onResult(ForeignService foreignService);

    void onEmpty();
}
