/*
 * Free-text listener for one risk-matrix category: on each change it reads the field's full text,
 * stores it as the category's free text, then re-checks the owning fragment's continue button
 * through its static accessor.
 */
package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.RisikoMatrixKategorie;
import de.norlania.lib.view.FormEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class TextChangeHandler
    extends Lambda
    implements Function1 {

  public void onTextChanged(String it) {
    Intrinsics.checkNotNullParameter(it, "it");
    // The text is read from the field; the callback argument is only checked to be non-null.
    kategorie.setFreitext(text.getText());
    RisikoMatrixEditFragment.refreshContinueButtonOf(fragment);
  }

  TextChangeHandler(RisikoMatrixKategorie kategorie, FormEditText text, RisikoMatrixEditFragment fragment) {
    super(1);
    this.kategorie = kategorie;
    this.text = text;
    this.fragment = fragment;
  }

  @Override
  public Object invoke(Object o) {
    onTextChanged((String) o);
    return Unit.INSTANCE;
  }

  final RisikoMatrixKategorie kategorie;
  final FormEditText text;
  final RisikoMatrixEditFragment fragment;
}
