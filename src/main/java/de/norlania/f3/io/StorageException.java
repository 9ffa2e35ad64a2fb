/*
 * Checked exception that carries, besides its message, the BackendId it concerns.
 */
package de.norlania.f3.io;

import de.norlania.f3.models.BackendId;

public class StorageException extends Exception {
  public final BackendId backendId;

  StorageException(BackendId backendId, String message) {
    super(message);
    this.backendId = backendId;
  }

}
