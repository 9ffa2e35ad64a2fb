/*
 * Auto-complete drop-down field typed to Form, which turns raw input text into a Form through
 * Form.Companion.ohneCode.
 */
package de.norlania.mediplan.views;

import android.content.Context;
import android.util.AttributeSet;

import de.norlania.mediplan.models.dalretor.Form;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FormDropDownAutoCompleteEditText extends AbstractDropDownEditText<Form> {


  public FormDropDownAutoCompleteEditText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FormDropDownAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Mask bits pick defaults: with mask 4 the call becomes (context, attrs, 0), and with mask 2 it
   * becomes (context, null, defStyleAttr).
   */
  public FormDropDownAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
  }

  @Override
  protected Form createItem(String input) {
    return Form.Companion.ohneCode(input);
  }
}
