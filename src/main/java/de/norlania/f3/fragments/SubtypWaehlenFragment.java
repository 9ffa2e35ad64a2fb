/*
 * Lists the catalog subtypes of one TaetigkeitsTyp read from the arguments. Each onResume starts a
 * fresh SubtypLoadTask, which builds the items in the background and hands them to showTaskList on
 * the main thread. For BUERO the list gets optional entries to bring a task forward and to restore
 * a removed one, then office subtypes as CatalogTaskItem; every other type gets the other-time
 * subtypes as TaskTypeCatalogItem.
 */
package de.norlania.f3.fragments;

import android.os.AsyncTask;
import android.os.Bundle;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.ui.CatalogTaskItem;
import de.norlania.f3.models.ui.ListItem2;
import de.norlania.f3.models.ui.SeparatorItem;
import de.norlania.f3.models.ui.TaskCatalogItem;
import de.norlania.f3.models.ui.TaskTypeCatalogItem;
import de.norlania.f3.models.ui.TaskTypeItem;

import java.util.ArrayList;
import java.util.List;

public class SubtypWaehlenFragment extends TaetigkeitHinzufuegenFragment {
    /**
     * KEIN_TYP until onCreate reads the real type from the arguments.
     */
    private TaetigkeitsTyp typ = TaetigkeitsTyp.KEIN_TYP;

    /**
     * The Dienstauftrag is optional and only stored when given. The type is always stored and read
     * back in onCreate.
     */
    public static SubtypWaehlenFragment newInstance(final TaetigkeitsTyp type, final Dienstauftrag auftrag) {
        final SubtypWaehlenFragment fragment = new SubtypWaehlenFragment();
        final Bundle args = new Bundle();
        args.putSerializable("ARG_TTYP", type);
        if (auftrag != null) {
            args.putParcelable("DIENSTAUFTRAG_ARG", auftrag);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance, which always stores the type under this key.
        typ = (TaetigkeitsTyp) getArguments().getSerializable("ARG_TTYP");
    }

    @Override
    public void onResume() {
        super.onResume();

        SubtypLoadTask aufgabenLadeTask = new SubtypLoadTask();
        // An AsyncTask instance can only execute once, so every resume creates a new one and
        // reloads the list.
        aufgabenLadeTask.execute(typ);
    }

    @Override
    public String getScreenName() {
        return "TaetigkeitHinzufuegenSubtypWaehlenFragment";
    }

    @Override
    String getTitelText() {
        // The title is the office-time text for every type.
        return getString(R.string.allgemein_bürozeit);
    }

    private class SubtypLoadTask extends AsyncTask<TaetigkeitsTyp, Void, List<ListItem2>>{

        @Override protected List<ListItem2> doInBackground( TaetigkeitsTyp... params) {
            TaetigkeitsTyp typ = params[0];

            final TaetigkeitsTyp BÜRO = TaetigkeitsTyp.BUERO;

            Katalogeintrag[] subtypen;
            if (BÜRO.equals(typ)) {
                subtypen = NorlaniaApp.getInstance().getCore().getCatalogs().subtypenBüro();
            } else {
                subtypen = NorlaniaApp.getInstance().getCore().getCatalogs().subtypenSonstigeZeit();
            }

            List<ListItem2> subtypListItems = new ArrayList<>();
            // The list always opens with a separator.
            subtypListItems.add(new SeparatorItem());
            if (BÜRO.equals(typ)) {
                // Both checks look at the Dienstauftrag from the arguments or its default for open
                // and removed office tasks.
                boolean vorziehen = AddUnplannedTaskFragment
                    .hasOpenTask(getDienstauftragOrDefault(), BÜRO, null);
                boolean restore   = AddUnplannedTaskFragment
                    .hasRemovedTask(getDienstauftragOrDefault(), BÜRO, null);

                if (vorziehen) {
                    subtypListItems.add(new TaskCatalogItem(
                        NorlaniaApp.getInstance().getString(R.string.allgemein_vorziehen),
                        BÜRO,
                        null
                    ));
                }

                if (restore) {
                    subtypListItems.add(new TaskTypeItem(
                        NorlaniaApp.getInstance().getString(R.string.allgemein_wiederherstellen),
                        BÜRO,
                        null
                    ));
                }

                // Example: an open task and no removed one gives separator, the bring-forward
                // entry, separator, then the subtypes; with neither, only the leading separator
                // comes before the subtypes.
                if (vorziehen || restore) {
                    subtypListItems.add(new SeparatorItem());
                }

                for (int i = 0; i < subtypen.length; i++) {
                    // Each subtype is labelled with its short name and keeps its catalog entry.
                    subtypListItems.add(new CatalogTaskItem(subtypen[i].kurzbezeichner, typ, subtypen[i]));
                }
            } else {
                for (int i = 0; i < subtypen.length; i++) {
                    subtypListItems.add(new TaskTypeCatalogItem(subtypen[i].kurzbezeichner, typ, subtypen[i]));
                }
            }

            return subtypListItems;
        }

        @Override
        protected void onPostExecute( List<ListItem2> subtypListItems) {
            // Runs on the main thread, where showTaskList can update the views.
            showTaskList(subtypListItems);
        }
    }
}
