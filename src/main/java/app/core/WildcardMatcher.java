/*
 * String helpers built around a small pattern matcher. matchWildcard walks the pattern: literal
 * runs are checked with matchPrefixLength, a '*' capture ends where indexOfPattern finds the next
 * literal run, and a '#' capture takes leadingDigits. The other static helpers reformat spacing,
 * count a character, pad with spaces and map characters one to one.
 */
package app.core;

class WildcardMatcher
{
	/**
	 * Counts the leading characters of string that equal the pattern's literal run, stopping at
	 * '*', at '#' or at either string's end. A mismatch gives -1. ("ab x", "ab*") gives 2, and
	 * ("a", "ab") gives 1.
	 */
	private static int matchPrefixLength(String string, String prefix)
	{
		int n = 0;
		int i = 0;
		int j = 0;
		char c;

		while (i < string.length() &&
				j < prefix.length() &&
				(c = prefix.charAt(j)) != '*' &&
				c != '#')
		{
			if (string.charAt(i) != c)
			{
				return -1;
			}
			i++;
			j++;
			n++;
		}
		return n;
	}

	/*
	 * Collapses runs of spaces, drops spaces in front of ',' and '.', and
	 * puts a space in front of '?'.
	 */

	static String formatSpaces(String string)
	{
		StringBuffer buffer = new StringBuffer();
		char c;

		if (string.length() == 0)
		{
			return string;
		}

		// Each pass decides what to do with the previous character c by looking at the next one,
		// and the last character is appended after the loop. "a  ,b?" becomes "a,b ?".
		c = string.charAt(0);

		for (int i = 1; i < string.length(); i++)
		{
			if (c == ' ' &&
					(string.charAt(i) == ' ' ||
							string.charAt(i) == ',' ||
							string.charAt(i) == '.'))
			{
				//  do nothing
			}
			else if (c != ' ' && string.charAt(i) == '?')
			{
				buffer.append(c);
				buffer.append(" ");
			}
			else
			{
				buffer.append(c);
			}
			c = string.charAt(i);
		}
		buffer.append(c);
		return buffer.toString();
	}


	static int countChar(String string, char find)
	{
		int count = 0;

		for (int i = 0; i < string.length(); i++)
		{
			if (string.charAt(i) == find)
			{
				count++;
			}
		}

		return count;
	}


	/**
	 * Counts ASCII digits at the start: "12ab" gives 2 and "ab" gives 0, so a '#' capture may be
	 * empty.
	 */
	private static int leadingDigits(String string)
	{
		int count = 0;

		for (int i = 0; i < string.length(); i++)
		{
			if ("0123456789".indexOf(string.charAt(i)) != -1)
			{
				count++;
			}
			else
			{
				break;
			}
		}

		return count;
	}


	/**
	 * Returns the first offset where the pattern's leading literal run matches, or -1. A pattern
	 * starting with '*' or '#' matches at 0 at once, and an empty string always gives -1.
	 */
	private static int indexOfPattern(String string, String pattern)
	{
		int i = 0;

		while (i < string.length())
		{
			int m = matchPrefixLength(string.substring(i), pattern);
			if (m >= 0)
			{
				return i;
			}
			i++;
		}

		return -1;
	}


	/**
	 * Returns whether the whole string fits the pattern. Captures are written into output as they
	 * are found, even when the result is false.
	 */
	static boolean matchWildcard(String string, String pattern, String[] output)
	{
		return matchInternal(string, pattern, output);
	}


	/*
	 * '*' captures any text up to the rest of the pattern, '#' captures
	 * leading digits; each capture is stored in the next slot of output.
	 */
	private static boolean matchInternal(String string,
										 String pattern,
										 String[] output)
	{
		int icursor = 0;
		int ocursor = 0;
		int mcursor = 0;

		// The loop stops once output is full. Any pattern left over then fails the final check, so
		// output needs one slot per wildcard.
		while (mcursor < pattern.length() &&
				ocursor < output.length)
		{
			char c = pattern.charAt(mcursor);
			switch (c)
			{
				case '*':
				{
					mcursor++;
					if (mcursor == pattern.length())
					{
						// A trailing '*' takes the rest of the string, which may be empty.
						output[ocursor++] = string.substring(icursor);
						icursor = string.length();
					}
					else
					{
						// The capture ends at the first place the rest of the pattern matches.
						// When '*' is directly followed by '*' or '#', that place is offset 0 and
						// the capture is empty.
						int off = indexOfPattern(string.substring(icursor),
												 pattern.substring(mcursor));
						if (off < 0)
						{
							return false;
						}
						output[ocursor++] = string.substring(icursor,
															 icursor + off);
						icursor += off;
					}
				}
				break;

				case '#':
				{
					int off = leadingDigits(string.substring(icursor));
					output[ocursor++] = string.substring(icursor, icursor + off);
					icursor += off;
					mcursor++;
				}
				break;

				default:
				{
					int n = matchPrefixLength(string.substring(icursor),
											  pattern.substring(mcursor));
					// A literal that meets the end of the string gives 0 and a mismatch gives -1.
					// Either ends the match as false.
					if (n > 0)
					{
						icursor += n;
						mcursor += n;
					}
					else
					{
						return false;
					}
				}
				break;
			}
		}

		// Success needs both the string and the pattern to be used up.
		return (icursor >= string.length()) &&
				(mcursor >= pattern.length());
	}


	/**
	 * Adds only the missing edge spaces: "" becomes " ", "ab " becomes " ab " and " ab " is
	 * returned unchanged.
	 */
	static String padWithSpaces(String s)
	{
		String r = s;
		if (s.length() == 0)
		{
			return " ";
		}
		char left = s.charAt(0);
		char right = s.charAt(s.length() - 1);
		if (left == ' ' && right == ' ')
		{
			return s;
		}
		if (left == ' ' && right != ' ')
		{
			return new StringBuilder().append(s).append(" ").toString();
		}
		if (left != ' ' && right == ' ')
		{
			return new StringBuilder().append(" ").append(s).toString();
		}
		if (left != ' ' && right != ' ')
		{
			return new StringBuilder().append(" ").append(s).append(" ").toString();
		}
		return r;
	}


	/**
	 * Replaces each character of in with the one at the same index of out, pair by pair, so a
	 * later pair can remap an earlier result. With in "ab" and out "bc", "a" becomes "c". out must
	 * be at least as long as in.
	 */
	public static String replaceChars(String input, String in, String out)
	{
		String r = input;

		for (int i = 0; i < in.length(); i++)
		{
			r = r.replace(in.charAt(i), out.charAt(i));
		}
		return r;
	}
}
