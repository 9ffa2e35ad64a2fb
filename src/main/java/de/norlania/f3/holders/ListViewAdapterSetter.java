/*
 * Wraps one ListView so callers can swap its adapter without holding a reference to the view
 * itself.
 */
package de.norlania.f3.holders;

import android.widget.BaseAdapter;
import android.widget.ListView;

public class ListViewAdapterSetter {
	private final ListView listView;
	public ListViewAdapterSetter(ListView listView) {
		super();
		this.listView = listView;
	}
	
	public void setAdapter(BaseAdapter lva) {
		listView.setAdapter(lva);
	}
	
}
