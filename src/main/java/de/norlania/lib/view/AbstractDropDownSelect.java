/*
 * Generic drop-down widget that wraps an ObservableSpinner and a hint label, both inflated from
 * one layout, and reports selections as typed items. The constructor reads styling, titles and
 * flags from XML attributes. setItems builds a TitledSpinnerAdapter over the items with a null
 * placeholder at index 0. Each selection runs setAdapterAssigned, which can remove that
 * placeholder once a real item is chosen, and then calls the listener stored by
 * setOnItemSelectedListener. The setSelection overloads all end in setSelection(int), which moves
 * the spinner and then runs the same placeholder logic.
 */
package de.norlania.lib.view;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ViewIds;
import de.norlania.f3.de.full.R;
import app.ui.spinner.TitledSpinnerAdapter;
import app.android.ExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("unused")
public abstract class AbstractDropDownSelect<T> extends LinearLayout {

	/***
	 * layout res for items in spinner
	 */
	private int itemLayoutRes = R.style.DropDownSelectItem;

	/**
	 * layout resource for dropdown items
	 */
	private int dropDownLayoutRes = R.style.DropDownSelectDropDownItem;

	/**
	 * sets main color for spinner component
	 */
	private int selectedItemLayout = R.color.drop_down_main;

	/**
	 * sets color for item dropdown text
	 */
	private int dropDownTextColor = R.color.drop_down_text;

	/**
	 * sets visibility of an empty placeHolder
	 */
	private boolean noPlaceholder;

	/**
	 * holds listener for selected item changes
	 */
	private Function1<? super T, Unit> itemSelectedListener;

	/**
	 * sets default text for placeholder
	 */
	private String unassignedTitle = "";

	/***
	 * sets spinner hint text
	 */
	private String hintText = "";

	/**
	 * define if an automatic item selection is required
	 */
	private boolean autoSelectPending = true;

