/*
 * Connects item clicks on list_view to onCarClicked with the raw list position, since header
 * offsets are handled in onCarClicked. It keeps the list view so unbind can remove the listener
 * and release it.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.AdapterView;

import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class FahrtenbuchMitFolgedokumentationFahrzeugwahlFragment_ViewBinding extends AbstractFahrtenbuchFahrzeugwahlFragment_ViewBinding {
	private FahrtenbuchMitFolgedokumentationFahrzeugwahlFragment target;

	private View listView;

	public FahrtenbuchMitFolgedokumentationFahrzeugwahlFragment_ViewBinding(final FahrtenbuchMitFolgedokumentationFahrzeugwahlFragment target, View source) {
		super(target, source);

		this.target = target;

		View view;
		// A required lookup: a missing list_view fails here, with onCarClicked named in the
		// message.
		view = Utils.findRequiredView(source, R.id.list_view, "method 'onCarClicked'");
		listView = view;
		((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				target.onCarClicked(position);
			}
		});
	}

	@Override
	public void unbind() {
		FahrtenbuchMitFolgedokumentationFahrzeugwahlFragment target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		((AdapterView<?>)listView).setOnItemClickListener(null);
		listView = null;

		super.unbind();
	}
}
