/*
 * Shows the details of a newly recorded customer as a tab inside the host activity. onViewCreated
 * takes the tab strip header from the host, wraps and offsets the scroll content, then resolves
 * the host's current activity id and loads the matching customer record from the core's message
 * factory. updateFieldVisibility must run before fillCustomerFields, because filling only writes
 * into views that are already visible. getHeaderHeight later reads the shared header and the
 * scroll view to compute the layout offset.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.chatlist.adapter.KontaktAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.view.ObservableScrollView;
import de.norlania.lib.view.FullHeightListView;

import app.android.ViewUtilsKt;
import app.core.AppSettings;
import app.resources.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

public final class CustomerInfoFragment extends BildseiteKundeBaseFragment {

    /**
     * Created in onViewCreated only when an id is found, starting with an empty list, and filled
     * with contact persons in fillCustomerFields.
     */
    private @Nullable KontaktAdapter adapter;
    /**
     * Read once when the fragment is constructed and fixed for the instance. It is true when the
     * recordNewCustomer setting is on or the app is not in legacy mode. When false, every section
     * except the note is hidden.
     */
    private final boolean editable = Config.getBooleanWithDefault(AppSettings.recordNewCustomer)
            || !NorlaniaApp.isLegacyMode();

    public CustomerInfoFragment() {
        super(AppTask.BILDSEITE);
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Assigned in onViewCreated and stays null when the host is not a BildseiteActivity, so
     * getHeaderHeight may pass null on.
     */
    private LinearLayout header;

    @Override
    public String getTabTitle(Context ctx) {
        return ctx.getString(R.string.bildseite_neukundeninfo_tab_titel);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kundeninfo_anzeigen, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final var bildseiteActivity = getHostAs(BildseiteActivity.class);
        // Without the expected host, nothing further is set up and no customer data is shown.
        if (bildseiteActivity == null) return;
        header = bildseiteActivity.findViewById(R.id.tab_strip_holder);
        wrapChildrenInLayout(view.findViewById(ViewIds.scrollView), true);
        // Places the tab strip just below the desktop header, with the dimension resolved to
        // pixels.
        header.setY(getResources().getDimensionPixelSize(R.dimen.desktop_header_height));

        final var taetigkeitsId = findTaetigkeitsId();
        if (taetigkeitsId != null) {
            final var context = view.getContext();
            // A fresh adapter on each view creation keeps contact persons from being appended onto
            // those of an earlier view.
            adapter = new KontaktAdapter(context, new ArrayList<>(), false);
            NeuErfassterKunde kunde = null;
            // If the core is not ready or has no message factory, kunde stays null and the
            // inflated layout is left unchanged.
            final var core = NorlaniaApp.getCoreIfReady();
            if (core != null) {
                final var dao = core.getMessageFactory();
                if (dao != null) {
                    kunde = dao.findNeuErfassterKunde(taetigkeitsId);
                }
            }
            if (kunde != null) {
                // Visibility has to be set first: fillCustomerFields skips every hidden view, so
                // reversing the order would fill from the layout's default visibility.
                updateFieldVisibility(kunde);
                fillCustomerFields(kunde);
            }
        }
    }

    @Nullable
    private TaetigkeitsId findTaetigkeitsId() {
        final var source = getActivity();
        @Nullable BadgeTaetigkeitSource src = source instanceof BadgeTaetigkeitSource
                ? (BadgeTaetigkeitSource) source
                : null;
        if (src != null) {
            final var taetigkeit = src.getTaetigkeit();
            if (taetigkeit != null) {
                return taetigkeit.tid;
            }
        }

        return null;
    }

    /**
     * Relies on getView() being non-null, which holds because it is only called from
     * onViewCreated. First and last name are always written. The other text fields are written
     * only when updateFieldVisibility left them visible.
     */
    private void fillCustomerFields(NeuErfassterKunde kunde) {
        ((TextView) (getView().findViewById(ViewIds.vorname))).setText(kunde.getVorname());
        ((TextView) (getView().findViewById(ViewIds.name))).setText(kunde.getName());

        TextView geburtsdatum = getView().findViewById(ViewIds.geburtsdatum);
        if (geburtsdatum.getVisibility() == View.VISIBLE) {
            geburtsdatum.setText(kunde.getGeburtsdatum());
        }
        TextView pflegegrad = getView().findViewById(ViewIds.pflegegrad);
        if (pflegegrad.getVisibility() == View.VISIBLE) {
            final Number grad = kunde.getPflegegrad();
            if (grad != null) {
                // intValue truncates, so a stored 3.0 is shown as "3" and 2.7 as "2".
                final int zahl = grad.intValue();
                ((TextView) (getView().findViewById(ViewIds.pflegegrad))).setText(String.valueOf(zahl));
            }
        }
        TextView adresse = getView().findViewById(ViewIds.adresse);
        if (adresse.getVisibility() == View.VISIBLE) {
            adresse.setText(kunde.getAdresse());
        }
        TextView krankenkasse = getView().findViewById(ViewIds.krankenkasse);
        if (krankenkasse.getVisibility() == View.VISIBLE) {
            krankenkasse.setText(kunde.getKrankenkasse());
        }
        TextView versicherungsnummer = getView().findViewById(ViewIds.versicherungsnummer);
        if (versicherungsnummer.getVisibility() == View.VISIBLE) {
            versicherungsnummer.setText(kunde.getVersicherungsNummer());
        }
        // Both checkboxes are set whether or not they are visible, since a boolean has no empty
        // case to hide.
        CheckBox vollmacht = getView().findViewById(ViewIds.vollmacht);
        vollmacht.setChecked(kunde.getVollmacht());
        CheckBox patientenverfuegung = getView().findViewById(ViewIds.patientenverfuegung);
        patientenverfuegung.setChecked(kunde.getPatientenverfügung());
        TextView ablageort = getView().findViewById(ViewIds.ablageOrt);
        if (ablageort.getVisibility() == View.VISIBLE) {
            ablageort.setText(kunde.getAblageort());
        }

        TextView anmerkung = getView().findViewById(ViewIds.anmerkung);
        if (anmerkung.getVisibility() == View.VISIBLE) {
            anmerkung.setText(kunde.getAnmerkung());
        }

        final FullHeightListView list = getView().findViewById(ViewIds.kontaktpersonenListe);
        // The adapter is attached and filled only when the list is shown and at least one contact
        // person exists. With zero entries the list keeps no adapter.
        if (list.getVisibility() == View.VISIBLE && kunde.getAngehörige().length != 0) {
            list.setAdapter(adapter);
            // The field is copied to a local so that the null check and the use see the same
            // reference.
            final var adapter = this.adapter;
            if (adapter != null) {
                adapter.addAll(kotlin.collections.ArraysKt.asList(kunde.getAngehörige()));
            }
        }
    }

    /**
     * Each section is a value, label and divider group toggled together. A section is shown only
     * when editable is true and its value is present: a non-blank string, a non-null care grade or
     * a non-empty contacts array. For example, an address of "  " is blank and hides all three
     * views.
     */
    private void updateFieldVisibility(NeuErfassterKunde kunde) {
        for (View it : kotlin.collections.CollectionsKt.<View>listOf(
                getView().findViewById(ViewIds.geburtsdatum),
                getView().findViewById(ViewIds.geburtsdatumLabel),
                getView().findViewById(ViewIds.geburtsdatumDivider))) {
            ViewUtilsKt.setVisible(it, editable && !kotlin.text.StringsKt.isBlank(kunde.getGeburtsdatum()));
        }
        for (View it : kotlin.collections.CollectionsKt.<View>listOf(
                getView().findViewById(ViewIds.pflegegrad),
                getView().findViewById(ViewIds.pflegegradLabel),
                getView().findViewById(ViewIds.pflegegradDivider))) {
            ViewUtilsKt.setVisible(it, editable && kunde.getPflegegrad() != null);
        }
        for (View it : kotlin.collections.CollectionsKt.<View>listOf(
                getView().findViewById(ViewIds.adresse),
                getView().findViewById(ViewIds.adresseLabel),
                getView().findViewById(ViewIds.adresseDivider))) {
            ViewUtilsKt.setVisible(it, editable && !kotlin.text.StringsKt.isBlank(kunde.getAdresse()));
        }
        for (View it : kotlin.collections.CollectionsKt.<View>listOf(
                getView().findViewById(ViewIds.krankenkasse),
                getView().findViewById(ViewIds.krankenkasseLabel),
                getView().findViewById(ViewIds.krankenkasseDivider))) {
            ViewUtilsKt.setVisible(it, editable && !kotlin.text.StringsKt.isBlank(kunde.getKrankenkasse()));
        }
        for (View it : kotlin.collections.CollectionsKt.<View>listOf(
                getView().findViewById(ViewIds.versicherungsnummer),
                getView().findViewById(ViewIds.versicherungsnummerLabel),
                getView().findViewById(ViewIds.versicherungsnummerDivider))) {
            ViewUtilsKt.setVisible(it, editable && !kotlin.text.StringsKt.isBlank(kunde.getVersicherungsNummer()));
        }
        for (View it : kotlin.collections.CollectionsKt.<View>listOf(
                getView().findViewById(ViewIds.kontaktpersonenListe),
                getView().findViewById(ViewIds.kontaktpersonenLabel),
                getView().findViewById(ViewIds.kontaktpersonenDivider))) {
            ViewUtilsKt.setVisible(it, editable && kunde.getAngehörige().length != 0);
        }
        // The power of attorney and living will checkboxes depend on editable alone.
        for (View it : kotlin.collections.CollectionsKt.<View>listOf(
                getView().findViewById(ViewIds.vollmacht),
                getView().findViewById(ViewIds.vollmachtDivider),
                getView().findViewById(ViewIds.patientenverfuegung),
                getView().findViewById(ViewIds.patientenverfuegungDivider))) {
            ViewUtilsKt.setVisible(it, editable);
        }
        for (View it : kotlin.collections.CollectionsKt.<View>listOf(
                getView().findViewById(ViewIds.ablageOrt),
                getView().findViewById(ViewIds.ablageOrtLabel),
                getView().findViewById(ViewIds.ablageOrtDivider))) {
            ViewUtilsKt.setVisible(it, editable && !kotlin.text.StringsKt.isBlank(kunde.getAblageort()));
        }
        // The note is the one section that ignores editable and shows whenever its text is not
        // blank.
        for (TextView it : kotlin.collections.CollectionsKt.listOf(
                (TextView) getView().findViewById(ViewIds.anmerkung),
                (TextView) getView().findViewById(ViewIds.anmerkungLabel))) {
            ViewUtilsKt.setVisible(it, !kotlin.text.StringsKt.isBlank(kunde.getAnmerkung()));
        }
    }

    @NotNull
    @Override
    public String getScreenName() {
        return "BildseiteInhaltKundeninfoAnzeigenFragment";
    }

    @Override
    protected float getHeaderHeight() {
        // The view can be null before creation or after destruction, in which case a null scroll
        // view is passed on.
        final View root = getView();
        return computeLayoutOffset(
                (ObservableScrollView) (root == null ? null : root.findViewById(ViewIds.scrollView)), header);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