	public AbstractDropDownSelect(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbstractDropDownSelect(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// The layout is inflated without a parent and then added as a child, so this view is its
		// container.
		final var view = inflate(getContext(), R.layout.drop_down_select, null);
		addView(view);

		// The lambda overwrites the field defaults with attribute values; the unassigned title and
		// hint fall back to an empty string when the attribute is missing.
		ExtensionsKt.obtainTypedArray(context, attrs, R.styleable.DropDownSelect, typedArray -> {
			itemLayoutRes = typedArray.getResourceId(R.styleable.DropDownSelect_itemLayout, R.style.DropDownSelectItem);
			dropDownLayoutRes = typedArray.getResourceId(R.styleable.DropDownSelect_dropDownItemLayout, R.style.DropDownSelectDropDownItem);
			selectedItemLayout = typedArray.getResourceId(R.styleable.DropDownSelect_mainColor, R.color.drop_down_main);
			dropDownTextColor = typedArray.getResourceId(R.styleable.DropDownSelect_dropDownTextColor, R.color.drop_down_text);
			unassignedTitle = typedArray.getString(R.styleable.DropDownSelect_unassignedTitle) == null ? "" : typedArray.getString(R.styleable.DropDownSelect_unassignedTitle);
			hintText = typedArray.getString(R.styleable.DropDownSelect_hintText) == null ? "" : typedArray.getString(R.styleable.DropDownSelect_hintText);

			autoSelectPending = typedArray.getBoolean(R.styleable.DropDownSelect_autoSelect, false);
			noPlaceholder = typedArray.getBoolean(R.styleable.DropDownSelect_noPlaceholder, false);

			return Unit.INSTANCE;
		});

		// Runs after the attributes are read, so the hint label shows or hides according to the
		// hintText attribute.
		setHintText(hintText);
	}

	/**
	 * Returns null when the spinner has no adapter yet or holds another adapter type, so every
	 * caller checks for null.
	 */
	private TitledSpinnerAdapter<T> getAdapter() {
		final var adapter = ((ObservableSpinner) findViewById(ViewIds.spinner)).getAdapter();
		if (adapter instanceof TitledSpinnerAdapter)
			//noinspection unchecked
			return (TitledSpinnerAdapter<T>) adapter;
		return null;
	}
	
	/**
	 * Sets the adapter's unassigned flag to whether the position points at a real item. With
	 * noPlaceholder, any in-range position counts. Otherwise the item there must also be non-null,
	 * so position 0 (the placeholder) clears the flag.
	 */
	private void setAdapterAssigned(final int selectedPosition) {
		final var adapter = getAdapter();
		if (adapter != null) {
			
			if (noPlaceholder) {
				adapter.setUnassignedEnabled(!adapter.isEmpty() && selectedPosition >= 0 && selectedPosition < adapter.getCount());
			} else {
				adapter.setUnassignedEnabled(!adapter.isEmpty() && selectedPosition >= 0 && selectedPosition < adapter.getCount() && adapter.getItem(selectedPosition) != null);
				// When a real item is picked while the null placeholder still sits at index 0, the
				// placeholder is dropped and every item shifts down by one. For example, [null, A,
				// B] with B at 2 becomes [A, B], and selecting 2 - 1 = 1 keeps B selected. The new
				// listener only forwards selections, so this removal runs once per adapter.
				if (adapter.getUnassignedEnabled() && adapter.getItem(0) == null) {
					adapter.remove(null);
					((ObservableSpinner) findViewById(ViewIds.spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							var itemSelected = getOnItemSelectedListener();
							if (itemSelected != null)
								itemSelected.invoke(getSelectedItem());
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});
					((ObservableSpinner) findViewById(ViewIds.spinner)).setSelection(selectedPosition - 1);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public final Function1<T, Unit> getOnItemSelectedListener() {
		return (Function1<T, Unit>) itemSelectedListener;
	}

	/**
	 * set spinner content
	 * 
	 * @param items
	 *            spinner content
	 * @param stringFromItem
	 *            to display in each item/dropdown item
	 */
	public void setItems(final List<? extends T> items, final Function1<? super T, String> stringFromItem) {
		// A null is always put at index 0 as the placeholder entry ahead of the caller's items.
		final List<T> list = new ArrayList<>();
		list.add(null);
		list.addAll(items);

		final var adapter = new TitledSpinnerAdapter<>(
				getContext(),
				list,
				itemLayoutRes,
				dropDownLayoutRes,
				selectedItemLayout,
				dropDownTextColor,
				unassignedTitle,
				stringFromItem);
		
		((ObservableSpinner) findViewById(ViewIds.spinner)).setAdapter(adapter);
		((ObservableSpinner) findViewById(ViewIds.spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Runs the placeholder logic before the listener is called, so getSelectedItem
				// already reflects the new state.
				setAdapterAssigned(position);

				// Makes the drop-down list as wide as the spinner whenever the two widths differ.
				if (((ObservableSpinner) findViewById(ViewIds.spinner)).getDropDownWidth() != ((ObservableSpinner) findViewById(ViewIds.spinner)).getWidth())
					((ObservableSpinner) findViewById(ViewIds.spinner)).setDropDownWidth(((ObservableSpinner) findViewById(ViewIds.spinner)).getWidth());

				var itemSelected = getOnItemSelectedListener();
				if (itemSelected != null)
					itemSelected.invoke(getSelectedItem());
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}

		});
		// Selects the first real item (index 1, just after the placeholder) only on the first
		// setItems call that has items, and only if autoSelect was set. The flag is then cleared,
		// so later calls leave the selection alone.
		if (autoSelectPending && list.size() > 1) {
			setSelection((int) 1);
			autoSelectPending = false;
		}

	}

	/**
	 * Returns true when the given list differs from the adapter's items with nulls removed. With
	 * no adapter, it compares against null, so any non-null list counts as changed.
	 */
	public boolean itemsChanged(final List<? extends T> items) {
		final var adapter = getAdapter();
		final var adapterItems = adapter != null ? ExtensionsKt.toList(adapter) : null;
		return !Objects.equals(items, adapterItems != null ? CollectionsKt.filterNotNull(adapterItems) : null);
	}

	public void clearItems() {
		// Leaves only the placeholder, [null], so the auto-select step is skipped because the list
		// size is 1.
		setItems(Collections.emptyList(), EmptyStringMapper.INSTANCE);
	}

	public boolean isPlaceholderActive() {
		final var adapter = getAdapter();
		return adapter != null && adapter.getUnassignedEnabled();
	}

	/**
	 * Returns the spinner's current item only while the adapter's unassigned flag is set;
	 * otherwise it returns null.
	 */
	public T getSelectedItem() {
		return (isPlaceholderActive() ? (T) ((ObservableSpinner) findViewById(ViewIds.spinner)).getSelectedItem() : null);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		final var alpha = new TypedValue();
		// Reads the alpha value from a dimension resource that depends on the enabled state, and
		// applies it to both the spinner and the hint label.
		getResources().getValue(enabled ? R.dimen.enabled_alpha : R.dimen.disabled_alpha, alpha, true);

		var views = Arrays.asList((ObservableSpinner) findViewById(ViewIds.spinner), ((TextView) findViewById(ViewIds.hintLabel)));

		for (final var view : views) {
			view.setEnabled(enabled);
			view.setAlpha(alpha.getFloat());
		}

		super.setEnabled(enabled);
	}

	/**
	 * text must not be null because isEmpty is called on it. INVISIBLE hides the label but keeps
	 * its space in the layout.
	 */
	public void setHintText(String text) {
		if (text.isEmpty()) {
			((TextView) findViewById(ViewIds.hintLabel)).setVisibility(View.INVISIBLE);
		} else {
			((TextView) findViewById(ViewIds.hintLabel)).setVisibility(View.VISIBLE);
			((TextView) findViewById(ViewIds.hintLabel)).setText(text);
		}
	}

	public final void setOnItemSelectedListener(Function1<? super T, Unit> selectedItemListener) {
		this.itemSelectedListener = selectedItemListener;
	}

	public void setSelection(int selectedItemPosition) {
		// A position of -1, which setSelection(T) passes when there is no adapter, is ignored.
		if (selectedItemPosition != -1) {
			((ObservableSpinner) findViewById(ViewIds.spinner)).setSelection(selectedItemPosition);
			setAdapterAssigned(selectedItemPosition);
		}
	}

	/**
	 * Takes the first adapter item, in order, that matches the predicate. This can be the null
	 * placeholder while it is still present. If nothing matches, null is passed on to
	 * setSelection(T).
	 */
	public void setSelection(Function1<? super T, Boolean> predicate) {
		T currentItem = null;
		final var adapter = getAdapter();
		if (adapter != null) {
			final var adapterItems = ExtensionsKt.toList(adapter);
			if (adapterItems != null) {
				for (T item : adapterItems) {
					if (predicate.invoke(item)) {
						currentItem = item;
						break;
					}
				}
			}
		}
		setSelection(currentItem);
	}

	public void setSelection(T element) {
		final var adapter = getAdapter();
		setSelection(adapter == null ? -1 : adapter.getPosition(element));
	}

	public void setSpinnerEventListener(ObservableSpinner.SpinnerEventsListener spinnerEvents) {
		((ObservableSpinner) findViewById(ViewIds.spinner)).setSpinnerEventsListener(spinnerEvents);
	}

	/**
	 * Only stored here; it takes effect in adapters built by later setItems calls.
	 */
	public void setUnassignedTitle(String unassignedTitle) {
		this.unassignedTitle = unassignedTitle;
	}

}
