/*
 * Fills a ListView with BackendIdItem rows, each with a label, a value and an optional detail text
 * shown under a hint title. A medication button is shown only when the session core is ready and a
 * MediPlanErfassung exists for the item's backendId. The medicationPlan setting must also be
 * enabled. A click opens a DalretorFragment with that record's medications, titled with the
 * customer's long name, as a tab of the hosting BildseiteActivity.
 */
package de.norlania.chatlist.adapter;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.DalretorFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.ui.BackendIdItem;
import de.norlania.mediplan.models.dalretor.Dalretor;

import app.core.SessionService;
import app.core.AppSettings;
import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import kotlin.collections.ArraysKt;

import java.util.List;

/**
 * Ein Adapter, der in einer ListView Items anzeigt, die jeweils bis zu drei Zeilen Text enthalten.
 */
public final class BueroMedisAdapter extends ArrayAdapter<BackendIdItem> {

	public BueroMedisAdapter(Context context) {
		super( context, R.layout.list_item_buero_medis );
	}

	@Override
	public View getView( final int position, View view, final ViewGroup parent ) {

		if ( view == null )
		{

			// The view is inflated without a parent, so layout parameters from the list are not
			// applied at inflation.
			view = View.inflate( getContext(), R.layout.list_item_buero_medis, null );

		}

		final BackendIdItem item = getItem( position );

		if ( item != null ) {

			final TextView title = view.findViewById( ViewIds.title );
			title.setText(item.label );

			final TextView subtitle = view.findViewById( ViewIds.subtitle );
			subtitle.setText(item.value );

			final TextView subTitleHinweise = view.findViewById( ViewIds.titelHinweise );
			CharSequence hinweise = item.detail;
			// The hint title and the hint text are both shown only when item.detail is non-empty;
			// detail must not be null, or length() fails.
			ViewUtilsKt.setVisible(subTitleHinweise, hinweise.length() > 0);

			final TextView subHinweise = view.findViewById( ViewIds.textHinweise );
			hinweise = item.detail;
			ViewUtilsKt.setVisible(subHinweise, hinweise.length() > 0);

			hinweise = item.detail;
			if ( hinweise.length() > 0 )
			{

				subHinweise.setText( item.detail );

			}

			// The core may not be ready yet; in that case the medication button is hidden.
			final SessionService core = NorlaniaApp.getCoreIfReady();
			final CupboardDao storage = core != null ? core.getMessageFactory() : null;
			// All four conditions must hold to show the button: the core is ready, storage exists,
			// a medication plan record exists for the backendId, and the setting is on.
			if ( storage != null && storage.findMediPlanErfassung( item.backendId ) != null && NorlaniaApp.getInstance().getConfig().isSettingEnabled( AppSettings.medicationPlan ) )
			{
				final LinearLayout buttonContainer = view.findViewById( ViewIds.buttonContainer );

				ViewUtilsKt.setVisible(buttonContainer, true);

				final ImageView btn = view.findViewById( ViewIds.button );

				btn.setOnClickListener( view1 -> BueroMedisAdapter.this.showMedikationen( storage, item, BueroMedisAdapter.this, view1 ) );

			}
			else
			{
				// The else branch hides the button and removes its listener, because a recycled
				// row may still carry both from a previous item.
				final LinearLayout buttonContainer = view.findViewById( ViewIds.buttonContainer );
				ViewUtilsKt.setVisible(buttonContainer, false);
				final ImageView btn = view.findViewById( ViewIds.button );
				btn.setOnClickListener( null );
			}

		}

		return view;
	}

	/**
	 * Methode, um Medikationen anzuzeigen
	 *
	 * @param storage
	 *         CupboardDao
	 * @param item
	 *         BackendIdItem
	 * @param bueroMedisAdapter
	 *         BueroMedisAdapter
	 * @param view1
	 *         der angeklickte Button; die Medikationen werden im {@link DalretorFragment} angezeigt
	 */
	private static void showMedikationen( final CupboardDao storage, final BackendIdItem item, final BueroMedisAdapter bueroMedisAdapter, final View view1 ) {

		// The record is looked up again at click time, so the dialog shows the current data rather
		// than data from binding time.
		final MediPlanErfassung mediplanErfassung = storage.findMediPlanErfassung( item.backendId );
		final Dalretor[] medikationen = mediplanErfassung != null ? mediplanErfassung.getMedikationen() : null;
		List<Dalretor> medikations = medikationen != null ? ArraysKt.asList(medikationen) : null;

		if ( medikations == null )
		{
			// A missing record or missing medications gives an empty list, so the fragment is
			// still created and shown.
			medikations = CollectionsKt.emptyList();
		}

		final DalretorFragment fragment = DalretorFragment.companion.create(medikations);

		final KundeMitInfo kundeMitInfo = storage.findKundeMitInfoById( item.backendId );
		final Kunde kunde = kundeMitInfo != null ? kundeMitInfo.kunde() : null;
		String title = kunde != null ? TaetigkeitHelper.bezeichnerKundeLang(kunde)
																													 : null;
		if ( title == null )
		{
			// The title falls back to an empty string when no customer is found for the backendId.
			title = "";
		}
		final Bundle mArguments = fragment.getArguments();
		// The title is stored only if the fragment already has an arguments bundle; otherwise the
		// fragment gets no title.
		if ( mArguments != null )
		{

			mArguments.putString( "KEY_STEP_TITLE", title );
			fragment.setArguments(mArguments);

		}

		final Context context = bueroMedisAdapter.getContext();
		final BildseiteActivity bildseiteActivity = context instanceof BildseiteActivity ? (BildseiteActivity) context : null;

		// Nothing is shown if the adapter's context is not a BildseiteActivity.
		if ( bildseiteActivity != null )
		{

			bildseiteActivity.showTabs(CollectionsKt.listOf(fragment), null, false, false, null);

		}
	}

}
