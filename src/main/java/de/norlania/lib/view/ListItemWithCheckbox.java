/*
 * Composite row with a text, an optional hint, an optional divider and a checkbox. The constructor
 * inflates the layout into this view and applies the XML attributes with their defaults: empty
 * text and hint, hint hidden, selector on, divider hidden. It then recycles the TypedArray. A
 * click anywhere on the container toggles the checkbox, so a listener set with
 * setOnCheckedChangeListener fires for both row clicks and direct checkbox clicks.
 */
package de.norlania.lib.view;

import de.norlania.f3.de.full.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ViewIds;
import app.android.ViewUtilsKt;

/**
 * Zusammengesetztes View bestehend aus Text und CheckBox.
 */
@SuppressLint("ClickableViewAccessibility")
public final class ListItemWithCheckbox extends LinearLayout {

	public ListItemWithCheckbox(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListItemWithCheckbox(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.list_item_with_checkbox_view, this);
		final var styledAttr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ListItemWithCheckbox, 0, 0);
		setText(styledAttr.getString(R.styleable.ListItemWithCheckbox_text) == null ? "" : styledAttr.getString(R.styleable.ListItemWithCheckbox_text));
		setHint(styledAttr.getString(R.styleable.ListItemWithCheckbox_hint) == null ? "" : styledAttr.getString(R.styleable.ListItemWithCheckbox_hint));
		setHintVisible(styledAttr.getBoolean(R.styleable.ListItemWithCheckbox_hintVisible, false));
		setSelectorEnabled(styledAttr.getBoolean(R.styleable.ListItemWithCheckbox_selectorEnabled, true));
		setDividerVisible(styledAttr.getBoolean(R.styleable.ListItemWithCheckbox_dividerVisible, false));
		styledAttr.recycle();

		// Toggling goes through the checkbox itself, so its checked-change listener is notified
		// just as it is on a direct tap.
		findViewById(ViewIds.container).setOnClickListener(view -> ((CheckBox) findViewById(ViewIds.checkbox)).toggle());
	}

	public boolean isChecked() {
		return ((CheckBox) findViewById(ViewIds.checkbox)).isChecked();
	}

	public void setChecked(boolean checked) {
		((CheckBox) findViewById(ViewIds.checkbox)).setChecked(checked);
	}

	public void setDividerVisible(final boolean visible) {
		ViewUtilsKt.setVisible(findViewById(ViewIds.divider), visible);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		((TextView) findViewById(ViewIds.text)).setEnabled(enabled);
		((CheckBox) findViewById(ViewIds.checkbox)).setEnabled(enabled);
		findViewById(ViewIds.container).setEnabled(enabled);
		// Ties the selectable background to the enabled state, so enabling the view turns the
		// selector on even if the selectorEnabled attribute was false.
		setSelectorEnabled(enabled);
	}

	public void setHint(final String hint) {
		((TextView) findViewById(ViewIds.hintText)).setText(hint);
	}

	public void setHintVisible(final boolean visible) {
		ViewUtilsKt.setVisible(findViewById(ViewIds.hintText), visible);
	}

	public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
		((CheckBox) findViewById(ViewIds.checkbox)).setOnCheckedChangeListener(listener);
	}

	public void setSelectorEnabled(final boolean enabled) {
		ViewUtilsKt.setSelectableBackground(findViewById(ViewIds.container), enabled);
	}

	/**
	 * Looks up the string resource and delegates to setText(String).
	 */
	public void setText(final int resId) {
		setText(getContext().getString(resId));
	}

	public void setText(final String text) {
		((TextView) findViewById(ViewIds.text)).setText(text);
	}

}
