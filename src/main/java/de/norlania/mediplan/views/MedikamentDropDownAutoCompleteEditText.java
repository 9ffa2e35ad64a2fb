/*
 * Auto-complete drop-down field typed to Medikament that builds an item from raw input text
 * directly rather than through a companion factory.
 */
package de.norlania.mediplan.views;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.mediplan.models.dalretor.Medikament;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MedikamentDropDownAutoCompleteEditText extends AbstractDropDownEditText<Medikament> {

  public MedikamentDropDownAutoCompleteEditText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MedikamentDropDownAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public MedikamentDropDownAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
  }

  /**
   * Only the second constructor argument receives the typed text; the first, third and fourth are
   * null and the last is an empty list.
   */
  @Override
  protected Medikament createItem(String input) {
    return new Medikament(null, input, null, null, CollectionsKt.emptyList());
  }
}
