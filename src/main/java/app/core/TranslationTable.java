/*
 * Ordered table of word pairs that rewrites text one space-separated word at a time. Lookup scans
 * linearly, so the first matching key wins and a duplicate added later is never used.
 */
package app.core;

import java.util.Vector;

class TranslationTable extends Vector<StringPair>
{
	private String lookup(String key)
	{
		for (int i = 0; i < size(); i++)
		{
			StringPair pair = elementAt(i);
			if (key.equals(pair.getKey()))
			{
				return pair.getValue();
			}
		}
		return key;
	}


	public void add(String key, String value)
	{
		addElement(new StringPair(key, value));
	}


	// Translates word by word; unknown words are kept as they are
	public String translate(String text)
	{
		String[] output = new String[2];
		StringBuffer buffer = new StringBuffer();
		text = text.trim();
		// Each match puts the text before the first space in output[0] and the rest in output[1].
		// "a  b" gives "a" and " b", and trimming drops the extra space.
		while (WildcardMatcher.matchWildcard(text, "* *", output))
		{
			buffer.append(lookup(output[0]));
			buffer.append(" ");
			text = output[1].trim();
		}
		buffer.append(lookup(text));
		return buffer.toString();
	}
}
