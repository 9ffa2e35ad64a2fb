/*
 * Links the six views of the customer submenu to the fields by id when constructed, failing if any
 * view is missing. Four of the six are also checked against their declared type. unbind sets all
 * six back to null and throws if it is called a second time.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class TelefonieSubmenuKundeFragment_ViewBinding
		implements Unbinder
{
	private TelefonieSubmenuKundeFragment target;

	public TelefonieSubmenuKundeFragment_ViewBinding(TelefonieSubmenuKundeFragment target,
			View source) {
		this.target = target;

		target.m_kundenName =
				Utils.findRequiredViewAsType(source, R.id.kunden_name_view, "field 'm_kundenName'",
						TextView.class);
		target.m_kundenMerkmal =
				Utils.findRequiredViewAsType(source, R.id.kunden_merkmal, "field 'm_kundenMerkmal'",
						TextView.class);
		target.m_kundenakteButton =
				Utils.findRequiredViewAsType(source, R.id.open_kundenakte,
						"field 'm_kundenakteButton'", Button.class);
		// The two warnings are plain View fields, so they are found without a type check.
		target.m_kundeKeineNummernWarning =
				Utils.findRequiredView(source, R.id.keinenummern_badge_warningText,
						"field 'm_kundeKeineNummernWarning'");
		target.m_kundeKeineInfoWarning =
				Utils.findRequiredView(source, R.id.keine_kundeninfo_warning,
						"field 'm_kundeKeineInfoWarning'");
		target.m_scrollView =
				Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'm_scrollView'",
						ScrollView.class);
	}

	@Override
	public void unbind() {
		TelefonieSubmenuKundeFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// target is cleared before the fields, so a repeated unbind hits the exception above.
		this.target = null;

		target.m_kundenName = null;
		target.m_kundenMerkmal = null;
		target.m_kundenakteButton = null;
		target.m_kundeKeineNummernWarning = null;
		target.m_kundeKeineInfoWarning = null;
		target.m_scrollView = null;
	}
}
