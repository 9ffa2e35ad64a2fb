/*
 * Delivers a parsed ParseLeistungssuebersichtResult, or signals fehler instead.
 */
package app.core;

import de.norlania.f3.models.ParseLeistungssuebersichtResult;

public interface ModelCallback {
    void onModelLoaded(ParseLeistungssuebersichtResult result);

    void fehler();
}
