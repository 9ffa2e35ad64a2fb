/*
 * Builds the fragment list for a tile based on what the hosting activity supplies. An activity
 * that supplies a Taetigkeit gets a list fragment when it is paused or the Taetigkeit has an
 * interruption, and a preview fragment otherwise; either can be followed by a history fragment. An
 * activity that supplies only a customer gets that customer's history alone. Any other activity
 * causes an IllegalStateException. open passes a configuration flag to showInActivity.
 */
package de.norlania.f3.models.tiles;

import androidx.fragment.app.Fragment;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.BildseiteInhaltTermininfoFragment;
import de.norlania.f3.fragments.BildseiteLeistungsKommentarFragment;
import de.norlania.f3.fragments.BildseiteVerlaufFragment2;
import de.norlania.f3.fragments.NorlaniaListeFragment;
import de.norlania.f3.fragments.TaetigkeitPreviewFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Unterbrechung;
import app.core.AppSettings;
import app.core.SessionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class LeistungenKachel extends BaseTile {

    public static final Companion Companion = new Companion();
    private static final long serialVersionUID = -2774284682722878987L;

    public LeistungenKachel(String title, int backgroundRes) {
        super(R.drawable.icon_desktop_leistungen, title, backgroundRes);
    }

    @Override
    public List<Fragment> createFragments(BildseiteActivity bildseiteActivity) {
        List<Fragment> fragments = new ArrayList<>();
        if (bildseiteActivity instanceof BadgeTaetigkeitSource) {
            final Taetigkeit taetigkeit = ((BadgeTaetigkeitSource) bildseiteActivity).getTaetigkeit();
            // Unterbrechung dieser Taetigkeit im aktuellen Zustand suchen
            final SessionService core = NorlaniaApp.getCoreIfReady();
            // Each step of the lookup below can yield null: core not ready, no settings, no
            // TaetigkeitsId, no dao, or no list. Any such null leaves unterbrechung null, so the
            // non-paused layout is used unless the activity itself is paused.
            final Zustand settings = core != null ? core.getSettings() : null;
            Unterbrechung unterbrechung = null;
            if (settings != null) {
                TaetigkeitsId tid = settings.getTaetigkeitsId();
                if (tid != null) {
                    final CupboardDao dao = core.getMessageFactory();
                    if (dao != null) {
                        final Iterable<Unterbrechung> unterbrechungen = dao.listUnterbrechungen(tid);
                        if (unterbrechungen != null) {
                            // Takes the first interruption whose Taetigkeit id equals this one's;
                            // Objects.equals also counts two null ids as a match.
                            for (Unterbrechung u : unterbrechungen) {
                                if (Objects.equals(u.tätigkeit().tid, taetigkeit.tid)) {
                                    unterbrechung = u;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            final boolean hasUnterbrechung = unterbrechung != null;

            // Example: a paused activity on a beta build, with a known customer, a Versorgung and
            // a non-null einzelKunde, yields three fragments: list, comment, history.
            if (bildseiteActivity.isPaused() || hasUnterbrechung) {
                fragments.add(NorlaniaListeFragment.newInstance(taetigkeit));
                if (NorlaniaApp.isBetaBuild()) {
                    fragments.add(BildseiteLeistungsKommentarFragment.factory.create());
                }

                if (bildseiteActivity instanceof BadgeKundeProvider) {
                    Kunde kunde = ((BadgeKundeProvider) bildseiteActivity).getKunde();
                    // The provider's customer only decides whether a history is added. The history
                    // itself is built for taetigkeit.einzelKunde(), which may be a different
                    // customer, and is skipped when that is null. This branch also passes the
                    // Taetigkeit id.
                    if (!Objects.equals(Kunde.UNBEKANNTER_KUNDE, kunde) &&
                            !(kunde instanceof NeuErfassterKunde) &&
                            taetigkeit.istVersorgung()) {
                        Kunde einzelKunde = taetigkeit.einzelKunde();
                        if (einzelKunde != null) {
                            fragments.add(BildseiteVerlaufFragment2.newInstance("leistungsverlauf", einzelKunde, taetigkeit.tid, R.string.kein_verlauf_vorhanden_leistungen));
                        }
                    }
                }
            } else {
                // Adds exactly one of two preview fragments, both created with false; the beta
                // flag decides which one.
                Fragment contentType = NorlaniaApp.isBetaBuild() ? BildseiteInhaltTermininfoFragment.Companion.newInstance(false) : TaetigkeitPreviewFragment.Companion.create(false);
                fragments.add(contentType);
                if (bildseiteActivity instanceof BadgeKundeProvider) {
                    Kunde kunde = ((BadgeKundeProvider) bildseiteActivity).getKunde();
                    if (!Objects.equals(Kunde.UNBEKANNTER_KUNDE, kunde) &&
                            !(kunde instanceof NeuErfassterKunde) &&
                            taetigkeit.istVersorgung()) {
                        kunde = taetigkeit.einzelKunde();
                        if (kunde != null) {
                            // The Taetigkeit id argument is null here, whereas the paused branch
                            // passes taetigkeit.tid.
                            fragments.add(BildseiteVerlaufFragment2.newInstance("leistungsverlauf", kunde, null, R.string.kein_verlauf_vorhanden_leistungen));
                        }
                    }
                }
            }
            return fragments;
        } else {
            if (bildseiteActivity instanceof BadgeKundeProvider) {
                Kunde kunde = ((BadgeKundeProvider) bildseiteActivity).getKunde();
                // Without a Taetigkeit only the customer checks apply. istVersorgung is not
                // consulted, and the history uses the provider's own customer.
                if (!Objects.equals(Kunde.UNBEKANNTER_KUNDE, kunde) && !(kunde instanceof NeuErfassterKunde)) {
                    Fragment contentType = BildseiteVerlaufFragment2.newInstance("leistungsverlauf", kunde, null, R.string.kein_verlauf_vorhanden_leistungen);
                    fragments.add(contentType);
                    return fragments;
                }
            }

            // Reached when the activity supplies neither a Taetigkeit nor a customer that is known
            // and not newly recorded.
            throw new IllegalStateException("Leistungskachel nur in BildseiteTaetigkeitActivity, BildseiteKundenakteActivity und ZfK erlaubt, Ist: "+bildseiteActivity.getClass().getSimpleName());
        }
    }

    @Override
    public final void open(final BildseiteActivity bildseiteActivity) {
        // The flag is read on each call rather than stored in the tile.
        showInActivity(bildseiteActivity, Config.getBooleanWithDefault(AppSettings.timePerService));
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
