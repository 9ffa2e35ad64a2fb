/*
 * An AntwortStatus that may carry a KatalogAntwort; the catalogue constructor fixes the status at
 * 0, while the status-code constructor stores no catalogue.
 */
package de.norlania.f3.models;

import app.util.Assertions;

public class MehrfachKatalogAntwort extends AntwortStatus {

    public MehrfachKatalogAntwort(int statusCode, Nachrichtenempfaenger[] nachrichten) {
        super(statusCode, nachrichten);
        this.mehrfachkatalog = null;
    }

    public MehrfachKatalogAntwort(KatalogAntwort mehrfachkatalog, Nachrichtenempfaenger[] nachrichten) {
        super(0, nachrichten);
        this.mehrfachkatalog = mehrfachkatalog;
    }

    public KatalogAntwort getMehrfachkatalog() {
        // Reading is tied to status 0, because the status-code constructor leaves this field null.
        Assertions.assertTrue(istAutorisiert(), "mehrfachkatalog nur nach erfolgreicher Authorisierung auslesbar.");
        return mehrfachkatalog;
    }

    private final KatalogAntwort mehrfachkatalog;
}
