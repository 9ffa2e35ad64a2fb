/*
 * Connects DienstBeendenFragment to its inflated layout. The constructor looks up each required
 * view by id, casts it and stores it in the fragment's field. Six clickable views get a debouncing
 * listener that forwards to the matching @OnClick method, and those views are kept here so unbind
 * can detach them later. unbind must be called once: it clears the fragment fields and listeners,
 * and a second call throws.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.lib.view.FullHeightListView;

public final class DienstBeendenFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and it doubles as the guard against unbinding twice.
   */
  private DienstBeendenFragment target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View viewGefahreneKilometerEingeben;

  private View viewGeteilterNaechsterDienst;

  private View viewKundenOffenAnzahl;

  private View viewDienstBeendenZurStartseite;

  private View viewDienstFortsetzen;

  private View viewDienstBeenden;

  /**
   * Butterknife's findRequiredView throws when an id is missing from source, with the description
   * string in the message, so a layout lacking any of these ids fails here.
   */
  public DienstBeendenFragment_ViewBinding(final DienstBeendenFragment target,
      View source) {
    this.target = target;

    View view;
    // The local view is reused for each clickable lookup; its value is also copied into the
    // matching field for unbind.
    view = Utils.findRequiredView(source, R.id.button_gefahrene_kilometer_eingeben, "field 'm_gefahreneKilometerEingeben' and method 'onClickGefahreneKilometerEingeben'");
    target.m_gefahreneKilometerEingeben = Utils.castView(view, R.id.button_gefahrene_kilometer_eingeben, "field 'm_gefahreneKilometerEingeben'", Button.class);
    viewGefahreneKilometerEingeben = view;
    // Butterknife's debouncing listener ignores further clicks on any debouncing listener until
    // the main thread handles a posted reset, so a fast double tap fires one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGefahreneKilometerEingeben();
      }
    });
    // Views without click handlers use findRequiredViewAsType, which looks up and casts in one
    // step.
    target.m_offeneKundenbesucheHeading = Utils.findRequiredViewAsType(source, R.id.dienst_beenden_offene_kundenbesuche_heading, "field 'm_offeneKundenbesucheHeading'", ViewGroup.class);
    target.m_offeneKundenbesuche = Utils.findRequiredViewAsType(source, R.id.list_dienst_beenden_offene_kundenbesuche, "field 'm_offeneKundenbesuche'", FullHeightListView.class);
    target.m_kundenOffenAnzahl = Utils.findRequiredViewAsType(source, R.id.dienst_beenden_kunden_offen_anzahl, "field 'm_kundenOffenAnzahl'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.button_dienst_beenden_kunden_offen_anzahl, "field 'm_buttonKundenOffenAnzahl' and method 'onClickKundenMitOffenenLeistungen'");
    target.m_buttonKundenOffenAnzahl = Utils.castView(view, R.id.button_dienst_beenden_kunden_offen_anzahl, "field 'm_buttonKundenOffenAnzahl'", Button.class);
    viewKundenOffenAnzahl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickKundenMitOffenenLeistungen();
      }
    });
    target.m_aktionenHeadliner = Utils.findRequiredViewAsType(source, R.id.aktionen_headline, "field 'm_aktionenHeadliner'", TextView.class);
    // The escapes spell the ä in the field and method names, and they only appear in error
    // messages.
    view = Utils.findRequiredView(source, R.id.button_geteilter_nächster_dienst, "field 'm_geteilterN\u00e4chsterDienst' and method 'onClickGeteilterN\u00e4chsterDienst'");
    target.m_geteilterNächsterDienst = Utils.castView(view, R.id.button_geteilter_nächster_dienst, "field 'm_geteilterN\u00e4chsterDienst'", Button.class);
    viewGeteilterNaechsterDienst = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGeteilterNächsterDienst();
      }
    });
    // The separators are bound as plain View, so no cast is needed.
    target.m_separatorButtons = Utils.findRequiredView(source, R.id.separator_buttons, "field 'm_separatorButtons'");
    target.m_separatorAktionen = Utils.findRequiredView(source, R.id.separator_aktionen, "field 'm_separatorAktionen'");
    view = Utils.findRequiredView(source, R.id.button_dienst_beenden_zur_startseite, "field 'm_dienstBeendenZurStartseite' and method 'onClickDienstBeendenZurStartseite'");
    target.m_dienstBeendenZurStartseite = Utils.castView(view, R.id.button_dienst_beenden_zur_startseite, "field 'm_dienstBeendenZurStartseite'", Button.class);
    viewDienstBeendenZurStartseite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDienstBeendenZurStartseite();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dienst_fortsetzen, "field 'm_dienstFortsetzen' and method 'onClickDienstFortsetzen'");
    target.m_dienstFortsetzen = Utils.castView(view, R.id.button_dienst_fortsetzen, "field 'm_dienstFortsetzen'", Button.class);
    viewDienstFortsetzen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDienstFortsetzen();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_dienst_beenden, "field 'm_dienstBeenden' and method 'onClickDienstBeenden'");
    target.m_dienstBeenden = Utils.castView(view, R.id.button_dienst_beenden, "field 'm_dienstBeenden'", Button.class);
    viewDienstBeenden = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDienstBeenden();
      }
    });
  }

  /**
   * After this, the fragment's bound fields are null until a new binding is built.
   */
  @Override
  public void unbind() {
    DienstBeendenFragment target = this.target;
    // Throws if the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_gefahreneKilometerEingeben = null;
    target.m_offeneKundenbesucheHeading = null;
    target.m_offeneKundenbesuche = null;
    target.m_kundenOffenAnzahl = null;
    target.m_buttonKundenOffenAnzahl = null;
    target.m_aktionenHeadliner = null;
    target.m_geteilterNächsterDienst = null;
    target.m_separatorButtons = null;
    target.m_separatorAktionen = null;
    target.m_dienstBeendenZurStartseite = null;
    target.m_dienstFortsetzen = null;
    target.m_dienstBeenden = null;

    // Removing each listener drops the views' reference back to the fragment before the view
    // fields are cleared.
    viewGefahreneKilometerEingeben.setOnClickListener(null);
    viewGefahreneKilometerEingeben = null;
    viewKundenOffenAnzahl.setOnClickListener(null);
    viewKundenOffenAnzahl = null;
    viewGeteilterNaechsterDienst.setOnClickListener(null);
    viewGeteilterNaechsterDienst = null;
    viewDienstBeendenZurStartseite.setOnClickListener(null);
    viewDienstBeendenZurStartseite = null;
    viewDienstFortsetzen.setOnClickListener(null);
    viewDienstFortsetzen = null;
    viewDienstBeenden.setOnClickListener(null);
    viewDienstBeenden = null;
  }
}
