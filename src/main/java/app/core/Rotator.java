/*
 * Cycles through a shared string list, either stepping in order with wraparound to 0 or jumping to
 * a random slot before each step.
 */
package app.core;

import java.util.Random;

class Rotator
{
	private String name;
	private int index;
	private boolean shuffle;
	private StringList list;
	private final Random random;


	Rotator(String name, boolean shuffle, StringList list)
	{
		this.name = name;
		this.shuffle = shuffle;
		this.list = list;
		this.index = 100;
		this.random = new Random();
	}


	boolean isShuffle()
	{
		return shuffle;
	}


	String current()
	{
		int listSize = list.size();
		if (listSize == 0)
		{
			return null;
		}
		return list.elementAt(index);
	}


	String getName()
	{
		return name;
	}


	void advance()
	{
		int listSize = list.size();
		if (shuffle)
		{
			// The increment below still applies after a random pick: with size 3, a pick of 2
			// becomes 3 and wraps to 0. An empty list makes nextInt throw here.
			index = random.nextInt(listSize);
		}
		index++;
		if (index >= listSize)
		{
			index = 0;
		}
	}
}
