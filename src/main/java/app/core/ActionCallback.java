/*
 * Action listener that also receives the ActivationResult of an activation.
 */
package app.core;

import de.norlania.f3.models.ActivationResult;

public interface ActionCallback extends ActionListener
{
	@Override
	void confirm();
	void onResult(ActivationResult activate);
}
