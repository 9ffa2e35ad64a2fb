/*
 * Offers the choices for adding an unplanned activity of one type, with an optional subtype, to a
 * service order. A background task checks the order's planned activities and builds the list: a
 * separator, a bring-forward entry when a matching open activity exists, a restore entry when a
 * matching removed one exists, another separator, and always an entry for creating a new activity.
 * The result goes to showTaskList on the main thread. While loadTask is set, onViewCreated does
 * not start a second load.
 */
package de.norlania.f3.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.ui.CatalogTaskItem;
import de.norlania.f3.models.ui.TaskCatalogItem;
import de.norlania.f3.models.ui.TaskTypeItem;
import de.norlania.f3.models.ui.ListItem2;
import de.norlania.f3.models.ui.SeparatorItem;
import de.norlania.state.app.NorlaniaApp;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddUnplannedTaskFragment extends TaetigkeitHinzufuegenFragment {
    private static final String TAG = AddUnplannedTaskFragment.class.getSimpleName();
    private AddUnplannedTaskFragment.LoadTasksTask loadTask;
    private TaetigkeitsTyp taetigkeitsTyp;
    private Katalogeintrag subtyp;

    public AddUnplannedTaskFragment() {
    }

    /**
     * Removed activities are checked first, and the search stops there when one is found;
     * otherwise the open-activity scan decides.
     */
    public static boolean hasAnyTask(Dienstauftrag dienstauftrag, TaetigkeitsTyp ttyp, Katalogeintrag subtyp) {
        return hasRemovedTask(dienstauftrag, ttyp, subtyp) || hasOpenTask(dienstauftrag, ttyp, subtyp);
    }

    /**
     * Scans the order's activities for one with an equal type, a compatible subtype and an open
     * state. Subtypes are compared only when both the requested subtype and the activity's subtype
     * are non-null, so a null on either side matches. Example: asking for type T with subtype id
     * 5, an open T activity with subtype id 7 is skipped, while an open T activity with no subtype
     * returns true. A null order returns false.
     */
    public static boolean hasOpenTask(Dienstauftrag dienstauftrag, TaetigkeitsTyp ttyp, Katalogeintrag subtyp) {
        if (dienstauftrag == null) {
            return false;
        } else {
            // Each activity's ttyp is compared with equals, so it must be non-null.
            Iterator iterator = Arrays.asList(dienstauftrag.taetigkeiten()).iterator();

            while(true) {
                GeplanteTaetigkeit taetigkeit;
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        taetigkeit = (GeplanteTaetigkeit)iterator.next();
                    } while(!taetigkeit.ttyp.equals(ttyp));
                } while(subtyp != null && taetigkeit.subtyp != null && !taetigkeit.subtyp.id.equals(subtyp.id));

                if (taetigkeit.istOffen()) {
                    return true;
                }
            }
        }
    }

    /**
     * Uses the same matching rules as hasOpenTask, but succeeds on an activity marked as removed
     * instead of open.
     */
    public static boolean hasRemovedTask(Dienstauftrag dienstauftrag, TaetigkeitsTyp ttyp, Katalogeintrag subtyp) {
        if (dienstauftrag == null) {
            return false;
        } else {
            Iterator iterator = Arrays.asList(dienstauftrag.taetigkeiten()).iterator();

            while(true) {
                GeplanteTaetigkeit taetigkeit;
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        taetigkeit = (GeplanteTaetigkeit)iterator.next();
                    } while(!taetigkeit.ttyp.equals(ttyp));
                } while(subtyp != null && taetigkeit.subtyp != null && !taetigkeit.subtyp.id.equals(subtyp.id));

                if (taetigkeit.istHerausgenommen()) {
                    return true;
                }
            }
        }
    }

    /**
     * The type is always stored, while the order and subtype are stored only when present. A
     * missing subtype is read back as null in onCreate and then matches activities of any subtype.
     */
    public static AddUnplannedTaskFragment newInstance(Dienstauftrag dienstauftrag, TaetigkeitsTyp ttyp, Katalogeintrag subtyp) {
        AddUnplannedTaskFragment fragment = new AddUnplannedTaskFragment();
        Bundle arguments = new Bundle();
        if (dienstauftrag != null) {
            arguments.putParcelable("DIENSTAUFTRAG_ARG", dienstauftrag);
        }

        arguments.putSerializable("TÄTIGKEITSTYP_ARG", ttyp);
        if (subtyp != null) {
            arguments.putParcelable("SUBTYP_ARG", subtyp);
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Relies on newInstance having set arguments. The fields are assigned before super.onCreate
        // runs.
        Bundle arguments = this.getArguments();
        this.taetigkeitsTyp = (TaetigkeitsTyp)arguments.getSerializable("TÄTIGKEITSTYP_ARG");
        this.subtyp = (Katalogeintrag)arguments.getParcelable("SUBTYP_ARG");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // loadTask may already be null here
        try {
            // cancel(true) may interrupt the running background work. Clearing the field lets
            // onViewCreated start a fresh load when the view is created again.
            this.loadTask.cancel(true);
            this.loadTask = null;
        } catch (NullPointerException e) {
        }

        super.onDestroyView();
    }

    @Override
    final String getTitelText() {
        return this.getString(R.string.tätigkeit_hinzufügen_ungeplant);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new load starts only when none is pending. loadTask is cleared in onDestroyView or after its
        // result has been shown.
        if (this.loadTask == null) {
            this.loadTask = new AddUnplannedTaskFragment.LoadTasksTask();
            this.loadTask.execute(new Void[0]);
        }

    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    private class LoadTasksTask extends AsyncTask<Void, Void, List<ListItem2>> {
        LoadTasksTask() {
        }

        @Override
        protected List<ListItem2> doInBackground(Void... input) {
            List<ListItem2> tasks = new ArrayList();
            tasks.add(new SeparatorItem());
            // Both checks run on the background thread, and each one fetches the order through
            // getDienstauftragOrDefault. The labels are read from the application instance.
            if (AddUnplannedTaskFragment.hasOpenTask(AddUnplannedTaskFragment.this.getDienstauftragOrDefault(), AddUnplannedTaskFragment.this.taetigkeitsTyp, AddUnplannedTaskFragment.this.subtyp)) {
                tasks.add(new TaskCatalogItem(NorlaniaApp.getInstance().getString(R.string.allgemein_vorziehen), AddUnplannedTaskFragment.this.taetigkeitsTyp, AddUnplannedTaskFragment.this.subtyp));
            }

            if (AddUnplannedTaskFragment.hasRemovedTask(AddUnplannedTaskFragment.this.getDienstauftragOrDefault(), AddUnplannedTaskFragment.this.taetigkeitsTyp, AddUnplannedTaskFragment.this.subtyp)) {
                tasks.add(new TaskTypeItem(NorlaniaApp.getInstance().getString(R.string.allgemein_wiederherstellen), AddUnplannedTaskFragment.this.taetigkeitsTyp, AddUnplannedTaskFragment.this.subtyp));
            }

            tasks.add(new SeparatorItem());
            tasks.add(new CatalogTaskItem(NorlaniaApp.getInstance().getString(R.string.tätigkeit_hinzufügen_neue_tätigkeit_anlegen), AddUnplannedTaskFragment.this.taetigkeitsTyp, AddUnplannedTaskFragment.this.subtyp));
            return tasks;
        }

        @Override
        protected void onPostExecute(List<ListItem2> result) {
            // A result that arrives after cancellation, detaching or removal is dropped, and
            // loadTask is left as it was; onDestroyView also clears it.
            if (!this.isCancelled() && !AddUnplannedTaskFragment.this.isDetached() && !AddUnplannedTaskFragment.this.isRemoving()) {
                AddUnplannedTaskFragment.this.showTaskList(result);
                AddUnplannedTaskFragment.this.loadTask = null;
            }
        }
    }
}
