/*
 * Signals a missing record store and names it in the message.
 */
package app.store;

import java.io.IOException;

public class RecordStoreNotFoundException extends IOException {
    public RecordStoreNotFoundException(String name) {
        super("record-store " + name + " not found");
    }
}
