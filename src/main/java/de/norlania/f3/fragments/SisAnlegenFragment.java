/*
 * A wizard step that either creates a new structured information collection for a customer or
 * updates the title of an existing one. onViewStateRestored loads the customer's collections,
 * splits them into four lists (open or archived, day-care or outpatient), fills the form from the
 * fields and wires up the listeners. The four lists are captured by the checkbox and continue
 * listeners. The listeners write the fields titel, notiz, abgeschlossen, uebernehmen and
 * tagespflege, and the save methods read them. The continue handler is attached only after the
 * overlay host reports it is initialized. It saves, then calls applyDialogArgs(null).
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.android.ViewUtilsKt;
import app.core.AppSettings;
import app.core.SessionService;
import app.resources.ViewIds;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.KundenId;
import de.norlania.f3.models.cupboard.RisikoMatrix;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.view.MultiStepDialogFragmentRootScrollView;
import de.norlania.f3.view.SoftKeyboardOverlayHost;
import de.norlania.lib.view.FormEditText;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SisAnlegenFragment extends WizardStepFragment {
    public static final Factory factory = new Factory(null);
    /**
     * Set by the archive checkbox. When it is true, saveAbgeschlossen flags each open collection
     * of the chosen type as closed and inserts it again. It also enables the data-takeover
     * checkbox.
     */
    private boolean abgeschlossen;
    /**
     * Whether to copy data from an earlier collection. Both takeover checkboxes write it, and
     * switching the day-care box resets it to false.
     */
    private boolean uebernehmen;
    /**
     * Selects which pair of lists (day-care or outpatient) updateCheckboxes shows and
     * handleContinue saves. It changes only through the day-care checkbox, so it stays false
     * unless that box is shown.
     */
    private boolean tagespflege;
    /**
     * Holds the trimmed title. A blank value keeps the continue button disabled.
     */
    private String titel = "";
    private String notiz = "";

    public SisAnlegenFragment() {
        super(Integer.valueOf(de.norlania.f3.de.full.R.string.sis_anlegen_fragment_titel));
    }

    /**
     * Resets only the fields. The view, the checkboxes and the installed listeners are left as
     * they are.
     */
    @Override
    public void resetState() {
        titel = "";
        notiz = "";
        abgeschlossen = false;
        uebernehmen = false;
        tagespflege = false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(de.norlania.f3.de.full.R.layout.fragment_sis_anlegen, viewGroup, false);
        ((SoftKeyboardOverlayHost) view.findViewById(ViewIds.softKeyboardOverlayHost)).setDialog(getDialog());
        return view;
    }

    /**
     * Runs on every restore, so all listeners are installed again each time. The setText and
     * setChecked calls below override whatever the super call restored, using the current field
     * values.
     */
    @Override
    public void onViewStateRestored(Bundle bundle) {
        KundenId kundenId;
        StrukturierteInformationsSammlung sis;
        Iterable iterable;
        SessionService ready;
        CupboardDao messageFactory;
        super.onViewStateRestored(bundle);
        Bundle arguments = getArguments();
        if (arguments == null) {
            kundenId = null;
        } else {
            kundenId = (KundenId) arguments.getParcelable("KEY_KUNDENID");
        }
        // Any missing link yields an empty list: no customer id, core not ready, or no DAO.
        // Example: createForSis stores no KEY_KUNDENID, so all four lists below end up empty.
        if (kundenId == null || (ready = NorlaniaApp.getCoreIfReady()) == null || (messageFactory = ready.getMessageFactory()) == null) {
            iterable = null;
        } else {
            iterable = messageFactory.listSammlungenByKunde(kundenId);
        }
        if (iterable == null) {
            iterable = CollectionsKt.emptyList();
        }
        // Four passes split the same iterable by the two flags. Each combination of abgeschlossen
        // and tagespflege matches exactly one pass, so every collection lands in exactly one list.
        ArrayList archivierteTagespflegeSammlungen = new ArrayList();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            StrukturierteInformationsSammlung sammlung = (StrukturierteInformationsSammlung) next;
            if (sammlung.getAbgeschlossen() && sammlung.getTagespflege()) {
                archivierteTagespflegeSammlungen.add(next);
            }
        }
        ArrayList offeneAmbulanteSammlungen = new ArrayList();
        for (Object next : iterable) {
            StrukturierteInformationsSammlung sammlung = (StrukturierteInformationsSammlung) next;
            if (!sammlung.getAbgeschlossen() && !sammlung.getTagespflege()) {
                offeneAmbulanteSammlungen.add(next);
            }
        }
        ArrayList offeneTagespflegeSammlungen = new ArrayList();
        for (Object next : iterable) {
            StrukturierteInformationsSammlung sammlung = (StrukturierteInformationsSammlung) next;
            if (!sammlung.getAbgeschlossen() && sammlung.getTagespflege()) {
                offeneTagespflegeSammlungen.add(next);
            }
        }
        ArrayList archivierteAmbulanteSammlungen = new ArrayList();
        for (Object next : iterable) {
            StrukturierteInformationsSammlung sammlung = (StrukturierteInformationsSammlung) next;
            if (sammlung.getAbgeschlossen() && !sammlung.getTagespflege()) {
                archivierteAmbulanteSammlungen.add(next);
            }
        }
        Bundle arguments2 = getArguments();
        if (arguments2 == null) {
            sis = null;
        } else {
            sis = (StrukturierteInformationsSammlung) arguments2.getParcelable("KEY_SIS");
        }
        // When KEY_SIS is present (createForSis), titel starts as that collection's title.
        // Otherwise it starts empty.
        String sisTitel = sis == null ? null : sis.getTitel();
        if (sisTitel == null) {
            sisTitel = "";
        }
        this.titel = sisTitel;
        View root = getView();
        // The note field is shown only when creating. When editing, saveSammlung stores only the
        // title, so notiz is not used.
        ViewUtilsKt.setVisible(root == null ? null : root.findViewById(ViewIds.notizEditText), sis == null);
        root = getView();
        ((FormEditText) (root == null ? null : root.findViewById(ViewIds.titelEditText))).setText(this.titel);
        root = getView();
        ((FormEditText) (root == null ? null : root.findViewById(ViewIds.notizEditText))).setText(this.notiz);
        root = getView();
        ((CheckBox) (root == null ? null : root.findViewById(ViewIds.laufendeSisArchivierenCheckbox))).setChecked(this.abgeschlossen);
        root = getView();
        ((CheckBox) (root == null ? null : root.findViewById(ViewIds.datenÜbernehmenCheckbox))).setEnabled(this.abgeschlossen);
        root = getView();
        ((CheckBox) (root == null ? null : root.findViewById(ViewIds.datenÜbernehmenCheckbox))).setChecked(this.abgeschlossen && this.uebernehmen);
        // A title of only spaces counts as blank, so continue starts disabled, for example on a
        // fresh create step.
        setContinueButtonEnabled(!StringsKt.isBlank(this.titel));
        root = getView();
        ((FormEditText) (root == null ? null : root.findViewById(ViewIds.titelEditText))).setOnTextChangedListener(new TitelTextListener());
        root = getView();
        ((FormEditText) (root == null ? null : root.findViewById(ViewIds.notizEditText))).setOnTextChangedListener(new NotizTextListener());
        // Sets the option checkboxes for the current tagespflege value before the day-care toggle
        // is wired, so the first layout uses the outpatient lists unless tagespflege was already
        // true.
        updateCheckboxes(offeneTagespflegeSammlungen, offeneAmbulanteSammlungen, archivierteAmbulanteSammlungen, archivierteTagespflegeSammlungen, sis);
        // The day-care toggle is made visible and wired only when the dayCare setting is on and a
        // new collection is being created. When editing, sis is non-null, so it is skipped.
        if (NorlaniaApp.getInstance().getConfig().isSettingEnabled(AppSettings.dayCare) && sis == null) {
            root = getView();
            ViewUtilsKt.setVisible(root == null ? null : root.findViewById(ViewIds.tagespflegeCheckbox), true);
            root = getView();
            ((CheckBox) (root == null ? null : root.findViewById(ViewIds.tagespflegeCheckbox))).setOnCheckedChangeListener(new StrukturierteCheckListener(this, offeneTagespflegeSammlungen, offeneAmbulanteSammlungen, archivierteAmbulanteSammlungen, archivierteTagespflegeSammlungen, sis));
        }
        root = getView();
        SoftKeyboardOverlayHost softKeyboardOverlayHost = (SoftKeyboardOverlayHost) (root == null ? null : root.findViewById(ViewIds.softKeyboardOverlayHost));
        root = getView();
        View scrollArea = root == null ? null : root.findViewById(ViewIds.scrollView);
        MultiStepDialogFragmentRootScrollView scrollView = (MultiStepDialogFragmentRootScrollView) scrollArea;
        // Registers both text fields with the overlay host together with the scroll view: title at
        // index 0, note at index 1.
        FormEditText[] inputs = new FormEditText[2];
        root = getView();
        View titelView = root == null ? null : root.findViewById(ViewIds.titelEditText);
        inputs[0] = (FormEditText) titelView;
        root = getView();
        View notizView = root == null ? null : root.findViewById(ViewIds.notizEditText);
        inputs[1] = (FormEditText) notizView;
        softKeyboardOverlayHost.registerInputs(scrollView, inputs);
        root = getView();
        ((SoftKeyboardOverlayHost) (root != null ? root.findViewById(ViewIds.softKeyboardOverlayHost) : null)).setOverlayInitializedCallback(new ContinueClickListener(sis, this, offeneTagespflegeSammlungen, archivierteTagespflegeSammlungen, offeneAmbulanteSammlungen, archivierteAmbulanteSammlungen));
    }

    /**
     * Its constructor order is sis, fragment, open day-care, archived day-care, open outpatient,
     * archived outpatient. This differs from StrukturierteCheckListener, so match by name when
     * constructing it.
     */
    private static final class ContinueClickListener extends Lambda<Unit> implements Function0<Unit> {
        private final List abgeschlosseneAmbulanteSammlungen;
        private final List archivierteTagespflegeSammlungen;
        private final List offeneAmbulanteSammlungen;
        private final List offeneTagespflegeSammlungen;
        private final StrukturierteInformationsSammlung sis;
        private final SisAnlegenFragment fragment;

        ContinueClickListener(StrukturierteInformationsSammlung sis, SisAnlegenFragment fragment, List offeneTagespflegeSammlungen, List archivierteTagespflegeSammlungen, List offeneAmbulanteSammlungen, List abgeschlosseneAmbulanteSammlungen) {
            super(0);
            this.sis = sis;
            this.fragment = fragment;
            this.offeneTagespflegeSammlungen = offeneTagespflegeSammlungen;
            this.archivierteTagespflegeSammlungen = archivierteTagespflegeSammlungen;
            this.offeneAmbulanteSammlungen = offeneAmbulanteSammlungen;
            this.abgeschlosseneAmbulanteSammlungen = abgeschlosseneAmbulanteSammlungen;
        }

        @Override
        public Unit invoke() {
            onOverlayInitialized();
            return Unit.INSTANCE;
        }

        /**
         * In edit mode (sis set), only the existing collection is updated. Otherwise the open and
         * archived lists matching tagespflege are saved; for example, tagespflege true uses the
         * two day-care lists. applyDialogArgs(null) runs after every path.
         */
        private static final void handleContinue(StrukturierteInformationsSammlung sis, SisAnlegenFragment fragment, List offeneTagespflegeSammlungen, List archivierteTagespflegeSammlungen, List offeneAmbulanteSammlungen, List archivierteAmbulanteSammlungen, View view) {
            if (sis != null) {
                fragment.saveSammlung(sis);
            } else if (fragment.tagespflege) {
                fragment.saveOpenSammlungen(offeneTagespflegeSammlungen, archivierteTagespflegeSammlungen);
            } else {
                fragment.saveOpenSammlungen(offeneAmbulanteSammlungen, archivierteAmbulanteSammlungen);
            }
            fragment.applyDialogArgs(null);
        }

        /**
         * Copies the captured values into locals so the click listener can hand them to
         * handleContinue.
         */
        public final void onOverlayInitialized() {
            View root = this.fragment.getView();
            View hostView = root == null ? null : root.findViewById(ViewIds.softKeyboardOverlayHost);
            final StrukturierteInformationsSammlung sammlung = this.sis;
            final SisAnlegenFragment sisAnlegenFragment = this.fragment;
            final List offeneTagespflege = this.offeneTagespflegeSammlungen;
            final List archivierteTagespflege = this.archivierteTagespflegeSammlungen;
            final List offeneAmbulante = this.offeneAmbulanteSammlungen;
            final List abgeschlosseneAmbulante = this.abgeschlosseneAmbulanteSammlungen;
            ((SoftKeyboardOverlayHost) hostView).setContinueButtonClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    handleContinue(sammlung, sisAnlegenFragment, offeneTagespflege, archivierteTagespflege, offeneAmbulante, abgeschlosseneAmbulante, view);
                }
            });
            View root2 = this.fragment.getView();
            ((SoftKeyboardOverlayHost) (root2 != null ? root2.findViewById(ViewIds.softKeyboardOverlayHost) : null)).refreshContinueButton(!StringsKt.isBlank(this.fragment.titel));
        }
    }

    private final class TitelTextListener extends Lambda<Unit> implements Function1<String, Unit> {
        TitelTextListener() {
            super(1);
        }

        @Override
        public Unit invoke(String text) {
            onTitelChanged(text);
            return Unit.INSTANCE;
        }

        public void onTitelChanged(String text) {
            // Trims on every edit, so "  Titel  " is stored as "Titel". The button state follows
            // each change.
            titel = StringsKt.trim((CharSequence) text).toString();
            setContinueButtonEnabled(!StringsKt.isBlank(titel));
        }
    }

    private final class NotizTextListener extends Lambda<Unit> implements Function1<String, Unit> {
        NotizTextListener() {
            super(1);
        }

        @Override
        public Unit invoke(String text) {
            onNotizChanged(text);
            return Unit.INSTANCE;
        }

        public void onNotizChanged(String text) {
            // Trimmed like the title, but the note never affects the continue button.
            notiz = StringsKt.trim((CharSequence) text).toString();
        }
    }

    /**
     * Switching the care type unchecks both takeover boxes and clears uebernehmen, then recomputes
     * which option boxes are visible for the new type. The archive checkbox and abgeschlossen keep
     * their values.
     */
    private static final class StrukturierteCheckListener implements CompoundButton.OnCheckedChangeListener {
        private final List abgeschlosseneAmbulanteSammlungen;
        private final List archivierteTagespflegeSammlungen;
        private final List offeneAmbulanteSammlungen;
        private final List offeneTagespflegeSammlungen;
        private final StrukturierteInformationsSammlung sis;
        private final SisAnlegenFragment fragment;

        StrukturierteCheckListener(SisAnlegenFragment fragment, List offeneTagespflegeSammlungen, List offeneAmbulanteSammlungen, List abgeschlosseneAmbulanteSammlungen, List archivierteTagespflegeSammlungen, StrukturierteInformationsSammlung sis) {
            this.fragment = fragment;
            this.offeneTagespflegeSammlungen = offeneTagespflegeSammlungen;
            this.offeneAmbulanteSammlungen = offeneAmbulanteSammlungen;
            this.abgeschlosseneAmbulanteSammlungen = abgeschlosseneAmbulanteSammlungen;
            this.archivierteTagespflegeSammlungen = archivierteTagespflegeSammlungen;
            this.sis = sis;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            SisAnlegenFragment sisAnlegenFragment = this.fragment;
            sisAnlegenFragment.tagespflege = checked;
            View root = sisAnlegenFragment.getView();
            ((CheckBox) (root == null ? null : root.findViewById(ViewIds.datenÜbernehmenCheckbox))).setChecked(false);
            ((CheckBox) (root == null ? null : root.findViewById(ViewIds.archivierteSammlungÜbernehmenCheckbox))).setChecked(false);
            sisAnlegenFragment.uebernehmen = false;
            // Passes the lists in the parameter order updateCheckboxes expects, which differs from
            // this class's constructor order.
            sisAnlegenFragment.updateCheckboxes(this.offeneTagespflegeSammlungen, this.offeneAmbulanteSammlungen, this.abgeschlosseneAmbulanteSammlungen, this.archivierteTagespflegeSammlungen, this.sis);
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Create mode: only KEY_KUNDENID is set, so onViewStateRestored sees sis as null and loads
         * this customer's collections.
         */
        public final SisAnlegenFragment createForKunde(KundenId kundenId) {
            SisAnlegenFragment sisAnlegenFragment = new SisAnlegenFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_KUNDENID", kundenId);
            sisAnlegenFragment.setArguments(bundle);
            return sisAnlegenFragment;
        }

        /**
         * Edit mode: KEY_SIS is set and no customer id is stored, so the lists are empty and all
         * option boxes are hidden. A step title string is also stored under KEY_STEP_TITLE.
         */
        public final SisAnlegenFragment createForSis(StrukturierteInformationsSammlung sis) {
            SisAnlegenFragment sisAnlegenFragment = new SisAnlegenFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_SIS", sis);
            bundle.putString("KEY_STEP_TITLE", NorlaniaApp.getInstance().getApplicationContext().getString(de.norlania.f3.de.full.R.string.sis_details_fragment_titel_bezeichnung_label));
            sisAnlegenFragment.setArguments(bundle);
            return sisAnlegenFragment;
        }
    }

    /**
     * Does nothing when there is no view or no overlay host.
     */
    private final void setContinueButtonEnabled(boolean enabled) {
        SoftKeyboardOverlayHost softKeyboardOverlayHost;
        View root = getView();
        if (root == null) {
            softKeyboardOverlayHost = null;
        } else {
            softKeyboardOverlayHost = (SoftKeyboardOverlayHost) root.findViewById(ViewIds.softKeyboardOverlayHost);
        }
        if (softKeyboardOverlayHost != null) {
            softKeyboardOverlayHost.setContinueButtonEnabled(enabled);
        }
    }

    private final void updateCheckboxes(final List<StrukturierteInformationsSammlung> offeneTagespflegeSammlungen, final List<StrukturierteInformationsSammlung> offeneAmbulanteSammlungen, final List<StrukturierteInformationsSammlung> archivierteAmbulanteSammlungen, final List<StrukturierteInformationsSammlung> archivierteTagespflegeSammlungen, StrukturierteInformationsSammlung sis) {
        // Whether open collections of the selected care type exist
        boolean offeneVorhanden = (!offeneTagespflegeSammlungen.isEmpty() && this.tagespflege) || (!offeneAmbulanteSammlungen.isEmpty() && !this.tagespflege);
        View root;
        // There are three layouts. Editing hides all three option boxes. Open collections of the
        // selected type offer archiving them. Otherwise, taking over from an archived collection
        // is offered if one of that type exists. Each call installs new listeners, replacing those
        // set earlier.
        if (sis == null) {
            if (offeneVorhanden) {
                root = getView();
                ViewUtilsKt.setVisible(root == null ? null : root.findViewById(ViewIds.archivierteSammlungÜbernehmenCheckbox), false);
                root = getView();
                ViewUtilsKt.setVisible(root == null ? null : root.findViewById(ViewIds.laufendeSisArchivierenCheckbox), true);
                root = getView();
                // Takeover from an open collection is shown only when exactly one is open. For
                // example, two open outpatient collections hide it. saveOpenSammlungen uses the
                // same size-one test.
                ViewUtilsKt.setVisible(root == null ? null : root.findViewById(ViewIds.datenÜbernehmenCheckbox), (offeneTagespflegeSammlungen.size() == 1 && this.tagespflege) || (offeneAmbulanteSammlungen.size() == 1 && !this.tagespflege));
                root = getView();
                ((CheckBox) (root == null ? null : root.findViewById(ViewIds.laufendeSisArchivierenCheckbox))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        onLaufendeArchivierenChecked(SisAnlegenFragment.this, compoundButton, checked);
                    }
                });
                root = getView();
                ((CheckBox) (root == null ? null : root.findViewById(ViewIds.datenÜbernehmenCheckbox))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        onUebernehmenChecked(SisAnlegenFragment.this, compoundButton, checked);
                    }
                });
            } else {
                root = getView();
                ViewUtilsKt.setVisible(root == null ? null : root.findViewById(ViewIds.laufendeSisArchivierenCheckbox), false);
                root = getView();
                ViewUtilsKt.setVisible(root == null ? null : root.findViewById(ViewIds.datenÜbernehmenCheckbox), false);
                root = getView();
                // Both takeover boxes write uebernehmen. Only one of them is visible in a given
                // layout.
                ViewUtilsKt.setVisible(root == null ? null : root.findViewById(ViewIds.archivierteSammlungÜbernehmenCheckbox), (!archivierteAmbulanteSammlungen.isEmpty() && !this.tagespflege) || (!archivierteTagespflegeSammlungen.isEmpty() && this.tagespflege));
                root = getView();
                ((CheckBox) (root == null ? null : root.findViewById(ViewIds.archivierteSammlungÜbernehmenCheckbox))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        onUebernehmenChecked(SisAnlegenFragment.this, compoundButton, checked);
                    }
                });
            }
        } else {
            root = getView();
            View archivierteUebernehmenView = root == null ? null : root.findViewById(ViewIds.archivierteSammlungÜbernehmenCheckbox);
            root = getView();
            View laufendeArchivierenView = root == null ? null : root.findViewById(ViewIds.laufendeSisArchivierenCheckbox);
            root = getView();
            View datenUebernehmenView = root == null ? null : root.findViewById(ViewIds.datenÜbernehmenCheckbox);
            Iterator<View> it = CollectionsKt.listOf(archivierteUebernehmenView, laufendeArchivierenView, datenUebernehmenView).iterator();
            while (it.hasNext()) {
                ViewUtilsKt.setVisible(it.next(), false);
            }
        }
    }

    /**
     * Takeover depends on archiving. Unticking archive disables the takeover box and unchecks it.
     * If the box was checked, its listener then clears uebernehmen.
     */
    private static final void onLaufendeArchivierenChecked(SisAnlegenFragment sisAnlegenFragment, CompoundButton compoundButton, boolean checked) {
        View view;
        sisAnlegenFragment.abgeschlossen = checked;
        View root = sisAnlegenFragment.getView();
        if (root == null) {
            view = null;
        } else {
            view = root.findViewById(ViewIds.datenÜbernehmenCheckbox);
        }
        ((CheckBox) view).setEnabled(sisAnlegenFragment.abgeschlossen);
        if (!sisAnlegenFragment.abgeschlossen) {
            View root2 = sisAnlegenFragment.getView();
            ((CheckBox) (root2 == null ? null : root2.findViewById(ViewIds.datenÜbernehmenCheckbox))).setChecked(false);
        }
    }

    /**
     * Does the same as StrukturierteCheckListener but leaves the takeover boxes and uebernehmen
     * unchanged.
     */
    static final void onTagespflegeCheckedChanged(SisAnlegenFragment sisAnlegenFragment, List offeneTagespflegeSammlungen, List offeneAmbulanteSammlungen, List archivierteAmbulanteSammlungen, List archivierteTagespflegeSammlungen, StrukturierteInformationsSammlung sis, CompoundButton compoundButton, boolean checked) {
        sisAnlegenFragment.tagespflege = checked;
        sisAnlegenFragment.updateCheckboxes(offeneTagespflegeSammlungen, offeneAmbulanteSammlungen, archivierteAmbulanteSammlungen, archivierteTagespflegeSammlungen, sis);
    }

    private static final void onUebernehmenChecked(SisAnlegenFragment sisAnlegenFragment, CompoundButton compoundButton, boolean checked) {
        sisAnlegenFragment.uebernehmen = checked;
    }

    /**
     * Acts only when archiving was ticked. Readiness of the core is checked for each item, and an
     * item is skipped if the core is not ready at that moment.
     */
    private final void saveAbgeschlossen(List<StrukturierteInformationsSammlung> sammlungen) {
        if (this.abgeschlossen && sammlungen != null) {
            for (StrukturierteInformationsSammlung sammlung : sammlungen) {
                SessionService ready = NorlaniaApp.getCoreIfReady();
                if (ready != null) {
                    sammlung.setAbgeschlossen(this.abgeschlossen);
                    ready.getMessageFactory().insertSammlung(sammlung);
                }
            }
        }
    }

    /**
     * Needs KEY_KUNDENID. Without it, or without a ready core and DAO, nothing is saved and no
     * error is raised.
     */
    private final void saveNeueSammlung() {
        CupboardDao messageFactory;
        KundenId kundenId;
        Bundle arguments = getArguments();
        if (arguments != null && (kundenId = (KundenId) arguments.getParcelable("KEY_KUNDENID")) != null) {
            SessionService ready = NorlaniaApp.getCoreIfReady();
            if (!(ready == null || (messageFactory = ready.getMessageFactory()) == null)) {
                messageFactory.insertSammlung(StrukturierteInformationsSammlung.Companion.neueSammlung(kundenId, this.titel, this.notiz, this.tagespflege));
            }
        }
    }

    /**
     * Edit path: only the title and the last editor (the employee's mid wrapped in BackendId) are
     * set before the collection is inserted again. notiz is not applied.
     */
    private final void saveSammlung(StrukturierteInformationsSammlung sammlung) {
        SessionService ready = NorlaniaApp.getCoreIfReady();
        if (ready != null) {
            sammlung.setTitel(this.titel);
            String mid = ready.getEmployee().getMid();
            sammlung.setLetzterBearbeiterMid(new BackendId(mid));
            ready.getMessageFactory().insertSammlung(sammlung);
        }
    }

    /**
     * Archives the given open collections if requested, then creates a new collection.
     * Data is taken over from the single open collection or, failing that,
     * from the most recently changed archived one.
     */
    private final void saveOpenSammlungen(List<StrukturierteInformationsSammlung> offene, List<StrukturierteInformationsSammlung> archivierte) {
        // Archiving runs first, so the open collections are already stored as closed before the
        // new one is inserted. offene itself is still used below as the copy source.
        saveAbgeschlossen(offene);
        // Worked cases. Takeover with 1 open copies from that collection. Takeover with 0 open and
        // 3 archived copies from the newest archived one. No takeover, or 2 open, creates a new
        // collection without copied data.
        if (!this.uebernehmen || offene.size() != 1) {
            if (!this.uebernehmen || archivierte.isEmpty() || !offene.isEmpty()) {
                saveNeueSammlung();
                return;
            }
            // offene is reused to hold the archived list sorted newest first, so get(0) below
            // takes the most recent change.
            offene = CollectionsKt.sortedWith(archivierte, new LastChangedComparator<>());
        }
        saveFromPrevious(offene.get(0));
    }

    /**
     * Builds a new collection with the current title and note and a new RisikoMatrix. The section
     * contents are copied from vorlage. The last argument is vorlage's day-care flag rather than
     * the tagespflege field. Like saveNeueSammlung, it needs KEY_KUNDENID and a ready core.
     */
    private final void saveFromPrevious(StrukturierteInformationsSammlung vorlage) {
        KundenId kundenId;
        CupboardDao messageFactory;
        String neuerTitel = this.titel;
        String neueNotiz = this.notiz;
        Bundle arguments = getArguments();
        if (arguments != null && (kundenId = (KundenId) arguments.getParcelable("KEY_KUNDENID")) != null) {
            SessionService ready = NorlaniaApp.getCoreIfReady();
            if (!(ready == null || (messageFactory = ready.getMessageFactory()) == null)) {
                messageFactory.insertSammlung(StrukturierteInformationsSammlung.Companion.sammlungÜbernehmen(kundenId, neuerTitel, neueNotiz,
                        new RisikoMatrix(),
                        vorlage.getEigenwahrnehmung(), vorlage.getKognitivKommunikativ(),
                        vorlage.getMobilität(), vorlage.getKrankheitsbezogenes(),
                        vorlage.getSelbstversorgung(), vorlage.getSozialleben(),
                        vorlage.getHaushaltsführung(), vorlage.getTagespflege()));
            }
        }
    }
}
