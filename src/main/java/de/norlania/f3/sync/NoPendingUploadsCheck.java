/*
 * Supplies the condition that awaitUploadCompletion passes to invokeAsSoonAs: a zero-argument
 * Kotlin function that returns true once no booking upload is pending.
 */
package de.norlania.f3.sync;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Liefert true, sobald keine Buchungsuploads mehr ausstehen.
 */
final class NoPendingUploadsCheck extends Lambda<Boolean> implements Function0<Boolean> {
  public static final NoPendingUploadsCheck INSTANCE = new NoPendingUploadsCheck();

  NoPendingUploadsCheck() {
    // The arity of 0 matches Function0.
    super(0);
  }

  /**
   * Inverts hasPendingUploads, which blocks until WorkManager answers and throws its exceptions
   * on.
   */
  public final boolean isNotPending() {
    return !BuchungUploadWorker.Companion.hasPendingUploads();
  }

  @Override
  public Boolean invoke() {
    return Boolean.valueOf(isNotPending());
  }
}
