/*
 * Vector of Rotator entries with a helper that builds each one.
 */
package app.core;

import java.util.Vector;

class RotatorList extends Vector<Rotator>
{
	public void add(String name, boolean shuffle, StringList list)
	{
		addElement(new Rotator(name, shuffle, list));
	}
}
