/*
 * Static helpers that read a Taetigkeit's customer approval entries, the Leistungen built from its
 * list entries, their comments and catalog descriptions. findBewilligung resolves a customer id to
 * a Bewilligung and is reused by the single-customer variant and by describeLeistung.
 * getLeistungen feeds filterUncommented. Database access goes through the CupboardDao of
 * NorlaniaApp's ready core.
 */
package app.helpers;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;
import de.norlania.f3.fragments.factisliste.TimedElement;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;

import app.core.SessionService;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Helpers on Taetigkeit for Bewilligungen, Leistungen and MassnahmenZiele. Every database lookup
 * gives null or an empty result while NorlaniaApp has no ready core.
 */
public final class TaetigkeitKt {
    /**
     * Takes the first approval entry whose kid equals the given one, then only the kbid of that
     * entry's first MassnahmeZiel, and looks up the Bewilligung by that backend id. A missing
     * entry, a null or empty ziel array, or a first ziel without a kbid all lead to null.
     */
    public static final @Nullable Bewilligung findBewilligung(Taetigkeit taetigkeit, BackendId kid) {
        TerminKundenBewilligung[] kundenBewilligungen = taetigkeit.kundenBewilligungen;
        TerminKundenBewilligung tkb = null;
        int i = 0;
        int n = kundenBewilligungen.length;
        while (i < n) {
            TerminKundenBewilligung it = kundenBewilligungen[i];
            i++;
            if (Intrinsics.areEqual(it.getKid(), kid)) {
                tkb = it;
                break;
            }
        }
        BackendId kbid = null;
        MassnahmeZiel[] massnahmenZiele = tkb == null ? null : tkb.getMassnahmenZiele();
        if (massnahmenZiele != null) {
            MassnahmeZiel it2 = kotlin.collections.ArraysKt.firstOrNull(massnahmenZiele);
            kbid = it2 == null ? null : it2.getKbid();
        }
        if (kbid == null) {
            return null;
        }
        SessionService core = NorlaniaApp.getCoreIfReady();
        CupboardDao dao = core == null ? null : core.getMessageFactory();
        return dao == null ? null : dao.findBewilligungByBackend(kbid);
    }

    /**
     * Null when there is no single customer or that customer has no kid.
     */
    public static final @Nullable Bewilligung findBewilligungForSingleCustomer(Taetigkeit taetigkeit) {
        Kunde kunde = taetigkeit.einzelKunde();
        return (kunde == null ? null : kunde.getKid() == null ? null : findBewilligung(taetigkeit, kunde.getKid()));
    }

