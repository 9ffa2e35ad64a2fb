/*
 * A Tätigkeit-ending page that hides the visit times and shows, for each Unterbrechung, the Kunde
 * name followed by its erbrachte Leistungen. bindTaetigkeit hides the time containers,
 * bindLeistungen shows an unchecked checkbox for an extra note, and bindAbschluss builds (text,
 * view type) pairs rendered by ItemPreviewAdapter. isDauerAktiv depends on the time since the last
 * Buchung.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.views.LeistungenHelper;
import de.norlania.lib.view.FullHeightListView;

import app.android.ViewUtilsKt;
import app.core.SessionService;
import app.util.DateFormatter;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Page for ending a Tätigkeit that lists the Kunden of its Unterbrechungen
 * together with their erbrachte Leistungen.
 */
public final class TaetigkeitBeendenFragment extends AbstractTaetigkeitBeendenFragment {

    public static final Companion Companion = new Companion();


    /* ---------------------------------------------------------------*
     * view handling
     * ---------------------------------------------------------------*/

    @Override public boolean isDauerAktiv() {
        // True when DateFormatter.elapsedSince reports at least 1 since getLetzteBuchung. Without
        // a ready core, settings or Buchung, the elapsed value counts as 0, so the result is
        // false.
        SessionService core = NorlaniaApp.getCoreIfReady();
        Number vergangene = null;
        if (core != null) {
            Zustand settings = core.getSettings();
            if (settings != null) {
                vergangene = settings.getLetzteBuchung();
            }
        }
        return (vergangene == null ? 0L : DateFormatter.elapsedSince(vergangene.longValue())) >= 1L;
    }

    @Override
    protected void bindLeistungen(Taetigkeit tätigkeit, Leistungen erbrachteLeistungen, Leistungen entfernteLeistungen, Leistungen undokumentierteLeistungen) {
        // show the checkbox for an additional note
        CheckBox checkbox_indokumentiert = getView().findViewById(R.id.begründungNötigCheckbox);
        ViewUtilsKt.setVisible(checkbox_indokumentiert, true);
        // The checkbox is reset to unchecked on every bind.
        checkbox_indokumentiert.setChecked(false);
        checkbox_indokumentiert.setText(R.string.tätigkeit_beenden_zusätzlichen_hinweis_eingeben);
    }

    @Override public void bindTaetigkeit(Taetigkeit tätigkeit) {
        ViewUtilsKt.setVisible(getView().findViewById(R.id.titelBesuchszeitSeparator), false);

        // hide times
        ViewUtilsKt.setVisible(getView().findViewById(R.id.istContainer), false);
        ViewUtilsKt.setVisible(getView().findViewById(R.id.sollContainer), false);
        ViewUtilsKt.setVisible(getView().findViewById(R.id.besuchszeitLeistungenSeparator), false);
    }

    @Override public void bindAbschluss(Taetigkeit tätigkeit) {
        ((TextView) getView().findViewById(R.id.name)).setText(getString(R.string.zeit_fuer_kunden_desktop_titel));

        SessionService core = NorlaniaApp.getCoreIfReady();
        // Without a ready core, only the title is set and the hinweise list is left unchanged.
        if(core == null) return;
        CupboardDao storage = core.getMessageFactory();

        final ArrayList<Pair<String,Integer>> items = new ArrayList<>();

        for(Unterbrechung unterbrechung : storage.listUnterbrechungen(tätigkeit.tid)){
            // An unknown kid shows the placeholder text for an unknown new Kunde instead of a
            // name.
            Kunde kunde = core.findCustomer(unterbrechung.kid());
            String kundename = kunde == null ?
                    getString(R.string.allgemein_neukunde_unbekannt) :
                    TaetigkeitHelper.bezeichnerKundeLang(kunde);
            // view type 0: Unterbrechung
            items.add(new Pair<>(kundename, 0));

            // Add erbrachte Leistungen, view type 1
            final NorlaniaListeEintrag[] eintraege = storage.listNorlaniaListeEintraege(unterbrechung.tätigkeit().tid);
            // A new Leistungen instance is passed as the fallback value.
            Leistungen erbrachteLeistungenUnterbrechung = LeistungenHelper.fromEintraegeOrDefaultAlt(eintraege, new Leistungen());
            for(Leistung leistung : LeistungenHelper.mergeLeistungen(erbrachteLeistungenUnterbrechung)) {
                items.add(new Pair<>(leistung.getNameMitAnzahl(), 1));
            }
        }

        // With no Unterbrechungen, items stays empty and the whole hints container is hidden.
        if (items.isEmpty()) {
            ViewUtilsKt.setVisible(getView().findViewById(R.id.hinweiseContainer), false);
        } else {
            Context context = getContext();
            if (context != null) {
                FullHeightListView list = (getView().findViewById(R.id.hinweise_list));
                // The layout id given here reaches ArrayAdapter, but getView inflates its own
                // layout for each type.
                list.setAdapter(new ItemPreviewAdapter(
                        context,
                        R.layout.list_item_taetigkeit_vorschau_eintrag,
                        items
                ));
            }
        }
    }

    @Override public String getScreenName() {
        return "BildseiteInhaltSocisTaetigkeitBeendenFragment";
    }

    /**
     * Shows the Unterbrechungen (view type 0) and their Leistungen (view type 1).
     */
    private final static class ItemPreviewAdapter extends ArrayAdapter<Pair<String,Integer>> {

        public ItemPreviewAdapter(Context context, int rsrcId, List<Pair<String,Integer>> items) {
            super(   context, rsrcId, items);
        }

        @Override
        public int getViewTypeCount() {
            // Two types, 0 and 1, so ListView recycles a row view only for rows of the same type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Pair<String,Integer> item = getItem(position);
            // A missing pair or a null type counts as type 0, an Unterbrechung row.
            int item_type = 0;
            if (item != null) {
                Integer type = item.getSecond();
                if (type != null) {
                    item_type = type;
                }
            }
            return item_type;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final int viewType = getItemViewType(position);

            // A recycled view already matches this type and is reused without inflating.
            if (view == null) {
                final LayoutInflater inflater;
                final int resId;

                switch (viewType) {
                    case 0:
                        inflater = LayoutInflater.from(getContext());
                        resId = R.layout.list_item_taetigkeit_vorschau_eintrag_gk_klient;
                        break;

                    case 1:
                        inflater = LayoutInflater.from(getContext());
                        resId = R.layout.list_item_taetigkeit_vorschau_eintrag_erledigt;
                        break;

                    default:
                        // Any second value other than 0 or 1 fails here when a new row is created.
                        throw new IllegalArgumentException("ViewType must be UNTERBRECHUNG or LEISTUNG");
                }

                view = inflater.inflate(resId, parent, false);
            }

            // A null pair or name shows an empty label.
            Pair<String,Integer> item = getItem(position);
            String item_name = item == null ? null : item.getFirst();
            ((TextView) view.findViewById(R.id.leistungsbezeichnung)).setText(item_name == null ? "" : item_name);

            return view;
        }
    }

    public static final class Companion {
        /**
         * Has no members besides its private constructor.
         */
        private Companion() {}
    }
}
