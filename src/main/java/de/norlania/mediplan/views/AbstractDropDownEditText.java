/*
 * Combines an auto-complete field with typed suggestions and turns the typed text into an item. A
 * suggestion whose text matches exactly is reused; otherwise the subclass builds a new item
 * through createItem. The dropDownOpen flag tracks whether the list is shown. The field's open and
 * dismiss listeners keep it in step, and presses on the icon or on the focused input toggle it.
 * setSuggestions must run before getInputAsItem can return an existing item.
 */
package de.norlania.mediplan.views;

import de.norlania.f3.de.full.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Filter;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;

import de.norlania.mediplan.models.medikationsplan.DropDownSelectable;

import app.resources.ViewIds;
import app.medication.DropDownSelectableAutocompleteAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class AbstractDropDownEditText<T extends DropDownSelectable> extends FlyoutEditText {

  /**
   * Null until setSuggestions runs, so before that any non-empty input goes to createItem.
   */
  private DropDownSelectableAutocompleteAdapter<T> suggestions;
  private boolean dropDownOpen = false;

  public AbstractDropDownEditText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AbstractDropDownEditText(Context context, AttributeSet attrs, int defStyle) {
    // The theme has to be styled before super runs. Instance code cannot run before super, so a
    // static helper is nested in the super call's arguments.
    super(applyDropDownStyle(context), attrs, defStyle);

    ((FilterCallbackAutoCompleteTextView) findViewById(R.id.autoCompleteText))
        .setShowDropDownOnEmpty(getMode() == FlyoutEditText.Mode.DROPDOWN);
    ((FilterCallbackAutoCompleteTextView) findViewById(R.id.autoCompleteText))
        .setThreshold(1);
    ((FilterCallbackAutoCompleteTextView) findViewById(R.id.autoCompleteText))
        .setOnDismissListener(() -> {
          refreshIconForMode();
          dropDownOpen = false;
        });
    ((FilterCallbackAutoCompleteTextView) findViewById(R.id.autoCompleteText))
        .setOnOpenListener(new Function0<Unit>() {
          public final void showDropDown() {
            // Set before onDropDownOpened so that an override sees the list as open.
            dropDownOpen = true;
            onDropDownOpened();
          }

          @Override
          public Unit invoke() {
            showDropDown();
            return Unit.INSTANCE;
          }
        });
  }

  /**
   * The list is now shown, so the drop-down icon turns to the up arrow.
   */
  protected void onDropDownOpened() {
    refreshIconForMode();
  }

  // The style has to be applied to the theme before the superclass inflates its layout.
  private static Context applyDropDownStyle(Context context) {
    // applyStyle changes the theme of the passed context itself, and force true overrides
    // attributes already set. Other views built from the same context also get the style.
    context.getTheme().applyStyle(R.style.dropDownTheme, true);
    return context;
  }

  private final T resolveTyped(String input) {
    return input != null && !input.isEmpty()
        ? (T) this
        .createItem(input)
        : null;
  }

  /**
   * Returns the first suggestion whose text equals the input, as the same object. Matching is
   * case-sensitive: with a suggestion "Aspirin", the input "aspirin" is handed to createItem. An
   * empty field yields null.
   */
  public T getInputAsItem() {
    String input = ((FilterCallbackAutoCompleteTextView) findViewById(R.id.autoCompleteText)).getText().toString();
    Object existingItem = null;
    DropDownSelectableAutocompleteAdapter<T> adapter = suggestions;
    if (adapter != null) {
      Iterable<?> options = adapter.getSelectionOptions();
      if (options != null) {
        Iterator<?> iterator = options.iterator();

        while (iterator.hasNext()) {
          Object option = iterator.next();
          if (Objects.equals(((DropDownSelectable) option).text(), input)) {
            existingItem = option;
            break;
          }
        }

        if (existingItem != null) {
          return (T) existingItem;
        }
      }
    }
    return this
        .resolveTyped(input);
  }

  public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
    if (isEnabled() && motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      ImageView icon = (ImageView) findViewById(ViewIds.icon);
      // A press on the icon toggles the list whether or not the field has focus. A press elsewhere
      // on the input toggles it only if the field already has focus, so the press that first
      // focuses the field leaves the list alone.
      if (isTouchInside(icon, motionEvent)) {
        if (dropDownOpen) {
          dropDownOpen = false;
          ((FilterCallbackAutoCompleteTextView) findViewById(R.id.autoCompleteText)).dismissDropDown();
        } else {
          dropDownOpen = true;
          ((FilterCallbackAutoCompleteTextView) findViewById(R.id.autoCompleteText)).showDropDown();
        }
      } else {
        TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.textInputLayout);
        if (isTouchInside(inputLayout, motionEvent) && ((FilterCallbackAutoCompleteTextView) findViewById(R.id.autoCompleteText)).hasFocus()) {
          if (dropDownOpen) {
            dropDownOpen = false;
            ((FilterCallbackAutoCompleteTextView) findViewById(R.id.autoCompleteText)).dismissDropDown();
          } else {
            dropDownOpen = true;
            ((FilterCallbackAutoCompleteTextView) findViewById(R.id.autoCompleteText)).showDropDown();
          }
        }
      }
    }

    return super.onInterceptTouchEvent(motionEvent);
  }

  protected abstract T createItem(String input);

  public final void setSuggestions(List<? extends T> options) {
    Context context = this.getContext();
    Set<String> seen = new HashSet<>();
    List<T> filtered = new ArrayList<>();

    // Keep only the first option for each text.
    for (T element : options) {
      // HashSet.add returns false for a text already seen. Example: A("x"), B("x"), C("y") leave A
      // and C.
      if (seen.add(((DropDownSelectable) element).text())) {
        filtered.add(element);
      }
    }

    // Each call replaces the adapter, so earlier suggestions are dropped rather than merged.
    suggestions = new DropDownSelectableAutocompleteAdapter<>(context, filtered);
    ((FilterCallbackAutoCompleteTextView) findViewById(R.id.autoCompleteText)).setAdapter(suggestions);
    DropDownSelectableAutocompleteAdapter<T> adapter = suggestions;
    if (adapter != null) {
      Filter filter = adapter.getFilter();
      if (filter != null) {
        // Starts filtering with an empty constraint without waiting for typing; Filter.filter
        // completes asynchronously.
        filter.filter("");
      }
    }
  }

}
