/*
 * Spinner adapter for Katalogeintrag items; the base class builds the rows and this subclass only
 * writes each entry's kurzbezeichner into the row's text view.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;

import de.norlania.f3.models.Katalogeintrag;

import java.util.List;

public class KatalogeintragSpinnerAdapter extends NorlaniaSpinnerAdapter<Katalogeintrag> {

	public KatalogeintragSpinnerAdapter(Context context, List<Katalogeintrag> models) {
		super(context, models);
	}

	@Override
	protected final void bindItem(ViewHolder viewHolder, Katalogeintrag item) {
		viewHolder.m_text.setText(item.kurzbezeichner);
	}

}
