/*
 * Lets the user edit one comment of a measure plan in a wizard step and keeps the text in a field
 * that outlives rebuilding of the view. On view restore the text comes from saved state, from the
 * arguments on the first load, or stays as already edited; the field's listener keeps it trimmed,
 * and the overlay's continue button is enabled only for non-blank text. Pressing continue writes
 * the comment to the store for the local id from the arguments and passes it on as the dialog
 * result.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import app.core.SessionService;
import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class KommentarFragment2 extends WizardStepFragment {
   public static final KommentarFragmentFactory Companion = new KommentarFragmentFactory();
   /**
    * Current comment text; the listener stores it trimmed, while values from arguments or saved
    * state are used as given.
    */
   private String kommentar = "";
   /**
    * Set after the first restore so later restores without saved state keep the edited text
    * instead of reading KEY_KOMMENTAR from the arguments again; resetState does not clear it.
    */
   private boolean kommentarLoaded = false;

   public KommentarFragment2() {
      super((Integer) null);
   }

   /**
    * Requires the created view, since the host lookup is cast and called directly.
    */
   private final void setContinueButtonEnabled(boolean enabled) {
      View view = getView();
      ((SoftKeyboardOverlayHost) (view == null ? null : view.findViewById(ViewIds.softKeyboardOverlayHost))).setContinueButtonEnabled(enabled);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      // The layout must provide overlay, editText, scrollView and sectionIndicator, because onViewStateRestored
      // looks all of them up.
      View view = inflater.inflate(R.layout.fragment_massnahmenplanung_single_text, container, false);
      ((SoftKeyboardOverlayHost) view.findViewById(ViewIds.softKeyboardOverlayHost)).setDialog(getDialog());
      return view;
   }

   @Override
   public void onViewStateRestored(Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);
      View root = getView();
      View sectionIndicator = root == null ? null : root.findViewById(ViewIds.sectionIndicator);
      // The section indicator is hidden unconditionally for this single-text step.
      ViewUtilsKt.setVisible(sectionIndicator, false);
      Bundle arguments = getArguments();
      String text;
      if (arguments == null) {
         text = null;
      } else {
         text = arguments.getString("KEY_KOMMENTAR");
      }

      // Precedence: saved state wins, then the arguments on the first restore only, otherwise the
      // current field value stays. Example: arguments hold "alt", the user types "neu" and returns
      // to the step; kommentarLoaded is true, so "neu" is shown.
      if (savedInstanceState != null && savedInstanceState.containsKey("KEY_KOMMENTAR")) {
         this.kommentar = savedInstanceState.getString("KEY_KOMMENTAR", "");
      } else if (!this.kommentarLoaded) {
         this.kommentar = text == null ? "" : text;
      }
      this.kommentarLoaded = true;
      View textRoot = getView();
      ((FormEditText) (textRoot == null ? null : textRoot.findViewById(ViewIds.editText))).setText(this.kommentar);
      View listenerRoot = getView();
      ((FormEditText) (listenerRoot == null ? null : listenerRoot.findViewById(ViewIds.editText))).setOnTextChangedListener((Function1<String, Unit>) it -> {
         this.kommentar = StringsKt.trim(it).toString();
         // Whitespace-only input trims to empty and disables continue.
         setContinueButtonEnabled(!StringsKt.isBlank(this.kommentar));
         return Unit.INSTANCE;
      });
      // Initial button state for the restored text, before any typing.
      setContinueButtonEnabled(!StringsKt.isBlank(this.kommentar));
      View hostRoot = getView();
      SoftKeyboardOverlayHost host = (SoftKeyboardOverlayHost) (hostRoot == null ? null : hostRoot.findViewById(ViewIds.softKeyboardOverlayHost));
      View scrollRoot = getView();
      View scrollView = scrollRoot == null ? null : scrollRoot.findViewById(ViewIds.scrollView);
      MultiStepDialogFragmentRootScrollView rootScrollView = (MultiStepDialogFragmentRootScrollView) scrollView;
      FormEditText[] inputs = new FormEditText[1];
      View inputRoot = getView();
      View editText = inputRoot == null ? null : inputRoot.findViewById(ViewIds.editText);
      inputs[0] = (FormEditText) editText;
      host.registerInputs(rootScrollView, inputs);
      View overlayRoot = getView();
      ((SoftKeyboardOverlayHost) (overlayRoot != null ? overlayRoot.findViewById(ViewIds.softKeyboardOverlayHost) : null)).setOverlayInitializedCallback((Function0<Unit>) () -> {
         View checkmarkRoot = getView();
         ((SoftKeyboardOverlayHost) (checkmarkRoot == null ? null : checkmarkRoot.findViewById(ViewIds.softKeyboardOverlayHost))).setUseCheckmarkIcon(true);
         View resetRoot = getView();
         ((SoftKeyboardOverlayHost) (resetRoot == null ? null : resetRoot.findViewById(ViewIds.softKeyboardOverlayHost))).setHasResetButton(false);
         View bulletRoot = getView();
         ((SoftKeyboardOverlayHost) (bulletRoot == null ? null : bulletRoot.findViewById(ViewIds.softKeyboardOverlayHost))).setHasBulletPointButton(false);
         View clickRoot = getView();
         SoftKeyboardOverlayHost overlay = (SoftKeyboardOverlayHost) (clickRoot == null ? null : clickRoot.findViewById(ViewIds.softKeyboardOverlayHost));
         overlay.setContinueButtonClickListener(view -> onContinueClicked(view));
         View refreshRoot = getView();
         ((SoftKeyboardOverlayHost) (refreshRoot != null ? refreshRoot.findViewById(ViewIds.softKeyboardOverlayHost) : null)).refreshContinueButton(!StringsKt.isBlank(this.kommentar));
         return Unit.INSTANCE;
      });
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Saves the current, possibly edited text under the same key the restore path checks first.
      outState.putString("KEY_KOMMENTAR", this.kommentar);
   }

   // Speichert den Kommentar zur Maßnahmenplanung und gibt ihn als Ergebnis zurück
   private void onContinueClicked(View view) {
      Bundle arguments = getArguments();
      if (arguments != null) {
         // A missing id reads as 0 from the bundle; saving is skipped when arguments, session or
         // store are absent.
         long lokaleId = arguments.getLong("KEY_MASSNAHMENPLANUNG_LOKALE_ID");
         SessionService session = NorlaniaApp.getInstance().getCore();
         if (session != null) {
            CupboardDao store = session.getMessageFactory();
            if (store != null) {
               store.updateMassnahmenplanungKommentar(lokaleId, this.kommentar);
            }
         }
      }

      // The result bundle is applied whether or not the comment was stored.
      Bundle resultArgs = new Bundle();
      resultArgs.putString("KEY_RESULT_KOMMENTAR", this.kommentar);
      applyDialogArgs(resultArgs);
   }

   @Override
   public void resetState() {
      // Only the text is cleared; kommentarLoaded stays true, so the next restore without saved
      // state shows an empty field instead of the argument text.
      this.kommentar = "";
   }

   public static final class KommentarFragmentFactory {
      private KommentarFragmentFactory() {
      }

      /**
       * kommentar may be null; onViewStateRestored treats it as "". The title is set on the fragment, not put into
       * the bundle.
       */
      public final KommentarFragment2 newInstance(long lokaleId, String kommentar, String title) {
         KommentarFragment2 fragment = new KommentarFragment2();
         fragment.setStepTitle(title);
         Bundle args = new Bundle();
         args.putLong("KEY_MASSNAHMENPLANUNG_LOKALE_ID", lokaleId);
         args.putString("KEY_KOMMENTAR", kommentar);
         fragment.setArguments(args);
         return fragment;
      }
   }
}
