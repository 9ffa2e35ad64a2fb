/*
 * Connects the views of the Kilometerstand screen to the fragment's fields and forwards editor
 * actions, focus changes, text edits and the two action buttons to fragment methods. The
 * constructor runs the superclass binding first, so inherited fields are bound before these ones.
 * It then looks up each view in the source view and installs its listeners. Views that carry
 * listeners are also kept in fields here, so that unbind() can detach exactly those listeners
 * later. unbind() may be called only once; it clears the fragment's fields and listeners before
 * handing over to the superclass.
 */
package de.norlania.f3.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

/**
 * Class contains ButterKnife field and method bindings for the {@link AbstractFahrtenbuchKilometerstandFragment}.
 */
public class AbstractFahrtenbuchKilometerstandFragment_ViewBinding extends AbstractFahrtenbuchFragment_ViewBinding {
  /**
   * Non-null from construction until unbind(); unbind() treats a null value as a second call.
   */
  private AbstractFahrtenbuchKilometerstandFragment fragment;

  private View kilometerstandEingabe;

  /**
   * Kept because removeTextChangedListener needs the very instance that was added; a new watcher
   * would not remove the old one.
   */
  private TextWatcher kilometerstandWatcher;

  private View negativeButton;

  private View positiveButton;

  /**
   * @param fragment The fragment receiving the bindings.
   * @param source   The source view in which the fragment's view is contained.
   */
  public AbstractFahrtenbuchKilometerstandFragment_ViewBinding(final AbstractFahrtenbuchKilometerstandFragment fragment, View source) {
    super(fragment, source);

    this.fragment = fragment;

    // findRequiredView throws if the id is absent from source; the quoted text only names the
    // field in that error message.
    fragment.m_gewähltesFahrzeugContainer = Utils.findRequiredView(source, R.id.gewähltes_fahrzeug_container, "field 'm_gewählt"
            + "esFahrzeugContainer'");

    fragment.m_gewähltesFahrzeugTextView = Utils.findRequiredViewAsType(source, R.id.fahrzeug_text, "field 'm_gewählt"
            + "esFahrzeugTextView'", TextView.class);

    fragment.m_fahrzeugNotiz = Utils.findRequiredViewAsType(source, R.id.fahrzeug_notiz, "field 'm_fahrzeugNotiz'", TextView.class);

    fragment.m_kilometerstandNumberPickersContainer = Utils.findRequiredView(source, R.id.kilometerstand_number_pickers_container, "field 'm_kilometerstandNumberPickersContainer'");

    fragment.m_aktuellerKilometerstandTextView = Utils.findRequiredViewAsType(source, R.id.text_aktueller_kilometerstand, "field 'm_aktuellerKilometerstandTextView'", TextView.class);

    // One view serves a field and three callbacks, so it is looked up once and then cast to
    // EditText for the field.
    View kilometerstandEingebenView = Utils.findRequiredView(source, R.id.kilometerstand_eingeben, "field 'm_kilometerstandEingebenEditText', method 'onEditorActionKilometerstandEingeben', method 'onClickKilometerstandEingeben', and method 'kilometerstandEingebenGeändert'");
    fragment.m_kilometerstandEingebenEditText = Utils.castView(kilometerstandEingebenView, R.id.kilometerstand_eingeben, "field 'm_kilometerstandEingebenEditText'", EditText.class);
    kilometerstandEingabe = kilometerstandEingebenView;
    ((TextView) kilometerstandEingebenView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        return fragment.onEditorActionKilometerstandEingeben(actionId);
      }
    });
    // hasFocus is ignored, so the fragment is called both when the field gains focus and when it
    // loses it.
    kilometerstandEingebenView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        fragment.onClickKilometerstandEingeben();
      }
    });
    // Only onTextChanged forwards to the fragment, once for each change to the text; the other two
    // callbacks do nothing.
    kilometerstandWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
      }

      @Override
      public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
        fragment.kilometerstandEingebenGeändert();
      }
    };
    ((TextView) kilometerstandEingebenView).addTextChangedListener(kilometerstandWatcher);

    fragment.m_infoTextContainer = Utils.findRequiredView(source, R.id.info_text_container, "field 'm_infoTextContainer'");

    fragment.m_infoTextView = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'm_infoTextView'", TextView.class);

    View negativeActionView = Utils.findRequiredView(source, R.id.negativeAction, "method 'onCancelClicked'");
    negativeButton = negativeActionView;
    // ButterKnife's debouncing listener ignores a repeat click that follows too quickly, so a
    // double tap does not run onCancelClicked twice.
    negativeActionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onCancelClicked();
      }
    });
    View positiveActionView = Utils.findRequiredView(source, R.id.positiveAction, "method 'onPositiveClicked'");
    positiveButton = positiveActionView;
    positiveActionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onPositiveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AbstractFahrtenbuchKilometerstandFragment fragment = this.fragment;
    // A second unbind() fails here instead of working on views that were already cleared.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.fragment = null;

    // Clearing the fragment's fields keeps it from holding on to views of a layout that is being
    // torn down.
    fragment.m_gewähltesFahrzeugContainer = null;

    fragment.m_gewähltesFahrzeugTextView = null;

    fragment.m_fahrzeugNotiz = null;

    fragment.m_kilometerstandNumberPickersContainer = null;

    fragment.m_aktuellerKilometerstandTextView = null;

    fragment.m_kilometerstandEingebenEditText = null;

    fragment.m_infoTextContainer = null;

    fragment.m_infoTextView = null;

    ((TextView) kilometerstandEingabe).setOnEditorActionListener(null);
    kilometerstandEingabe.setOnFocusChangeListener(null);
    ((TextView) kilometerstandEingabe).removeTextChangedListener(kilometerstandWatcher);
    kilometerstandWatcher = null;
    kilometerstandEingabe = null;
    negativeButton.setOnClickListener(null);
    negativeButton = null;
    positiveButton.setOnClickListener(null);
    positiveButton = null;


    // The superclass releases the inherited bindings last, mirroring the constructor, which bound
    // them first.
    super.unbind();
  }
}
