/*
 * Wizard step that edits one topic field of a risk matrix inside a structured information
 * collection. The argument bundle carries the collection, the section type's ordinal and an
 * editable flag, which onActivityCreated reads before setupAdapter builds the category list.
 * Category toggles go through KategorieChangeListener, which shows or hides the Sonstiges
 * free-text field, attaches TextChangeHandler and LayoutChangeScroller to it, and re-checks the
 * continue button. Free-text edits re-check the button through FreitextChangeListener. Continue
 * copies the adapter's rebuilt topic field into the matrix, stores the collection through the
 * session DAO, then calls applyDialogArgs(null).
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.norlania.chatlist.adapter.RisikoMatrixCategoryAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.cupboard.RisikoMatrix;
import de.norlania.f3.models.cupboard.RisikoMatrixKategorie;
import de.norlania.f3.models.cupboard.RisikoMatrixThemenfeld;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.view.SisCategoryResources;
import de.norlania.f3.view.SisKategorieSection;
import de.norlania.lib.view.ExtendedFloatingActionButton;
import de.norlania.lib.view.FormEditText;
import de.norlania.lib.view.FullHeightListView;

import app.core.SessionService;
import app.resources.ViewIds;
import app.android.ExtensionsKt;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class RisikoMatrixEditFragment extends WizardStepFragment {

  /**
   * Entry point for creating instances with the argument bundle that onActivityCreated expects.
   */
  public static final Factory factory = new Factory(null);

  /**
   * Set from KEY_SIS; setupAdapter and saveRisikoMatrix both read its risk matrix.
   */
  private StrukturierteInformationsSammlung sis;
  /**
   * Chooses which topic field of the matrix this step edits.
   */
  private SisKategorieSection.SectionType kategorieTyp;
  private RisikoMatrixCategoryAdapter adapter;
  /**
   * Stays false when there are no arguments, which hides the continue button and disables the
   * free-text field.
   */
  private boolean editierbar;

  public RisikoMatrixEditFragment() {
    super((Integer) null);
  }

  /**
   * Used by Factory.newInstance; behaves like the no-arg constructor.
   */
  public RisikoMatrixEditFragment(DefaultConstructorMarker marker) {
    this();
  }

  // Lets the listeners outside this class re-check the continue button
  public static void refreshContinueButtonOf(RisikoMatrixEditFragment fragment) {
    fragment.refreshContinueButton();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_risiko_matrix_bearbeiten, container, false);
  }

  @Override
  public void resetState() {
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    StrukturierteInformationsSammlung it;
    super.onActivityCreated(savedInstanceState);

    // Each argument is read separately; a missing KEY_SIS leaves sis as it was.
    Bundle args = getArguments();
    if (args != null) {
      it = args.getParcelable("KEY_SIS");
      if (it != null) {
        sis = it;
      }
    }

    args = getArguments();
    if (args != null) {
      // getInt yields 0 for a missing key, so fromIndex then receives ordinal 0.
      int ordinal = args.getInt("KEY_SECTION_TYPE");
      kategorieTyp = SisKategorieSection.SectionType.factory.fromIndex(ordinal);
    }

    args = getArguments();
    if (args != null) {
      editierbar = args.getBoolean("KEY_EDITIERBAR");
    }

    // Must run after all three arguments are read, since setupAdapter uses sis, kategorieTyp and
    // editierbar.
    setupAdapter();

    // The click handler is attached only in editable mode; below, the button is hidden in the
    // other mode anyway.
    if (editierbar) {
      View continueButton = getView().findViewById(ViewIds.continueButton);
      RisikoMatrixEditFragment fragment = this;
      ((ExtendedFloatingActionButton) continueButton).setOnClickListener(v -> onContinueClicked(fragment, v));
    }

    View continueButton = getView().findViewById(ViewIds.continueButton);
    Intrinsics.checkNotNullExpressionValue(continueButton, "continueButton");
    ViewUtilsKt.setVisible(continueButton, editierbar);
  }

  /**
   * Builds the adapter for the chosen topic field and prepares the free-text field. Without a
   * context no adapter is created, but the free-text setup below still runs.
   */
  private void setupAdapter() {
    Context context = getContext();

    if (context != null) {
      RisikoMatrix risikoMatrix = sis.getRisikoMatrix();
      SisKategorieSection.SectionType sectionType = kategorieTyp;
      RisikoMatrixThemenfeld themenfeld = risikoMatrix.themenfeldFürKategorieTyp(sectionType);

      adapter = new RisikoMatrixCategoryAdapter(context, themenfeld, editierbar);
      // Category toggles from the list come back through KategorieChangeListener.
      adapter.setOnCategoryChanged(new KategorieChangeListener());

      ((FullHeightListView) getView().findViewById(ViewIds.kategorieListView)).setAdapter(adapter);
    }
    RisikoMatrix risikoMatrix = sis.getRisikoMatrix();
    SisKategorieSection.SectionType sectionType = kategorieTyp;
    RisikoMatrixThemenfeld themenfeld = risikoMatrix.themenfeldFürKategorieTyp(sectionType);

    // The free-text field is shown and prefilled only when Sonstiges has a selection; otherwise
    // its visibility stays as inflated.
    RisikoMatrixKategorie freitextSonstige = themenfeld == null ? null : themenfeld.getSonstiges();
    // Any non-null Boolean passes here, so an explicit false also shows the field.
    if ((freitextSonstige == null ? null : freitextSonstige.getAuswahl()) != null) {
      View freitextSonstigeView = getView().findViewById(ViewIds.freitextSonstige);
      Intrinsics.checkNotNullExpressionValue(freitextSonstigeView, "freitextSonstige");
      ViewUtilsKt.setVisible(freitextSonstigeView, true);
      ((FormEditText) getView().findViewById(ViewIds.freitextSonstige))
          .setText(freitextSonstige.getFreitext() == null ? "" : freitextSonstige.getFreitext());
    }
    ((FormEditText) getView().findViewById(ViewIds.freitextSonstige)).setEnabled(editierbar);
    ((FormEditText) getView().findViewById(ViewIds.freitextSonstige))
        .setOnTextChangedListener(new FreitextChangeListener());
  }

  /**
   * Walks the adapter items twice: first to find the first SONSTIGES item, then to check
   * assessments. Example: item A has auswahl true and an assessment, and Sonstiges has auswahl
   * true with free text "  ". A passes the first check, but the blank text leaves the button
   * disabled.
   */
  private void refreshContinueButton() {
    // Null items are tolerated in both loops and never block the button.
    List items = ExtensionsKt.toList(adapter);
    RisikoMatrixKategorie sonstiges = null;
    Iterator iter = items.iterator();
    while (iter.hasNext()) {
      Object next = iter.next();
      RisikoMatrixKategorie it = (RisikoMatrixKategorie) next;
      RisikoMatrixKategorie.Type type = (it == null ? null : it.getType());
      if (type == RisikoMatrixKategorie.Type.SONSTIGES) {
        sonstiges = (RisikoMatrixKategorie) next;
        break;
      }
    }

    ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) getView().findViewById(ViewIds.continueButton);
    List list = ExtensionsKt.toList(adapter);

    // Every selected category needs a further assessment
    boolean shouldContinue = true;
    Collection collection = list;
    // An empty list leaves the button enabled.
    if (collection.isEmpty()) {
      shouldContinue = true;
    } else {
      Iterator iter2 = collection.iterator();
      while (iter2.hasNext()) {
        RisikoMatrixKategorie it = (RisikoMatrixKategorie) iter2.next();
        // Only auswahl exactly true counts; null or false items are skipped.
        boolean auswahl = it == null ? false : Intrinsics.areEqual(it.getAuswahl(), true);
        boolean wEinschätzung = auswahl && it.getWeitereEinschätzung() == null;
        if (wEinschätzung) {
          shouldContinue = false;
          break;
        }
      }
    }

    // A selected "Sonstiges" category additionally needs a non-blank free text
    if (shouldContinue) {
      Boolean sonstigesAuswahl = (sonstiges == null) ? null : sonstiges.getAuswahl();
      if (Intrinsics.areEqual(sonstigesAuswahl, Boolean.TRUE)) {
        String freitext = sonstiges.getFreitext();
        boolean notBlank = freitext == null ? false : !StringsKt.isBlank(freitext);
        shouldContinue = notBlank;
      }
    }
    button.setEnabled(shouldContinue);
  }

  /**
   * Saving runs before applyDialogArgs(null), so the collection is already written when that call
   * runs.
   */
  private static void onContinueClicked(RisikoMatrixEditFragment fragment, View view) {
    Intrinsics.checkNotNullParameter(fragment, "this$0");
    fragment.saveRisikoMatrix();
    fragment.applyDialogArgs(null);
  }

  /**
   * Does nothing when NorlaniaApp has no ready core.
   */
  private void saveRisikoMatrix() {
    SessionService core = NorlaniaApp.getCoreIfReady();

    if (core != null) {
      RisikoMatrix risikoMatrix = this.sis.getRisikoMatrix();
      SisKategorieSection.SectionType sectionType = kategorieTyp;
      RisikoMatrixCategoryAdapter adapter = this.adapter;
      // The adapter rebuilds the topic field from its current items, and that result replaces the
      // matrix's field for this section type.
      RisikoMatrixThemenfeld buildThemenfeld = adapter.buildThemenfeld();
      risikoMatrix.setzeThemenfeldFürKategorieTyp(sectionType, buildThemenfeld);

      CupboardDao dao = core.getMessageFactory();
      StrukturierteInformationsSammlung sis = this.sis;
      // The whole collection is inserted, not just the edited matrix.
      dao.insertSammlung(sis);
    }
  }

  public static final class Factory {

    private Factory() {
    }

    public Factory(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Packs sis, the section type as an ordinal, a step title and the editable flag into the
     * arguments.
     */
    public final RisikoMatrixEditFragment newInstance(StrukturierteInformationsSammlung sis, SisKategorieSection.SectionType sectionType,
                                                      boolean editierbar) {
      Intrinsics.checkNotNullParameter(sis, "sis");
      Intrinsics.checkNotNullParameter(sectionType, "sectionType");

      RisikoMatrixEditFragment fragment = new RisikoMatrixEditFragment(null);

      Bundle arguments = new Bundle();
      arguments.putParcelable("KEY_SIS", sis);
      // Stored as an ordinal and turned back by fromIndex, so both sides depend on the same enum
      // order.
      arguments.putInt("KEY_SECTION_TYPE", sectionType.ordinal());

      SisCategoryResources sisCategoryResources = SisCategoryResources.INSTANCE;
      NorlaniaApp norlaniaApp = NorlaniaApp.getInstance();
      Context applicationContext = norlaniaApp.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(applicationContext, "get().applicationContext");
      // The title depends on the section type and the collection's Tagespflege value and is
      // resolved with the application context, because the new fragment has no context yet.
      String buildStepTitle = sisCategoryResources.getCategoryTitle(applicationContext, sectionType, sis.getTagespflege());
      arguments.putString("KEY_STEP_TITLE", buildStepTitle);

      arguments.putBoolean("KEY_EDITIERBAR", editierbar);
      fragment.setArguments(arguments);

      return fragment;
    }
  }

  /**
   * Kotlin Function1 of arity 1 registered on the adapter; invoke casts its argument and delegates
   * to onKategorieChanged.
   */
  final class KategorieChangeListener extends Lambda implements Function1 {

    public void onKategorieChanged(RisikoMatrixKategorie kategorie) {
      Intrinsics.checkNotNullParameter(kategorie, "kategorie");
      RisikoMatrixKategorie.Type type = kategorie.getType();
      if (type == RisikoMatrixKategorie.Type.SONSTIGES) {
        FormEditText freitextSonstige = (FormEditText) RisikoMatrixEditFragment.this.getView()
            .findViewById(ViewIds.freitextSonstige);

        // Any non-null selection, even false, counts as selected here.
        Boolean auswahl = kategorie.getAuswahl() != null ? true : false;
        if (auswahl) {
          FormEditText it = freitextSonstige;
          Intrinsics.checkNotNullExpressionValue(it, "");
          // Each selection adds a fresh one-shot scroller, so the form scrolls down once the field
          // has been laid out.
          LayoutChangeScroller scroller = new LayoutChangeScroller(RisikoMatrixEditFragment.this);
          it.addOnLayoutChangeListener(scroller);

          // Installs a handler that writes each text change into this category before re-checking
          // the button.
          TextChangeHandler handler = new TextChangeHandler(kategorie, freitextSonstige, RisikoMatrixEditFragment.this);
          it.setOnTextChangedListener(handler);

          // Copies the field's current text right away, so prefilled text counts without further
          // typing.
          kategorie.setFreitext(it.getText());
        } else {
          // Deselecting clears the stored free text.
          kategorie.setFreitext(null);
        }

        Intrinsics.checkNotNullExpressionValue(freitextSonstige, "");
        ViewUtilsKt.setVisible(freitextSonstige, auswahl);
      }

      // The button is re-checked on every category change, not only for Sonstiges.
      refreshContinueButton();

      RisikoMatrixCategoryAdapter risikoMatrixCategoryAdapter = RisikoMatrixEditFragment.this.adapter;
      // Reaching this before setupAdapter has created the adapter throws the Kotlin
      // uninitialized-property exception.
      if (risikoMatrixCategoryAdapter == null) {
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
      }

      risikoMatrixCategoryAdapter.notifyDataSetChanged();
    }

    KategorieChangeListener() {
      super(1);
    }

    @Override
    public Object invoke(Object o) {
      onKategorieChanged((RisikoMatrixKategorie) o);
      return Unit.INSTANCE;
    }

  }

  /**
   * Re-checks the button on each free-text change; it does not store the text itself.
   */
  final class FreitextChangeListener extends Lambda implements Function1 {

    public void onFreitextChanged(String it) {
      Intrinsics.checkNotNullParameter(it, "it");
      refreshContinueButton();
    }

    FreitextChangeListener() {
      super(1);
    }

    @Override
    public Object invoke(Object o) {
      onFreitextChanged((String) o);
      return Unit.INSTANCE;
    }
  }
}
