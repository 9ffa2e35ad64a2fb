/*
 * Collects the free-text remark of a wizard step and, for some event types, a switch for follow-up
 * observation, keeping both values in the fragment arguments through two property delegates. When
 * the view state is restored, the step picks its hint, adds or removes a detail step for the event
 * tokens sturz and anfall, binds the text field to the stored remark and wires the soft-keyboard
 * overlay. The overlay's continue button is enabled when an event type is present or the remark is
 * not blank. The switch decides whether KEY_BIS holds null or ABZUSCHLIESSEN, and resetState puts
 * both values back to their starting values.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import de.norlania.core.app.Config;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.view.MultiStepDialogFragment;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import app.core.AppSettings;
import app.helpers.FragmentArgumentDelegate;
import app.helpers.NoteBundleHelper;
import app.helpers.ViewUtils;
import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

public final class BemerkungFragment extends WizardStepFragment {
   /**
    * Property metadata handed to the delegates: index 0 describes bis and index 1 the remark, and
    * the getters and setters below rely on exactly this order.
    */
   static final KProperty<Object>[] PROPERTIES = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BemerkungFragment.class), "bis", "getBis()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BemerkungFragment.class), "ausgew\u00e4hlteBemerkung", "getAusgew\u00e4hlteBemerkung()Ljava/lang/String;"))};
   /**
    * Holds the factory methods; the factory class's constructor is private, so this field is its
    * only instance.
    */
   public static final BemerkungFragmentFactory Companion = new BemerkungFragmentFactory();
   /**
    * Stored under KEY_BIS: null stands for a follow-up observation chosen with the switch,
    * ABZUSCHLIESSEN for an entry to be closed, which is also what resetState writes back.
    */
   private final FragmentArgumentDelegate bis = new FragmentArgumentDelegate<>("KEY_BIS", "ABZUSCHLIESSEN");
   /**
    * Remark text under KEY_BEMERKUNG; the text listener stores it trimmed, and resetState clears
    * it to the empty string.
    */
   private final FragmentArgumentDelegate ausgewaehlteBemerkung = new FragmentArgumentDelegate<>("KEY_BEMERKUNG", "");

   public BemerkungFragment() {
      super((Integer) null);
   }

   /**
    * Continue is allowed when an event type came with the arguments, or otherwise when the remark
    * holds at least one non-whitespace character; a remark of only spaces counts as empty.
    */
   private final boolean isContinueEnabled(boolean hasTyp) {
      return hasTyp || !StringsKt.isBlank(this.getAusgewählteBemerkung());
   }

   private final String getAusgewählteBemerkung() {
      return (String) this.ausgewaehlteBemerkung.getValue(this, PROPERTIES[1]);
   }

   private final String getBis() {
      return (String) this.bis.getValue(this, PROPERTIES[0]);
   }

   /**
    * True only for the catalogue tokens sturz and anfall; missing arguments or a missing event
    * type leave the token null and give false.
    */
   private final boolean isSturzOrAnfall() {
      Bundle arguments = this.getArguments();
      String token = null;
      if (arguments != null) {
         Katalogeintrag ereignistyp = (Katalogeintrag) arguments.getParcelable("KEY_EREIGNISTYP");
         if (ereignistyp != null) {
            token = ereignistyp.token;
         }
      }

      return Intrinsics.areEqual(token, "sturz") || Intrinsics.areEqual(token, "anfall");
   }

   /**
    * Missing arguments give null and a missing key reads as false, so only an explicit true flag
    * counts.
    */
   private final boolean isOhneKategorien() {
      Bundle arguments = this.getArguments();
      return Intrinsics.areEqual(arguments == null ? null : Boolean.valueOf(arguments.getBoolean("KEY_OHNE_KATEGORIEN")), Boolean.TRUE);
   }

   private final void setAusgewaehlteBemerkung(String bemerkung) {
      this.ausgewaehlteBemerkung.setValue(this, PROPERTIES[1], bemerkung);
   }

   private final void setBis(String value) {
      this.bis.setValue(this, PROPERTIES[0], value);
   }

   /**
    * Needs the created view with its overlay host, since the lookup result is cast and called
    * directly.
    */
   private final void updateContinueButton(boolean hasTyp) {
      View root = this.getView();
      ((SoftKeyboardOverlayHost) (root == null ? null : root.findViewById(ViewIds.overlay))).setContinueButtonEnabled(this.isContinueEnabled(hasTyp));
   }

   private final void setupVerlaufsbeobachtung() {
      View titleRoot = this.getView();
      ((TextView) (titleRoot == null ? null : titleRoot.findViewById(ViewIds.verlaufsbeobachtungTitle))).setText(R.string.allgemein_verlaufsbeobachtung);
      boolean visible;
      // The switch is shown only when the event-history setting is on, an event type is present,
      // the step runs without categories and the type is neither sturz nor anfall; in every other
      // case visible stays false.
      if (Config.getBooleanWithDefault(AppSettings.eventHistory)) {
         Bundle arguments = this.getArguments();
         if ((arguments == null ? null : (Katalogeintrag) arguments.getParcelable("KEY_EREIGNISTYP")) != null && this.isOhneKategorien() && !this.isSturzOrAnfall()) {
            visible = true;
         } else {
            visible = false;
         }
      } else {
         visible = false;
      }

      View visibleTitleRoot = this.getView();
      View title = visibleTitleRoot == null ? null : visibleTitleRoot.findViewById(ViewIds.verlaufsbeobachtungTitle);
      ViewUtilsKt.setVisible(title, visible);
      View visibleSwitchRoot = this.getView();
      View switchView = visibleSwitchRoot == null ? null : visibleSwitchRoot.findViewById(ViewIds.verlaufsbeobachtungSwitch);
      ViewUtilsKt.setVisible(switchView, visible);
      View checkedRoot = this.getView();
      ((SwitchCompat) (checkedRoot == null ? null : checkedRoot.findViewById(ViewIds.verlaufsbeobachtungSwitch))).setChecked(this.getBis() == null && visible);
      View listenerRoot = this.getView();
      ((SwitchCompat) (listenerRoot == null ? null : listenerRoot.findViewById(ViewIds.verlaufsbeobachtungSwitch))).setOnCheckedChangeListener((button, isChecked) -> onVerlaufsbeobachtungChanged(button, isChecked));
      if (visible) {
         // Normalizes the stored value while the switch is shown: null stays null, any other value
         // becomes ABZUSCHLIESSEN; when hidden, bis is left as it is.
         this.setBis(this.getBis() == null ? null : "ABZUSCHLIESSEN");
      }

      View hinweisRoot = this.getView();
      View hinweis = hinweisRoot == null ? null : hinweisRoot.findViewById(ViewIds.verlaufsbeobachtungHinweis);
      // The hint follows the same rule as the checked state, so it appears exactly when the shown
      // switch is on.
      ViewUtilsKt.setVisible(hinweis, visible && this.getBis() == null);
   }

   // Ohne Verlaufsbeobachtung wird der Eintrag als abzuschließen markiert
   private void onVerlaufsbeobachtungChanged(CompoundButton button, boolean isChecked) {
      View root = this.getView();
      View hinweis = root == null ? null : root.findViewById(ViewIds.verlaufsbeobachtungHinweis);
      // Hint visibility follows the switch directly, matching the rule used in
      // setupVerlaufsbeobachtung.
      ViewUtilsKt.setVisible(hinweis, isChecked);
      this.setBis(isChecked ? null : "ABZUSCHLIESSEN");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_pflegebericht_bemerkung_eingabe, container, false);
      ((SoftKeyboardOverlayHost) view.findViewById(ViewIds.overlay)).setDialog(getDialog());
      return view;
   }

   @Override
   public void onViewStateRestored(Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);
      Bundle arguments = this.getArguments();
      boolean hasCategory;
      // An event type in the arguments both selects the hint text and, through hasTyp, enables
      // continue without any typed remark.
      if ((arguments == null ? null : (Katalogeintrag) arguments.getParcelable("KEY_EREIGNISTYP")) != null) {
         hasCategory = true;
      } else {
         hasCategory = false;
      }

      int hintRes = hasCategory ? R.string.pflegebericht_anlegen_bemerkung_hint : R.string.allgemein_eintrag;
      MultiStepDialogFragment dialog = this.getDialog();
      // Keeps the following step in line with the event type: for sturz or anfall the next step is
      // replaced by a detail step built with the same no-categories flag, otherwise a next step of
      // that detail class is removed.
      if (this.isSturzOrAnfall()) {
         dialog.replaceNextStep(this, SturzAnfallDetailFragment.Companion.newInstance(this.isOhneKategorien()));
      } else {
         dialog.removeNextStepOfType(this, SturzAnfallDetailFragment.class);
      }

      View textRoot = this.getView();
      ((FormEditText) (textRoot == null ? null : textRoot.findViewById(ViewIds.bemerkungEditText))).setText(this.getAusgewählteBemerkung());
      View hintRoot = this.getView();
      ((FormEditText) (hintRoot == null ? null : hintRoot.findViewById(ViewIds.bemerkungEditText))).setHint(getString(hintRes));
      View listenerRoot = this.getView();
      View bemerkungView = listenerRoot == null ? null : listenerRoot.findViewById(ViewIds.bemerkungEditText);
      final boolean hasTyp = hasCategory;
      ((FormEditText) bemerkungView).setOnTextChangedListener((Function1<String, Unit>) it -> {
         String bemerkung = StringsKt.trim(it).toString();
         this.setAusgewaehlteBemerkung(bemerkung);
         this.updateContinueButton(hasTyp);
         return Unit.INSTANCE;
      });
      // Sets the button once for the restored text, before any typing.
      this.updateContinueButton(hasCategory);
      View hostRoot = this.getView();
      SoftKeyboardOverlayHost host = (SoftKeyboardOverlayHost) (hostRoot == null ? null : hostRoot.findViewById(ViewIds.overlay));
      View scrollRoot = this.getView();
      View scrollView = scrollRoot == null ? null : scrollRoot.findViewById(ViewIds.scrollView);
      MultiStepDialogFragmentRootScrollView rootScrollView = (MultiStepDialogFragmentRootScrollView) scrollView;
      FormEditText[] inputs = new FormEditText[1];
      View inputRoot = this.getView();
      View bemerkungEditText = inputRoot == null ? null : inputRoot.findViewById(ViewIds.bemerkungEditText);
      inputs[0] = (FormEditText) bemerkungEditText;
      // Registers the single remark field with the host together with the scroll view that
      // contains it.
      host.registerInputs(rootScrollView, inputs);
      View overlayRoot = this.getView();
      SoftKeyboardOverlayHost overlay = (SoftKeyboardOverlayHost) (overlayRoot != null ? overlayRoot.findViewById(ViewIds.overlay) : null);
      // Click handling and the final button state are applied only once the overlay reports that
      // it is initialized.
      overlay.setOverlayInitializedCallback((Function0<Unit>) () -> {
         View clickRoot = this.getView();
         SoftKeyboardOverlayHost clickHost = (SoftKeyboardOverlayHost) (clickRoot == null ? null : clickRoot.findViewById(ViewIds.overlay));
         clickHost.setContinueButtonClickListener(view -> onContinueClicked(view));
         View refreshRoot = this.getView();
         ((SoftKeyboardOverlayHost) (refreshRoot != null ? refreshRoot.findViewById(ViewIds.overlay) : null)).refreshContinueButton(this.isContinueEnabled(hasTyp));
         return Unit.INSTANCE;
      });
      this.setupVerlaufsbeobachtung();
   }

   private void onContinueClicked(View view) {
      View root = this.getView();
      View bemerkungEditText = root == null ? null : root.findViewById(ViewIds.bemerkungEditText);
      ViewUtils.hideKeyboard(bemerkungEditText);
      // Only in the no-categories case without sturz or anfall are the arguments handed to
      // NoteBundleHelper.exportNote here; for those two tokens a detail step follows instead.
      if (this.isOhneKategorien() && !this.isSturzOrAnfall()) {
         NoteBundleHelper.INSTANCE.exportNote(this.getArguments(), this.getContext());
      }

      Bundle arguments = this.getArguments();
      // The dialog title comes from KEY_STEP_TITLE and is null when the key or the arguments are
      // missing.
      this.setDialogTitle(arguments != null ? arguments.getString("KEY_STEP_TITLE") : null);
   }

   @Override
   public void resetState() {
      // Puts both delegates back to their starting values, so the switch shows unchecked on the
      // next setup and the remark field starts empty.
      this.setBis("ABZUSCHLIESSEN");
      this.setAusgewaehlteBemerkung("");
   }

   public static final class BemerkungFragmentFactory {
      private BemerkungFragmentFactory() {
      }

      /**
       * Only KEY_OHNE_KATEGORIEN goes into the bundle, so a fragment made here alone has no event
       * type: the hint is the general entry text and continue waits for a non-blank remark.
       */
      public final BemerkungFragment newInstance(boolean withStepTitle, boolean ohneKategorien) {
         BemerkungFragment fragment = new BemerkungFragment();
         Bundle args = new Bundle();
         args.putBoolean("KEY_OHNE_KATEGORIEN", ohneKategorien);
         fragment.setArguments(args);
         if (withStepTitle) {
            fragment.setStepTitleRes(R.string.allgemein_eintrag);
         }

         return fragment;
      }

      /**
       * Same bundle as newInstance; only the step title resource differs, the one for editing an
       * entry.
       */
      public final BemerkungFragment newEditInstance(boolean withStepTitle, boolean ohneKategorien) {
         BemerkungFragment fragment = new BemerkungFragment();
         Bundle args = new Bundle();
         args.putBoolean("KEY_OHNE_KATEGORIEN", ohneKategorien);
         fragment.setArguments(args);
         if (withStepTitle) {
            fragment.setStepTitleRes(R.string.allgemein_eintrag_bearbeiten);
         }

         return fragment;
      }
   }
}
