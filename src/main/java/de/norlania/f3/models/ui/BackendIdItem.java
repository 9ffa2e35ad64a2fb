/*
 * Labelled value row that also holds a BackendId, stored as given.
 */
package de.norlania.f3.models.ui;

import de.norlania.f3.models.BackendId;

public class BackendIdItem extends LabeledValues {
	public final BackendId backendId;

	public BackendIdItem(String label, String value, String detail, BackendId backendId) {
		super(label, value, detail);
		this.backendId = backendId;
	}
}
