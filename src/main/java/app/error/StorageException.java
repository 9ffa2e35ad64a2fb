package app.error;

/**
 * Unchecked: a value the core needs could not be read from local storage and there is no
 * fallback for it (CoreImpl.getMitternacht()).
 */
public class StorageException extends RuntimeException {

    public StorageException() {
        super("Lokaler Speicher nicht lesbar");
    }
}
