/*
 * Lets the user switch the running task of a BildseiteTaetigkeitActivity to another subtype of the
 * same task type. onCreateView builds the abort bar, plus a section offering the next open planned
 * task when that task has the running task's type. onViewCreated fills the list with the subtype
 * catalogue for that type. Either choice goes through TaetigkeitDialogs.selectTaetigkeit with this
 * fragment as listener, and onTaskSelected finishes the current activity and starts the one for
 * the chosen task. Under any other host activity, the planned section and the catalogue get no
 * entries and taps do nothing.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import de.norlania.f3.activities.BildseiteTaetigkeitActivity;
import de.norlania.chatlist.adapter.KatalogeintragWaehlenAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.OkDoneBarHolder;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.views.DienstauftragView;

import app.helpers.TaetigkeitDialogs;
import app.helpers.TaskFragments;
import app.log.Logger;
import app.util.Assertions;

import java.util.NoSuchElementException;

public class TaetigkeitWechselnFragment extends NorlaniaFragment implements TaetigkeitDialogs.TaskSwitchListener
{
	public static final String TAG = TaetigkeitWechselnFragment.class.getSimpleName();
	
	@BindView(R.id.list_view)									protected ListView m_listView;
	@BindView(R.id.actionbar_okdonebar)							protected Toolbar m_okDoneBar;
	/**
	 * Container for the planned-task section; made visible only when a matching planned task
	 * exists.
	 */
	@BindView(R.id.nächste_geplante_tätigkeit)					protected LinearLayout m_nächsteGeplanteTätigkeitLayout;
	private KatalogeintragWaehlenAdapter adapter;
	private OkDoneBarHolder okDoneBarHolder;
	
	public TaetigkeitWechselnFragment()
	{
		super(AppTask.BILDSEITE);
	}

	//----------------------------------------------------------------------------------------------------------
	//
	//----------------------------------------------------------------------------------------------------------
	
    private BildseiteTaetigkeitActivity getBildseiteActivity()
    {
    	// Returns null under any other host activity; every caller checks for that.
    	androidx.fragment.app.FragmentActivity activity = getActivity();
    	if(activity instanceof BildseiteTaetigkeitActivity)
    		return (BildseiteTaetigkeitActivity)activity;
    	
    	return null;
    }
    
	private View createHeaderView(final LayoutInflater nInflater, String label) 
	{
    	// Inflated with the list as parent for its layout params but not attached; callers add it
    	// where they need it.
    	View headerView = nInflater.inflate(R.layout.list_item_header, m_listView, false);
		((TextView)headerView.findViewById(R.id.title_label)).setText(label);
		
		return headerView;
	}
	
	//----------------------------------------------------------------------------------------------------------
	//
	//----------------------------------------------------------------------------------------------------------
	
	@Override
	public View onCreateView(final LayoutInflater nInflater, final ViewGroup nContainer, final Bundle nSavedInstanceState)
	{
		View aView = nInflater.inflate(R.layout.fragment_bildseite_subtyp_wechseln, nContainer, false);
		ButterKnife.bind(this, aView);
		
		// Layout OK - Abbruch
		okDoneBarHolder = new OkDoneBarHolder(m_okDoneBar, R.string.dialog_button_abort, 0);
		okDoneBarHolder.getNegBtn().setEnabled(true);
		okDoneBarHolder.getNegBtn().setOnClickListener
			(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Disables both buttons and the list before the pop, so no further tap is
					// handled while the back stack pop is pending.
					okDoneBarHolder.getPosBtn().setEnabled(false);
					okDoneBarHolder.getNegBtn().setEnabled(false);
					m_listView.setEnabled(false);
					m_listView.setClickable(false);
					getFragmentManager().popBackStack();
				}
			}
		);
		
		BildseiteTaetigkeitActivity activity = getBildseiteActivity();
		if (activity != null)
		{
			Taetigkeit laufendeTaetigkeit = activity.getTaetigkeit();

			Assertions.assertNotNull(laufendeTaetigkeit, "TaetigkeitWechselnFragment: Laufende Tätigkeit darf nicht Null sein");
			
			try
			{
				// Nächste offene geplante Tätigkeit; wird nur angeboten, wenn sie denselben Typ hat.
				final GeplanteTaetigkeit nextPlanned = new DienstauftragView(NorlaniaApp.getInstance().getCore()).getOffeneTaetigkeit();
				if(nextPlanned.ttyp.equals(laufendeTaetigkeit.ttyp))
				{
					m_nächsteGeplanteTätigkeitLayout.setVisibility(View.VISIBLE);
				
					// Header hinzufügen
					View headerView = createHeaderView(nInflater, getString(R.string.bildseite_subtypwechseln_geplant));			
					m_nächsteGeplanteTätigkeitLayout.addView(headerView);
					
					// Unterkategorie hinzufügen
					View categoryView = nInflater.inflate(R.layout.list_item_add_task_category, m_listView, false);
					TextView categoryLabel = ((TextView)categoryView.findViewById(R.id.title_label));								
					Katalogeintrag subtyp = nextPlanned.subtyp;
					// Shows the subtype's short name, or the helper's label for the task when it
					// has no subtype.
					categoryLabel.setText
					(
							subtyp != null
								?	subtyp.kurzbezeichner
								:	TaetigkeitHelper.bezeichnerNaechsteTaetigkeit(nextPlanned)
					);
									
					categoryLabel.setOnClickListener
					(
							new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// The choice comes back through onTaskSelected.
									TaetigkeitDialogs.selectTaetigkeit(getPresenter(), nextPlanned, TaetigkeitWechselnFragment.this);
								}
							}
					);
					
					m_nächsteGeplanteTätigkeitLayout.addView(categoryView);
				}
				else
				{
					m_nächsteGeplanteTätigkeitLayout.setVisibility(View.GONE);
				}
			}
			catch (NoSuchElementException e)
			{
				m_nächsteGeplanteTätigkeitLayout.setVisibility(View.GONE);
			}
		}
		
		// Header für den Rest des Katalogs
		View headerView = createHeaderView(nInflater, getString(R.string.bildseite_subtypwechseln_ungeplant));			
		// Added as a non-selectable header, which shifts every item position by the header count;
		// onItemClicked subtracts it.
		m_listView.addHeaderView(headerView, null, false);
		
		return aView;
	}
	
	@Override
	public void onAction()
	{
        BildseiteTaetigkeitActivity activity = getBildseiteActivity();
        if (activity != null)
            activity.hideActionBar();
	}
	
	@Override
	public boolean isActionable()
	{
		return true;
	}
	
	//----------------------------------------------------------------------------------------------------------
	//
	//----------------------------------------------------------------------------------------------------------
	
	@Override
	public void onTaskSelected(final Taetigkeit tätigkeit, final long tempoID)
	{
		final BildseiteTaetigkeitActivity activity = getBildseiteActivity();
		if(activity != null)
		{			
			// Ends the current activity with result false before starting the one for the chosen
			// task.
			activity.finishWithResult(false);
			
			startActivity(TaskFragments.buildIntent(activity, tätigkeit, tempoID));
			
			// Replaces the default transition with a slide in from the right.
			activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}
	}
	
	@Override
	public void onViewCreated(View nView, Bundle nSavedInstanceState) 
	{
		super.onViewCreated(nView, nSavedInstanceState);
		
		// A new adapter is built on each view creation, so the list never keeps rows from an
		// earlier view.
		adapter = new KatalogeintragWaehlenAdapter(nView.getContext());
		m_listView.setAdapter(adapter);
				
		adapter.clear();
		
		BildseiteTaetigkeitActivity activity = getBildseiteActivity();
		if (activity != null) 
		{
			Taetigkeit laufendeTaetigkeit = activity.getTaetigkeit();			
			// Only subtypes of the running task's type are offered.
			adapter.addAll(NorlaniaApp.getInstance().getCore().getCatalogs().subtypenkatalog(laufendeTaetigkeit.ttyp));				
		}
		// Hides the action bar once the list is filled.
		onAction();
	}
	
	@Override
	public String getScreenName()
	{
		return TAG;
	}	
	
	
	//----------------------------------------------------------------------------------------------------------
	// UI-Actions
	//----------------------------------------------------------------------------------------------------------
	
	@OnItemClick(R.id.list_view)
	protected void onItemClicked(int position)
	{
		Logger.getLogger().trace(7, TAG + ".onItemClicked", "<<called>>");
		// Subtracting the header count maps the list position to the adapter index. With the one
		// header added in onCreateView, position 1 is catalogue entry 0.
		Katalogeintrag katalogeintrag = adapter.getItem(position - m_listView.getHeaderViewsCount());
        BildseiteTaetigkeitActivity activity = getBildseiteActivity();
        // handleBackPress runs only when the activity exists; if it returns false, nothing below
        // happens.
        if(activity != null && handleBackPress())
		{
        	// Blocks input and disables the list and both buttons before the selection dialog
        	// opens.
        	activity.blockUserInput(true);
        	m_listView.setEnabled(false);
        	m_listView.setClickable(false);
        	okDoneBarHolder.getPosBtn().setEnabled(false);
			okDoneBarHolder.getNegBtn().setEnabled(false);
			Taetigkeit laufendeTaetigkeit = activity.getTaetigkeit();
			// Builds an unplanned task of the running task's type with the tapped catalogue entry.
			Taetigkeit tätigkeit = Taetigkeit.orgazeitUngeplant(laufendeTaetigkeit.ttyp, katalogeintrag);
        	TaetigkeitDialogs.selectTaetigkeit(getPresenter(), tätigkeit, this);
		}
	}	
}
