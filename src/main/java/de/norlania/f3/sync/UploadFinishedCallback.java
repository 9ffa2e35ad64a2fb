/*
 * Adapts a BuchungenUebertragenListener to a zero-argument Kotlin function, so that it can be
 * passed to invokeAsSoonAs.
 */
package de.norlania.f3.sync;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UploadFinishedCallback extends Lambda<Unit> implements Function0<Unit> {
  /**
   * The listener is stored as given; a null listener fails only when it is invoked.
   */
  final BuchungUploadWorker.BuchungenUebertragenListener listener;

  UploadFinishedCallback(BuchungUploadWorker.BuchungenUebertragenListener buchungenUebertragenListener) {
    super(0);
    this.listener = buchungenUebertragenListener;
  }

  public final void notifyFinished() {
    this.listener.onFinished();
  }

  @Override
  public Unit invoke() {
    notifyFinished();
    // Returns Unit because Function0<Unit> needs a value; each invocation calls onFinished again.
    return Unit.INSTANCE;
  }
}
