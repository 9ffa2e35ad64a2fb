/*
 * Checked I/O exception for record store failures, carrying no message.
 */
package app.store;

import java.io.IOException;

public class RecordStoreException extends IOException {
    public RecordStoreException() {
    }
}
