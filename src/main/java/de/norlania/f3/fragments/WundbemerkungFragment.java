/*
 * Runs the wizard step in which a free-text remark is entered for a wound progress entry and the
 * wound can be marked for closing, then saves the result. The factory stores the remark and the
 * wound's closing value in fields and puts the wound, plus either a local entry id or a wound id,
 * into the arguments. onActivityCreated restores state, fills the editor, binds the closing switch
 * and sets the continue button. The text listener and the switch handler keep the two fields
 * current and apply one rule: while closing is marked, continue needs a non-empty remark. Continue
 * leads to onSaveClicked, which reads the remaining measurements and findings from the arguments
 * and either updates a local entry or inserts a new one.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Objects;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku;
import de.norlania.f3.models.cupboard.wunddoku.Exsudat;
import de.norlania.f3.models.cupboard.wunddoku.Wundgrund;
import de.norlania.f3.models.cupboard.wunddoku.Wundrand;
import de.norlania.f3.models.cupboard.wunddoku.Wundumgebung;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import app.android.ViewUtilsKt;
import app.core.AppSettings;
import app.core.SessionService;
import app.helpers.ViewUtils;
import app.resources.ViewIds;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class WundbemerkungFragment extends WizardStepFragment {

    /**
     * Trimmed remark text; starts as the empty string, so the length checks never see null unless
     * a restored state had no value.
     */
    private String bemerkung;
    /**
     * Closing value of the wound: null keeps it open, any other value means closed or marked for
     * closing; it is written to the wound on save.
     */
    private String bis;

    /**
     * Offers two creation paths that differ in whether a local entry id is stored, which later
     * decides between updating and inserting.
     */
    public static final class Factory {
        private Factory() {
        }

        /**
         * Used for an existing local entry: the non-zero lokaleId makes onSaveClicked take the
         * update path. wunde must not be null, since getBis is called on it, and a wound that
         * already has a bis starts with the switch on.
         */
        public final WundbemerkungFragment newInstance(final String bemerkung, final long lokaleId,
                                                       final Wunde wunde) {
            final WundbemerkungFragment wundbemerkungFragment = new WundbemerkungFragment();
            wundbemerkungFragment.bemerkung = bemerkung;
            wundbemerkungFragment.bis = wunde.getBis();

            final Bundle args = new Bundle();
            args.putParcelable("ARG_BESTEHENDE_WUNDE", wunde);
            args.putLong("ARG_WUNDVERLAUFEINTRAG_LOKALE_ID", lokaleId);
            wundbemerkungFragment.setArguments(args);

            return wundbemerkungFragment;
        }

        /**
         * Used for a new entry: no local id is stored, so getLong later yields 0 and saving
         * creates a new entry; the remark keeps its empty default.
         */
        public final WundbemerkungFragment newInstanceForWunde(final Wunde wunde) {
            final WundbemerkungFragment wundbemerkungFragment = new WundbemerkungFragment();
            wundbemerkungFragment.bis = wunde.getBis();

            final Bundle args = new Bundle();
            args.putParcelable("ARG_BESTEHENDE_WUNDE", wunde);
            args.putParcelable("ARG_KID", wunde.getKid());
            wundbemerkungFragment.setArguments(args);

            return wundbemerkungFragment;
        }
    }

    public static final Factory Companion = new Factory();

    /**
     * Passes the remark string resource to WizardStepFragment.
     */
    public WundbemerkungFragment() {
        super(Integer.valueOf(de.norlania.f3.de.full.R.string.allgemein_bemerkung));
        this.bemerkung = "";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The overlay host gets the dialog here, before the other bindings in onActivityCreated
        // use it.
        final View root = inflater.inflate(de.norlania.f3.de.full.R.layout.fragment_wunddoku_bemerkung, container, false);
        ((SoftKeyboardOverlayHost) root.findViewById(ViewIds.softKeyboardOverlayHost)).setDialog(getDialog());
        return root;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fields set by the factory are lost when the fragment is recreated, so the saved values
        // replace them; the keys match onSaveInstanceState.
        if (savedInstanceState != null) {
            this.bemerkung = savedInstanceState.getString("STATE_BEMERKUNG");
            this.bis = savedInstanceState.getString("STATE_BIS");
        }

        // The text listener is attached before the stored remark is put into the editor and before
        // the closing section is bound.
        final View root = getView();
        ((FormEditText) (root == null ? null : root.findViewById(ViewIds.bemerkungEditText))).setOnTextChangedListener(new TextChangeListener());

        final View root3 = getView();
        ((FormEditText) (root3 == null ? null : root3.findViewById(ViewIds.bemerkungEditText))).setText(bemerkung);
        bindAbschlussSection();

        // The scroll view and the remark editor are registered with the overlay host together.
        final View root4 = getView();
        final SoftKeyboardOverlayHost softKeyboardOverlayHost = (SoftKeyboardOverlayHost) (root4 == null ? null : root4.findViewById(ViewIds.softKeyboardOverlayHost));
        final View root5 = getView();
        final MultiStepDialogFragmentRootScrollView multiStepDialogFragmentRootScrollView = (MultiStepDialogFragmentRootScrollView) (root5 == null ? null : root5.findViewById(ViewIds.scrollView));
        final View root6 = getView();
        softKeyboardOverlayHost.registerInputs(multiStepDialogFragmentRootScrollView, new FormEditText[]{(FormEditText) (root6 == null ? null : root6.findViewById(ViewIds.bemerkungEditText))});
        final View root7 = getView();
        ((SoftKeyboardOverlayHost) (root7 == null ? null : root7.findViewById(ViewIds.softKeyboardOverlayHost))).setOverlayInitializedCallback(new OverlayCallback());
        // Continue starts disabled only when closing is marked and the remark is empty; for
        // example bis set and remark "" gives false, while bis null gives true whatever the
        // remark.
        final View root8 = getView();
        ((SoftKeyboardOverlayHost) (root8 == null ? null : root8.findViewById(ViewIds.softKeyboardOverlayHost))).refreshContinueButton(!(this.bis != null && this.bemerkung.length() == 0));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STATE_BEMERKUNG", this.bemerkung);
        outState.putString("STATE_BIS", this.bis);
    }

    @Override
    public void resetState() {
        this.bemerkung = "";
    }

    /**
     * The closeWounds setting decides whether the switch and its title are shown at all. When
     * shown, the switch is checked from bis before its listener is set, so this initial state does
     * not run onAbschlussToggled. The hint is visible only for an open wound when closing is
     * allowed.
     */
    private final void bindAbschlussSection() {
        final boolean abschlussErlaubt = Config.getBooleanWithDefault(AppSettings.closeWounds);
        final View root = getView();
        View ereignisAbschlussSwitch = root == null ? null : root.findViewById(ViewIds.ereignisAbschlussSwitch);
        ViewUtilsKt.setVisible(ereignisAbschlussSwitch, abschlussErlaubt);
        final View root2 = getView();
        View ereignisAbschlussTitle = root2 == null ? null : root2.findViewById(ViewIds.ereignisAbschlussTitle);
        ViewUtilsKt.setVisible(ereignisAbschlussTitle, abschlussErlaubt);
        if (abschlussErlaubt) {
            final View root3 = getView();
            ((SwitchCompat) (root3 == null ? null : root3.findViewById(ViewIds.ereignisAbschlussSwitch))).setChecked(this.bis != null);
            final View root4 = getView();
            ((SwitchCompat) (root4 == null ? null : root4.findViewById(ViewIds.ereignisAbschlussSwitch))).setOnCheckedChangeListener((buttonView, isChecked) -> onAbschlussToggled(this, buttonView, isChecked));
        }
        final View root3 = getView();
        View ereignisAbschlussHinweis = root3 == null ? null : root3.findViewById(ViewIds.ereignisAbschlussHinweis);
        ViewUtilsKt.setVisible(ereignisAbschlussHinweis, this.bis == null && abschlussErlaubt);
    }

    /**
     * Shows the hint only while the switch is off, sets bis to the marker or null and reapplies
     * the continue rule. Turning the switch off sets bis to null even when bis came from the wound
     * passed to the factory.
     */
    private static void onAbschlussToggled(final WundbemerkungFragment fragment,
                                           final CompoundButton buttonView, final boolean isChecked) {
        final View root = fragment.getView();
        View ereignisAbschlussHinweis = root == null ? null : root.findViewById(ViewIds.ereignisAbschlussHinweis);
        ViewUtilsKt.setVisible(ereignisAbschlussHinweis, !isChecked);
        // Marks the wound to be closed when saving
        fragment.bis = isChecked ? "ABZUSCHLIESSEN" : null;
        final View root2 = fragment.getView();
        ((SoftKeyboardOverlayHost) (root2 != null ? root2.findViewById(ViewIds.softKeyboardOverlayHost) : null)).setContinueButtonEnabled(fragment.bis == null || fragment.bemerkung.length() > 0);
    }

    /**
     * Runs once the overlay is initialized and only then wires the continue button, which hides
     * the keyboard for the remark editor before saving.
     */
    private class OverlayCallback implements Function0<Unit> {
        @Override
        public Unit invoke() {
            final View root = getView();
            SoftKeyboardOverlayHost softKeyboardOverlayHost = (SoftKeyboardOverlayHost) (root == null ? null : root.findViewById(ViewIds.softKeyboardOverlayHost));
            softKeyboardOverlayHost.setContinueButtonClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                final View root = getView();
                View bemerkungEditText = root == null ? null : root.findViewById(ViewIds.bemerkungEditText);
                ViewUtils.hideKeyboard(bemerkungEditText);
                onSaveClicked();
            }});
            return Unit.INSTANCE;
        }
    }

    /**
     * Each text change is trimmed before it is stored, so a remark of only spaces, such as "   ",
     * counts as empty and keeps continue disabled while closing is marked.
     */
    private class TextChangeListener implements Function1<String, Unit> {
        @Override
        public Unit invoke(final String text) {
            bemerkung = StringsKt.trim((CharSequence) text).toString();
            final View root = getView();
            ((SoftKeyboardOverlayHost) (root == null ? null : root.findViewById(ViewIds.softKeyboardOverlayHost))).setContinueButtonEnabled(bis == null || (bemerkung.length() > 0));
            return Unit.INSTANCE;
        }
    }

    /**
     * Does nothing at all, not even applyDialogArgs, while the core is not ready.
     */
    private void onSaveClicked() {
        SessionService core = NorlaniaApp.getCoreIfReady();
        if (core != null) {
            final Bundle arguments = getArguments();
            final BaseFieldsIdTimestamp bestehendeWunde = arguments == null ? null : (Wunde) arguments.getParcelable("ARG_BESTEHENDE_WUNDE");
            Number bestehendeWundeId;
            // A missing wound or one without an id gives wound id 0.
            if (bestehendeWunde == null || (bestehendeWundeId = bestehendeWunde.id()) == null) {
                bestehendeWundeId = 0L;
            }
            final long wundeId = bestehendeWundeId.longValue();
            final Bundle arguments2 = getArguments();
            // A missing argument bundle or key gives 0, which selects the create path.
            final long lokaleId = arguments2 == null ? 0L : arguments2.getLong("ARG_WUNDVERLAUFEINTRAG_LOKALE_ID");
            if (lokaleId != 0L) {
                final CupboardDao dao = core.getMessageFactory();
                updateLokalerEintrag(dao, lokaleId);
            } else {
                createWundverlaufEintrag(core, wundeId);
            }
            // Runs after either save path.
            applyDialogArgs(null);
        }
    }

    /**
     * Rebuilds the extended documentation from the arguments and writes it into the existing local
     * entry with the current remark.
     */
    private void updateLokalerEintrag(final CupboardDao dao, final long lokaleId) {
        final Bundle args = getArguments();
        final long[] fotoIdArray = args == null ? null : args.getLongArray("ARG_FOTO_IDS");
        final Long[] fotoIds = fotoIdArray == null ? null : ArraysKt.toTypedArray(fotoIdArray);
        // ARG_FOTO_IDS must be present here: without it this throws a NullPointerException,
        // whereas the create path falls back to an empty array.
        Objects.requireNonNull(fotoIds);
        final String bekanntSeit = args == null ? null : args.getString("ARG_BEKANNT_SEIT");
        String laenge = args == null ? null : args.getString("ARG_LAENGE");
        if (laenge == null) {
            laenge = "";
        }
        // A missing or empty length gives null, and so does text that is not an integer; "12"
        // gives 12, "3,5" gives null. Width and depth follow the same rule.
        final Integer laengeWert = laenge.length() == 0 ? null : StringsKt.toIntOrNull(laenge);
        String breite = args == null ? null : args.getString("ARG_BREITE");
        if (breite == null) {
            breite = "";
        }
        final Integer breiteWert = breite.length() == 0 ? null : StringsKt.toIntOrNull(breite);
        String tiefe = args == null ? null : args.getString("ARG_TIEFE");
        if (tiefe == null) {
            tiefe = "";
        }
        final Integer tiefeWert = tiefe.length() == 0 ? null : StringsKt.toIntOrNull(tiefe);
        final Wundgrund wundgrund = args == null ? null : (Wundgrund) args.getParcelable("ARG_WUNDGRUND");
        final Exsudat exsudat = args == null ? null : (Exsudat) args.getParcelable("ARG_EXSUDAT");
        // getBoolean yields false for a missing key, and Boolean.TRUE.equals yields false when
        // there are no arguments, so every flag defaults to false.
        final boolean wundgeruch = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_WUNDGERUCH")));
        final Wundrand wundrand = args == null ? null : (Wundrand) args.getParcelable("ARG_WUNDRAND");
        final Wundumgebung wundumgebung = args == null ? null : (Wundumgebung) args.getParcelable("ARG_WUNDUMGEBUNG");
        final boolean entzuendungszeichen = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_ENTZUENDUNGSZEICHEN")));
        final boolean wundnaherSchmerz = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_WUNDNAHER_SCHMERZ")));
        final boolean rezidiv = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_REZIDIV")));
        final boolean arztInformiert = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_ARZT_INFORMIERT")));
        final String wundnaherSchmerzText = args == null ? null : args.getString("ARG_WUNDNAHER_SCHMERZ_TEXT");
        final String wundversorgung = args == null ? null : args.getString("ARG_WUNDVERSORGUNG");
        final boolean unveraendert = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_UNVER\u00c4NDERT")));
        final ErweiterteWunddoku erweiterteWunddoku = new ErweiterteWunddoku(laengeWert, breiteWert, tiefeWert, wundgrund, exsudat, wundgeruch, wundrand, wundumgebung, entzuendungszeichen, wundnaherSchmerz, rezidiv, arztInformiert, wundnaherSchmerzText);
        final Wunde wunde = args == null ? null : (Wunde) args.getParcelable("ARG_BESTEHENDE_WUNDE");
        // The wound is written with its new closing value and known-since date before the entry
        // itself; with no wound in the arguments only the entry is updated.
        if (wunde != null) {
            wunde.setBis(this.bis);
            wunde.setBekanntSeit(bekanntSeit);
            dao.insertWunde(wunde);
        }
        // No catalog entries are passed on this path.
        dao.updateWundverlaufEintrag(lokaleId, fotoIds, this.bemerkung, erweiterteWunddoku, wundversorgung, unveraendert, new Katalogeintrag[0]);
    }

    /**
     * Builds a new progress entry for the wound with the given id and inserts it.
     */
    private void createWundverlaufEintrag(final SessionService core, final long wundeId) {
        final CupboardDao dao = core.getMessageFactory();
        // The stored wound supplies its backend id; if no wound is found, for example for id 0,
        // wid is null.
        final Wunde gespeicherteWunde = dao.findWundeByLong(wundeId);
        final BackendId wid = gespeicherteWunde == null ? null : gespeicherteWunde.getWid();
        final String bemerkung = this.bemerkung;
        final Bundle args = getArguments();
        final String bekanntSeit = args == null ? null : args.getString("ARG_BEKANNT_SEIT");
        String laenge = args == null ? null : args.getString("ARG_LAENGE");
        if (laenge == null) {
            laenge = "";
        }
        final Integer laengeWert = laenge.length() == 0 ? null : StringsKt.toIntOrNull(laenge);
        String breite = args == null ? null : args.getString("ARG_BREITE");
        if (breite == null) {
            breite = "";
        }
        final Integer breiteWert = breite.length() == 0 ? null : StringsKt.toIntOrNull(breite);
        String tiefe = args == null ? null : args.getString("ARG_TIEFE");
        if (tiefe == null) {
            tiefe = "";
        }
        final Integer tiefeWert = tiefe.length() == 0 ? null : StringsKt.toIntOrNull(tiefe);
        final long[] fotoIdArray = args == null ? null : args.getLongArray("ARG_FOTO_IDS");
        final Long[] fotoIdList = fotoIdArray == null ? null : ArraysKt.toTypedArray(fotoIdArray);
        // Without photo ids the entry gets an empty array instead of null.
        final Long[] fotoIds = fotoIdList == null ? new Long[0] : fotoIdList;
        final Wundgrund wundgrund = args == null ? null : (Wundgrund) args.getParcelable("ARG_WUNDGRUND");
        final Exsudat exsudat = args == null ? null : (Exsudat) args.getParcelable("ARG_EXSUDAT");
        final boolean wundgeruch = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_WUNDGERUCH")));
        final Wundrand wundrand = args == null ? null : (Wundrand) args.getParcelable("ARG_WUNDRAND");
        final Wundumgebung wundumgebung = args == null ? null : (Wundumgebung) args.getParcelable("ARG_WUNDUMGEBUNG");
        final boolean entzuendungszeichen = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_ENTZUENDUNGSZEICHEN")));
        final boolean wundnaherSchmerz = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_WUNDNAHER_SCHMERZ")));
        final boolean rezidiv = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_REZIDIV")));
        final boolean arztInformiert = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_ARZT_INFORMIERT")));
        final String wundnaherSchmerzText = args == null ? null : args.getString("ARG_WUNDNAHER_SCHMERZ_TEXT");
        final String wundversorgung = args == null ? null : args.getString("ARG_WUNDVERSORGUNG");
        final boolean unveraendert = Boolean.TRUE.equals(args == null ? null : Boolean.valueOf(args.getBoolean("ARG_UNVER\u00c4NDERT")));
        final ErweiterteWunddoku erweiterteWunddoku = new ErweiterteWunddoku(laengeWert, breiteWert, tiefeWert, wundgrund, exsudat, wundgeruch, wundrand, wundumgebung, entzuendungszeichen, wundnaherSchmerz, rezidiv, arztInformiert, wundnaherSchmerzText);
        // The current employee's id is recorded as the author of the entry.
        final String mid = core.getEmployee().getMid();
        final BackendId mitarbeiterId = new BackendId(mid);
        final WundverlaufEintrag neuerEintrag = WundverlaufEintrag.Companion.neuerEintrag(wundeId, wid, mitarbeiterId, bemerkung, erweiterteWunddoku, wundversorgung, unveraendert, fotoIds, new Katalogeintrag[0]);
        // As in the update path, the wound with its updated bis and known-since date is written
        // before the new entry is inserted.
        final Wunde wunde = args == null ? null : (Wunde) args.getParcelable("ARG_BESTEHENDE_WUNDE");
        if (wunde != null) {
            wunde.setBis(this.bis);
            wunde.setBekanntSeit(bekanntSeit);
            dao.insertWunde(wunde);
        }
        dao.insertWundverlaufEintrag(neuerEintrag);
    }
}
