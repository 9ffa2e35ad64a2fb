/*
 * Auto-complete drop-down field typed to Einheit. Its only behaviour of its own is building an
 * Einheit from raw input text via Einheit.Companion.ohneCode.
 */
package de.norlania.mediplan.views;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.mediplan.models.dalretor.Einheit;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EinheitDropDownAutoCompleteEditText extends AbstractDropDownEditText<Einheit> {

  public EinheitDropDownAutoCompleteEditText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EinheitDropDownAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Each set bit of mask replaces an argument with its default: bit 2 gives null attrs and bit 4
   * gives defStyleAttr 0.
   */
  public EinheitDropDownAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
  }

  @Override
  protected Einheit createItem(String input) {
    return Einheit.Companion.ohneCode(input);
  }
}
