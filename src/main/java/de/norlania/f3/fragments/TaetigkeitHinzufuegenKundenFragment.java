/*
 * Builds the list of sources from which a customer can be picked when adding a Taetigkeit. When
 * the view is created, a LoadKundenTask scans the Dienstauftrag's planned entries with
 * istVersorgung() for open, visited and removed ones and adds matching heading rows. It then adds
 * rows for the employee's own customers, all customers, each KundenEigenschaft and, outside beta
 * builds, the unknown customer. onPostExecute hands the rows to showTaskList. loadTask prevents a
 * second concurrent load and is cancelled in onDestroyView. The title depends on a Dienstauftrag
 * being present or isSofortBeginnen.
 */
package de.norlania.f3.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import app.core.SessionService;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.ui.CategoryItem;
import de.norlania.f3.models.ui.CustomerItem;
import de.norlania.f3.models.ui.CustomerPropertyItem;
import de.norlania.f3.models.ui.EmptyItem;
import de.norlania.f3.models.ui.FooterItem;
import de.norlania.f3.models.ui.InfoItem;
import de.norlania.f3.models.ui.ListItem2;
import de.norlania.f3.models.ui.SeparatorItem;
import de.norlania.f3.models.ui.TextItem;
import de.norlania.f3.models.ui.WarningItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaetigkeitHinzufuegenKundenFragment extends TaetigkeitHinzufuegenFragment
{
    /**
     * Non-null while a load is pending. It is cleared after results are shown or in onDestroyView.
     */
    private LoadKundenTask loadTask;


    public static TaetigkeitHinzufuegenFragment newInstance(Dienstauftrag dienstauftrag)
    {
        TaetigkeitHinzufuegenKundenFragment f = new TaetigkeitHinzufuegenKundenFragment();
        
        Bundle bundle = new Bundle();
        // A null Dienstauftrag is not stored, but an empty bundle is still set as arguments.
        if (dienstauftrag != null)
        {
            bundle.putParcelable("DIENSTAUFTRAG_ARG", dienstauftrag);
        }
        f.setArguments(bundle);
        
        return f;
    }


    @Override
    public void onDestroyView()
    {
        try
        {
            // loadTask is null when no load is pending; the catch covers that case so super.onDestroyView
            // still runs.
            loadTask.cancel(true);
            loadTask = null;
        }
        catch (NullPointerException e)
        {

        }
        super.onDestroyView();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
 
        // The field outlives the view, so a view recreated while a load is pending reuses that
        // load instead of starting another.
        if (loadTask == null)
        {
            loadTask = new LoadKundenTask();
            loadTask.execute();
        }
    }

    
    @Override
    public String getScreenName()
    {
        return "TaetigkeitHinzufuegenKundenUebersichtFragment";
    }


    /**
     * doInBackground builds every row off the main thread, including the getString and DAO calls.
     * onPostExecute then runs on the main thread.
     */
    private class LoadKundenTask extends AsyncTask<Void, Void, List<ListItem2>>
    {                                                                
        @Override                                                        
        protected List<ListItem2> doInBackground(Void... params)        
        {
            List<ListItem2> list = new ArrayList<>();
            list.add(new SeparatorItem());
            
            // Ueberpruefen ob es herausgenommene oder bereits besuchte
            // Versorgungstätigkeiten gibt
            
            boolean herausgenommene = false;
            boolean besuchte = false;
            boolean offene = false;
            for (GeplanteTaetigkeit taetigkeit : getDienstauftragOrDefault().taetigkeiten())
            {
                if (taetigkeit.istVersorgung())
                {
                	if (taetigkeit.istHerausgenommen())
                		herausgenommene = true;
                	if (taetigkeit.istBesucht())
                  	    besuchte = true;
                	if (taetigkeit.istOffen())
                		offene = true;
                	
                	// Stops scanning once all three flags are set, since further entries cannot
                	// change any of them.
                	if (besuchte && herausgenommene && offene)
                	    break;
                }
            }
            
            if (offene)
            {
            	// Hinweis auf nicht besuchte Kunden
            	String title = getString(R.string.tätigkeit_hinzufügen_noch_nicht_besucht);
            	list.add(new WarningItem(title));
        	}
            
            // The already-visited heading appears only outside beta builds, while the warning and
            // removed-from-plan rows appear in both.
            if (!NorlaniaApp.isBetaBuild() && besuchte)
            {
            	String title = getString(R.string.tätigkeit_hinzufügen_bereits_besucht);
            	list.add(new CategoryItem(title));
            }
            
            if (herausgenommene)
            {
            	String title = getString(R.string.tätigkeit_hinzufügen_aus_planung_entfernt);
            	list.add(new InfoItem(title));
            }

            String title = getString(R.string.tätigkeit_hinzufügen_aus_dienst_von_kollege_in);
            list.add(new TextItem(title));

            // Without an initialized core an empty list is returned, which discards the headings
            // built so far.
            if (!NorlaniaApp.getInstance().isCoreInitialized())
            {
                return Collections.emptyList();
            }
            SessionService core = NorlaniaApp.getInstance().getCore();
            CupboardDao cupboard = core.getMessageFactory();

            // At this point the list holds at least the leading separator and the TextItem, so
            // size() is at least 2 and this separator is added.
            if (list.size() > 1)
            {
                list.add(new SeparatorItem());
            }

            // Only the counts are used, and each non-zero count adds one row. For example, 0 own
            // and 12 total customers gives only the all-groups FooterItem.
            int myCustomers = cupboard.listKundeMitInfoByMitarbeiter(core.getEmployee().getMid()).size();
            int allCustomers = cupboard.listAllKundeMitInfo().size();

            if (myCustomers > 0)
            {
                list.add(new EmptyItem(getString(R.string.allgemein_aus_kundenstamm_meine_kunden)));
            }

        	if (allCustomers > 0)
                list.add(new FooterItem(getString(R.string.allgemein_aus_kundenstamm_alle_gruppen)));
        	
        	
        	// Eigenschaften laden
        	List<KundenEigenschaft> eigenschaften = cupboard.listKundenEigenschaften();
        	// Adds one row per property, titled by formatting its group name into the string
        	// resource.
        	for (KundenEigenschaft eigenschaft : eigenschaften)
        	{
        		String title2 = String.format(getString(R.string.tätigkeit_hinzufügen_aus_besonderen_kunden), eigenschaft.getGruppenname());
        		list.add(new CustomerPropertyItem(title2, eigenschaft));
        	}
	        	
        	list.add(new SeparatorItem());
        	
        	if (!NorlaniaApp.isBetaBuild())
        	{
	        	String name = getString(R.string.allgemein_neukunde_unbekannt);
	        	// Kunde.UNBEKANNTER_KUNDE is the customer attached to this row.
	        	CustomerItem customerItem = new CustomerItem(name, Kunde.UNBEKANNTER_KUNDE);
	            list.add(customerItem);
        	}
        	
        	return list;
        }                                                                


        @Override                                                        
        protected void onPostExecute(List<ListItem2> list)
        {
            // Results are dropped when the task was cancelled or when isDetached() or isRemoving() returns true.
            // loadTask then stays set, so onViewCreated starts no new load.
            if (isCancelled() || isDetached() || isRemoving())
            {
                return;
            }
            
            // loadTask is cleared only after the list is shown, so a load that finished normally
            // lets the next onViewCreated start a fresh one.
            showTaskList(list);

            loadTask = null;
        }                                                                
    } 


    @Override
    String getTitelText() 
    {
    	if (hasDienstauftrag() || isSofortBeginnen())
    		return getString (R.string.allgemein_kundenbesuch);
    	else
    	    return "";
    }
}
