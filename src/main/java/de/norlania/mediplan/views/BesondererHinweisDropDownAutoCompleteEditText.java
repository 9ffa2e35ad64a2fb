/*
 * Auto-complete drop-down field whose items are BesondererHinweis values. Typed text that has to
 * become an item is turned into one through BesondererHinweis.Companion.ohneCode.
 */
package de.norlania.mediplan.views;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.mediplan.models.dalretor.BesondererHinweis;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BesondererHinweisDropDownAutoCompleteEditText extends AbstractDropDownEditText<BesondererHinweis> {

  public BesondererHinweisDropDownAutoCompleteEditText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BesondererHinweisDropDownAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Bit 2 of mask replaces attrs with null and bit 4 replaces defStyleAttr with 0. For example,
   * mask 6 yields the call (context, null, 0).
   */
  public BesondererHinweisDropDownAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
  }

  @Override
  protected BesondererHinweis createItem(String input) {
    return BesondererHinweis.Companion.ohneCode(input);
  }
}
