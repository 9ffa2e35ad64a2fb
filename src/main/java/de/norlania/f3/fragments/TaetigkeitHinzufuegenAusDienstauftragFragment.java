/*
 * Lets the user pick a planned activity from a service order, filtered by status and activity
 * type, and hands the choice to the kiosk activity. newInstance stores the state, the type, an
 * optional subtype and an optional order in the arguments, and onCreate reads the first three back
 * before the superclass runs. onViewCreated starts an AsyncTask that builds the list off the main
 * thread and shows it through showTaskList; onDestroyView cancels it. A click on a TaskIdBadgeItem
 * resolves its id in the order, passes the result to setTasks and finishes.
 */
package de.norlania.f3.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import de.norlania.f3.activities.KioskActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.ui.ActivityEntry;
import de.norlania.f3.models.ui.ListItem2;
import de.norlania.f3.models.ui.SeparatorItem;
import de.norlania.f3.models.ui.TaskIdBadgeItem;
import de.norlania.f3.models.views.TaetigkeitsListeFactory;

import app.log.Logger;
import app.util.Assertions;
import app.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class TaetigkeitHinzufuegenAusDienstauftragFragment extends TaetigkeitHinzufuegenFragment {
    /**
     * Status filter chosen by the caller; it also selects the title text.
     */
    private TaetigkeitHinzufuegenAusDienstauftragFragment.TaetigkeitsStatus state;
    private TaetigkeitsTyp taetigkeitsTyp;
    /**
     * Optional. It is compared null-safely with each activity's subtyp, and only for
     * SONSTIGE_ZEIT.
     */
    private Katalogeintrag subtyp;
    /**
     * Non-null only while a load is pending. onPostExecute and onDestroyView clear it, and
     * onViewCreated starts a new load only when it is null.
     */
    private TaetigkeitHinzufuegenAusDienstauftragFragment.LoadTaetigkeitenTask loadTask;

    public TaetigkeitHinzufuegenAusDienstauftragFragment() {
    }

    public static TaetigkeitHinzufuegenFragment newInstance(TaetigkeitHinzufuegenAusDienstauftragFragment.TaetigkeitsStatus state, TaetigkeitsTyp ttyp, Katalogeintrag subtyp, Dienstauftrag dienstauftrag) {
        TaetigkeitHinzufuegenAusDienstauftragFragment result = new TaetigkeitHinzufuegenAusDienstauftragFragment();
        Bundle args = new Bundle();
        args.putSerializable("STATE_TYPE_ARG", state);
        args.putSerializable("TÄTIGKEITSTYP_ARG", ttyp);
        if (subtyp != null) {
            args.putParcelable("SUBTYP_ARG", subtyp);
        }

        if (dienstauftrag != null) {
            args.putParcelable("DIENSTAUFTRAG_ARG", dienstauftrag);
        }

        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so arguments must be set, as newInstance does.
        Bundle args = getArguments();
        this.state = (TaetigkeitHinzufuegenAusDienstauftragFragment.TaetigkeitsStatus)args.getSerializable("STATE_TYPE_ARG");
        this.taetigkeitsTyp = (TaetigkeitsTyp)args.getSerializable("TÄTIGKEITSTYP_ARG");
        this.subtyp = (Katalogeintrag)args.getParcelable("SUBTYP_ARG");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        try {
            // The catch covers the case where no task exists. cancel(true) may interrupt
            // doInBackground, and a cancelled AsyncTask does not call onPostExecute.
            this.loadTask.cancel(true);
            this.loadTask = null;
        } catch (NullPointerException e) {
            ;
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.loadTask == null) {
            this.loadTask = new TaetigkeitHinzufuegenAusDienstauftragFragment.LoadTaetigkeitenTask();
            this.loadTask.execute(new Void[0]);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Back handling runs for every click, including clicks on the separator, before the item
        // type is checked.
        this.handleBackPress();
        if (adapterView.getAdapter().getItem(position) instanceof TaskIdBadgeItem) {
            TaetigkeitsId tid = ((TaskIdBadgeItem)adapterView.getAdapter().getItem(position)).taetigkeitId;

            GeplanteTaetigkeit tatigkeit;
            try {
                // A tid not found in the order is reported through Assertions.fail, and tatigkeit
                // stays null and is still passed on to setTasks.
                tatigkeit = this.getDienstauftragOrDefault().tätigkeit(tid);
            } catch (NoSuchElementException e) {
                tatigkeit = null;
                Assertions.fail(this.getScreenName() + ".onItemClick auf tid außerhalb des Dienstauftrags (" + tid.toString() + ")");
            }

            KioskActivity activity = this.getKioskActivity();
            if (activity != null) {
                activity.setTasks(new Taetigkeit[]{tatigkeit});
            } else {
                Assertions.fail(this.getScreenName() + ".onItemClick außerhalb des Kiosks");
            }

            // finishTaetigkeit runs whether or not a kiosk activity was found.
            this.finishTaetigkeit();
        }

    }

    @Override
    public String getScreenName() {
        return "TaetigkeitHinzufuegenAusDienstauftrag";
    }

    @Override
    String getTitelText() {
        // VERSORGUNG uses one customer-selection title for both OFFEN and HERAUSGENOMMEN; other
        // types get separate strings for those two states.
        if (TaetigkeitsTyp.VERSORGUNG.equals(this.taetigkeitsTyp)) {
            switch(this.state) {
                case BESUCHT:
                    return this.getString(R.string.tätigkeit_hinzufügen_bereits_besucht);
                case OFFEN:
                case HERAUSGENOMMEN:
                    return this.getString(R.string.allgemein_kunde_wählen);
                default:
                    // All three constants have cases, so default is reached only by a value
                    // outside them; a null state throws at the switch itself.
                    Logger.getLogger().warn(7, this.getScreenName() + ".getActionBarTitle", "Unknown fragment type set");
                    return "";
            }
        } else {
            switch(this.state) {
                case BESUCHT:
                    return this.getString(R.string.tätigkeit_hinzufügen_bereits_besucht);
                case OFFEN:
                    return this.getString(R.string.allgemein_vorziehen);
                case HERAUSGENOMMEN:
                    return this.getString(R.string.allgemein_wiederherstellen);
                default:
                    Logger.getLogger().warn(7, this.getScreenName() + ".getActionBarTitle", "Unknown fragment type set");
                    return "";
            }
        }
    }

    private class LoadTaetigkeitenTask extends AsyncTask<Void, Void, List<ListItem2>> {
        private LoadTaetigkeitenTask() {
        }

        @Override
        protected List<ListItem2> doInBackground(Void... params) {
            // The returned array is dereferenced, so it must not be null. An empty array makes
            // this return null, which showTaskList then receives instead of a list.
            GeplanteTaetigkeit[] tatigkeiten = TaetigkeitHinzufuegenAusDienstauftragFragment.this.getDienstauftragOrDefault().taetigkeiten();
            if (tatigkeiten.length == 0) {
                Logger.getLogger().warn(7, TaetigkeitHinzufuegenAusDienstauftragFragment.this.getScreenName(), "mDienstauftrag.taetigkeiten() is null or empty");
                return null;
            } else {
                // entries is read at i + 1 below, so it is offset by one from tatigkeiten; for
                // example, activity 0 pairs with entries[1].
                ActivityEntry[] entries = TaetigkeitsListeFactory.createTaetigkeitItems(TaetigkeitHinzufuegenAusDienstauftragFragment.this.getContext(), NorlaniaApp.getInstance().getCore(), tatigkeiten, true);
                List<ListItem2> items = new ArrayList<>();
                // The list always begins with a separator, so a filter that matches nothing still
                // yields one item.
                items.add(new SeparatorItem());
                int i;
                switch(TaetigkeitHinzufuegenAusDienstauftragFragment.this.state) {
                    case BESUCHT:
                        for(i = 0; i < tatigkeiten.length; ++i) {
                            if (tatigkeiten[i].istBesucht()) {
                                this.addFilteredItem(items, tatigkeiten[i], entries[i + 1]);
                            }
                        }
                        break;
                    case OFFEN:
                    // default shares the OFFEN filter even though HERAUSGENOMMEN is listed after
                    // it.
                    default:
                        for(i = 0; i < tatigkeiten.length; ++i) {
                            if (tatigkeiten[i].istOffen()) {
                                this.addFilteredItem(items, tatigkeiten[i], entries[i + 1]);
                            }
                        }
                        break;
                    case HERAUSGENOMMEN:
                        for(i = 0; i < tatigkeiten.length; ++i) {
                            if (tatigkeiten[i].istHerausgenommen()) {
                                this.addFilteredItem(items, tatigkeiten[i], entries[i + 1]);
                            }
                        }
                }

                return items;
            }
        }

        /**
         * Applies the type filter after the status filter. VERSORGUNG keeps activities whose
         * istVersorgung() is true. PAUSE, BUERO, APOTHEKE and ARZT keep exact ttyp matches, and
         * SONSTIGE_ZEIT also needs a matching subtyp. Any other type is reported through
         * Assertions.fail and keeps the item unfiltered.
         */
        private void addFilteredItem(List<ListItem2> items, GeplanteTaetigkeit tatigkeit, ActivityEntry entry) {
            TaskIdBadgeItem item;
            if (TaetigkeitsTyp.VERSORGUNG.equals(TaetigkeitHinzufuegenAusDienstauftragFragment.this.taetigkeitsTyp)) {
                if (!tatigkeit.istVersorgung()) {
                    return;
                }

                item = new TaskIdBadgeItem(tatigkeit.tid, entry);
            } else if (!TaetigkeitsTyp.PAUSE.equals(TaetigkeitHinzufuegenAusDienstauftragFragment.this.taetigkeitsTyp) && !TaetigkeitsTyp.BUERO.equals(TaetigkeitHinzufuegenAusDienstauftragFragment.this.taetigkeitsTyp) && !TaetigkeitsTyp.APOTHEKE.equals(TaetigkeitHinzufuegenAusDienstauftragFragment.this.taetigkeitsTyp) && !TaetigkeitsTyp.ARZT.equals(TaetigkeitHinzufuegenAusDienstauftragFragment.this.taetigkeitsTyp)) {
                if (!TaetigkeitsTyp.SONSTIGE_ZEIT.equals(TaetigkeitHinzufuegenAusDienstauftragFragment.this.taetigkeitsTyp)) {
                    Assertions.fail(TaetigkeitHinzufuegenAusDienstauftragFragment.this.getScreenName() + " Unbekannter m_ttyp '" + TaetigkeitHinzufuegenAusDienstauftragFragment.this.taetigkeitsTyp.toString() + "' gesetzt; Filter ignoriert");
                    item = new TaskIdBadgeItem(tatigkeit.tid, entry);
                } else {
                    // Example: with subtyp null, only SONSTIGE_ZEIT activities whose subtyp is
                    // also null pass.
                    if (!tatigkeit.ttyp.equals(TaetigkeitHinzufuegenAusDienstauftragFragment.this.taetigkeitsTyp) || !ValueUtils.equalsNullSafe(TaetigkeitHinzufuegenAusDienstauftragFragment.this.subtyp, tatigkeit.subtyp)) {
                        return;
                    }

                    item = new TaskIdBadgeItem(tatigkeit.tid, entry);
                }
            } else {
                if (!tatigkeit.ttyp.equals(TaetigkeitHinzufuegenAusDienstauftragFragment.this.taetigkeitsTyp)) {
                    return;
                }

                item = new TaskIdBadgeItem(tatigkeit.tid, entry);
            }

            items.add(item);
        }

        @Override
        protected void onPostExecute(List<ListItem2> result) {
            // Clearing loadTask after delivery lets a later onViewCreated start a fresh load.
            TaetigkeitHinzufuegenAusDienstauftragFragment.this.showTaskList(result);
            TaetigkeitHinzufuegenAusDienstauftragFragment.this.loadTask = null;
        }
    }

    public enum TaetigkeitsStatus {
        OFFEN,
        BESUCHT,
        HERAUSGENOMMEN
    }
}
