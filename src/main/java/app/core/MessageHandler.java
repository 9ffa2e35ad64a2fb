/*
 * Action listener receiving TextValue messages, some tagged with van and system strings.
 */
package app.core;

import de.norlania.f3.models.TextValue;

public interface MessageHandler extends ActionListener
{
	void onReceive(TextValue msg);
	void onNotify(String van, TextValue msg);
	void onUpdate(String van, String system, TextValue element);
	void onMessage(String van, String system, TextValue tv);
}
