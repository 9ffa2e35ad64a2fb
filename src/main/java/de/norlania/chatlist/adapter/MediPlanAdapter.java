/*
 * Hands the ListView one placeholder layout per MediPlan entry, reusing a recycled view when one
 * is given. No data from the MediPlan item is bound, so every row looks the same and only the item
 * count comes from the adapter's data.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.norlania.f3.de.full.R;
import de.norlania.mediplan.models.medikationsplan.MediPlan;

public final class MediPlanAdapter extends ArrayAdapter<MediPlan> {

	public MediPlanAdapter( final Context context ) {
		super( context, R.layout.list_item_sis_anhang_mediplan_placeholder);
	}

	@Override
	public View getView( final int position, View convertView, final ViewGroup parent ) {

		LayoutInflater inflater;
		View view;

		if ( convertView == null ) {

			inflater = LayoutInflater.from( getContext());
			convertView = inflater.inflate( R.layout.list_item_sis_anhang_mediplan_placeholder, parent, false);

		}

		view = convertView;
		return view;

	}

}
