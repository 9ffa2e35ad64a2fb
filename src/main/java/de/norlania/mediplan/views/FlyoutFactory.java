/*
 * Supplies the lazy initializer for the intake-time popup. Each invoke builds a new
 * IntakeTimePopup for the stored context, passing the picker field's free-text mode as read at
 * that moment.
 */
package de.norlania.mediplan.views;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FlyoutFactory extends Lambda<IntakeTimePopup> implements Function0<IntakeTimePopup> {
  final Context context;
  final EinnahmezeitpunktPickerEditText text;

  FlyoutFactory(Context context, EinnahmezeitpunktPickerEditText text) {
    super(0);
    this.context = context;
    this.text = text;
  }

  @Override
  public final IntakeTimePopup invoke() {
    return new IntakeTimePopup(context, EinnahmezeitpunktPickerEditText.isFreeTextMode(text));
  }
}
