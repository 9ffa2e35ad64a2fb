/*
 * Callback interface with a bare change signal and a delivered PhoneContactList.
 */
package app.core;

import de.norlania.f3.models.PhoneContactList;

public interface ChangeListener {
	
	void onChanged();
	
	public void onResult(PhoneContactList contacts);

}