    /**
     * Entries are loaded by tid and converted. Only TimedElements whose type is done or open
     * become Leistungen, keeping key, name, count and highlighted flag in the entries' order.
     */
    public static final @NonNull List<Leistung> getLeistungen(Taetigkeit taetigkeit) {
        SessionService core = NorlaniaApp.getCoreIfReady();
        CupboardDao dao;
        // A null core, dao or result all fall back to an empty array, so the list is then empty.
        NorlaniaListeEintrag[] all = (core != null && (dao = core.getMessageFactory()) != null ? dao.listNorlaniaListeEintraegeAlt(taetigkeit.tid) : null);
        if (all == null) {
            all = new NorlaniaListeEintrag[0];
        }
        ArrayList<TimedElement> timedElements = new ArrayList<>();
        int i = 0;
        int n = all.length;
        while (i < n) {
            NorlaniaListeEintrag it = all[i];
            i++;
            NorlaniaListeElement norlaniaListeElement = it.convertToNorlaniaListeElement();
            TimedElement timedElement = norlaniaListeElement instanceof TimedElement ? (TimedElement) norlaniaListeElement : null;
            if (timedElement != null) {
                timedElements.add(timedElement);
            }
        }
        // nur Elemente, deren Typ eine Leistung ist
        ArrayList<TimedElement> leistungsElemente = new ArrayList<>();
        for (TimedElement timedElement : timedElements) {
            if (timedElement.getType().isDone() || timedElement.getType().isOpen()) {
                leistungsElemente.add(timedElement);
            }
        }
        // For a collection, collectionSizeOrDefault gives its size, so the capacity matches the
        // element count.
        ArrayList<Leistung> leistungen = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(leistungsElemente, 10));
        for (TimedElement timedElement : leistungsElemente) {
            Leistung leistung = new Leistung(timedElement.key, timedElement.getName(), timedElement.getCount(), timedElement.highlighted);
            leistungen.add(leistung);
        }
        return leistungen;
    }

    /** Leistungen, zu denen für den Einzelkunden noch kein LeistungsKommentar vorliegt. */
    public static final @NonNull List<Leistung> filterUncommented(Taetigkeit taetigkeit) {
        List<Leistung> leistungen = getLeistungen(taetigkeit);
        ArrayList<Leistung> destination = new ArrayList<>();
        for (Leistung it : leistungen) {
            Kunde kunde = taetigkeit.einzelKunde();
            BackendId kid = (kunde == null ? null : kunde.getKid());
            boolean result;
            // Without a single customer, nothing is kept.
            if (kid == null) {
                result = false;
            } else {
                LeistungsKommentar lk = null;
                SessionService core = NorlaniaApp.getCoreIfReady();
                CupboardDao dao = core == null ? null : core.getMessageFactory();
                // Without a dao, lk stays null and the Leistung counts as uncommented.
                if (dao != null) {
                    lk = dao.findLeistungsKommentar(new BackendId(it.id), kid);
                }
                result = lk == null;
            }
            if (result) destination.add(it);
        }
        return destination;
    }

    /**
     * Returns the catalog langbezeichner unless this is a beta build with a single customer whose
     * Bewilligung has a MassnahmeZiel with refid equal to the catalog id. In that case it joins
     * the formatted ziel title, the massnahme description if any, and the langbezeichner unless it
     * is null or equal to that description. Example: title line T, description D and
     * langbezeichner L give T, D, L on three lines; with langbezeichner D the result has two
     * lines.
     */
    public static final @Nullable String describeLeistung(Taetigkeit taetigkeit, Katalogeintrag katalogeintrag) {
        String zeile;
        Kunde kunde = taetigkeit.einzelKunde();
        String fallbackLabel = katalogeintrag.langbezeichner;
        if (kunde == null || !NorlaniaApp.isBetaBuild()) {
            return fallbackLabel;
        }
        // A null kid is passed on and matches an approval entry whose kid is also null.
        Bewilligung bewilligung = findBewilligung(taetigkeit, kunde.getKid());
        if (bewilligung == null) return fallbackLabel;

        MassnahmeZiel[] massnahmenZiele = bewilligung.getMassnahmenZiele();
        MassnahmeZiel ziel = null;
        int i = 0;
        int n = massnahmenZiele.length;
        while (i < n) {
            MassnahmeZiel it = massnahmenZiele[i];
            i++;
            if (Intrinsics.areEqual(it.getRefid(), katalogeintrag.id)) {
                ziel = it;
                break;
            }
        }

        if (ziel == null) return fallbackLabel;
        ArrayList<String> lines = new ArrayList<>();
        Application app = NorlaniaApp.getInstance();
        String string = app.getString(R.string.massnahme_info_ziel_platzhalter, ziel.getZielTitel());
        lines.add(string);
        String massnahmeBeschreibung = ziel.getMassnahmeBeschreibung();
        if (massnahmeBeschreibung != null) {
            zeile = massnahmeBeschreibung;
            lines.add(zeile);
        }
        zeile = katalogeintrag.langbezeichner;
        if (zeile != null && !Intrinsics.areEqual(ziel.getMassnahmeBeschreibung(), zeile)) {
            lines.add(zeile);
        }
        // A limit of -1 means no truncation; lines are joined by newlines with no prefix or
        // postfix.
        return CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null);
    }

    /**
     * Concatenates the MassnahmeZiele of all entries in entry order, keeping duplicates.
     */
    public static final @NonNull List<MassnahmeZiel> collectMassnahmenZiele(Taetigkeit taetigkeit) {
        TerminKundenBewilligung[] kundenBewilligungen = taetigkeit.kundenBewilligungen;
        ArrayList<MassnahmeZiel> destination = new ArrayList<>();
        int i = 0;
        int n = kundenBewilligungen.length;
        while (i < n) {
            TerminKundenBewilligung it = kundenBewilligungen[i];
            i++;
            CollectionsKt.addAll(destination, kotlin.collections.ArraysKt.toList(it.getMassnahmenZiele()));
        }
        return destination;
    }
}
