/*
 * Links the call item's label and call icon to the entry screen's fields by id, failing if either
 * view is missing or has the wrong type. unbind clears both fields and throws if it is called
 * twice.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class TelefonieSubmenuFragment_ViewBinding
		implements Unbinder
{
	private TelefonieSubmenuFragment target;

	public TelefonieSubmenuFragment_ViewBinding(TelefonieSubmenuFragment target,
			View source) {
		this.target = target;

		target.mNumberView =
				Utils.findRequiredViewAsType(source, R.id.title_label, "field 'mNumberView'",
						TextView.class);
		target.anrufenIcon =
				Utils
						.findRequiredViewAsType(source, R.id.anrufen, "field 'anrufenIcon'", ImageView.class);
	}

	@Override
	public void unbind() {
		TelefonieSubmenuFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mNumberView = null;
		target.anrufenIcon = null;
	}
}
