/*
 * Links the dial pad screen's table and its two text fields to the views with the matching ids in
 * source. Each lookup is required and type-checked. unbind sets the fields back to null and may
 * run only once, because a second call throws.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class TelefonNummerEingabeFragment_ViewBinding
		implements Unbinder
{
	private TelefonNummerEingabeFragment target;

	public TelefonNummerEingabeFragment_ViewBinding(TelefonNummerEingabeFragment target,
			View source) {
		this.target = target;

		target.mTable =
				Utils.findRequiredViewAsType(source, R.id.nummer_eingabe_table_layout, "field 'mTable'",
						TableLayout.class);
		target.m_Nummer =
				Utils.findRequiredViewAsType(source, R.id.number_view, "field 'm_Nummer'",
						TextView.class);
		target.m_Name =
				Utils.findRequiredViewAsType(source, R.id.name_view, "field 'm_Name'", TextView.class);
	}

	@Override
	public void unbind() {
		TelefonNummerEingabeFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mTable = null;
		target.m_Nummer = null;
		target.m_Name = null;
	}
}
