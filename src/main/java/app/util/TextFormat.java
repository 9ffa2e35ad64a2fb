/*
 * Turns values into short display strings: it quotes and escapes text, pads strings and numbers to
 * a width, truncates, splits on delimiter characters, expands %s/%q/%% templates and renders
 * lists, vectors and arrays. Every method is static and keeps no state. describe and formatArgs
 * build on quote and simpleName, listToString hands off to arrayToString, and tailOfLastToken
 * calls itself on the token it picks. Null handling differs per method: some return the text null,
 * truncateWithSuffix returns null, and others throw.
 */
package app.util;

import de.norlania.f3.models.Taetigkeit;

import java.util.List;
import java.util.Vector;

public final class TextFormat
{

  /**
   * Picks the last comma-separated token that is not blank and keeps its final five characters,
   * marking a cut with "...". Example: for "alpha, beta, gamma-delta" the loop takes
   * "gamma-delta", and the recursive call returns "...delta".
   */
  public static String tailOfLastToken(String str)
    {
      str = ValueUtils.nullToEmpty(str);

      // String.split drops trailing empty parts. So "abc," yields one part and takes the
      // single-token path, while ",,," yields none and reaches the final empty-string return.
      String[] split = str.split(",");
      if (split.length == 1)
        {
          str = split[0].trim();
          int length = str.length();
          int startIndex = Math.max(0, length - 5);
          // The second trim drops a space that can start the tail: "abcdef ghij" has startIndex 6,
          // giving " ghij" and then "...ghij".
          String substring = str.substring(startIndex).trim();
          if (length <= 5)
            {
              return substring;
            }
          return "..." + substring;
        }

      for (int i = (split.length - 1); i >= 0; i--)
        {
          String theLastPart = split[i].trim();
          // Whitespace-only parts, like the last one in "a,b, ", are skipped, so the tail comes
          // from "b". The chosen token has no comma left, so the recursive call takes the
          // single-token path.
          if (theLastPart.isEmpty())
            {
              continue;
            }
          else
            {
              return tailOfLastToken(theLastPart);
            }
        }
      return "";
    }

  /**
   * Builds a debug description by runtime type: null, String, Vector and Exception get special
   * forms, and anything else uses toString.
   */
  public static String describe(Object o)
    {
      if (o == null)
        {
          return "<<null>>";
        }
      else if (o instanceof String)
        {
          return quote(o.toString());
        }
      else if (o instanceof Vector)
        {
          Vector vec = (Vector) o;
          StringBuffer desc = new StringBuffer();
          desc.append("[Vector: size=");
          desc.append(vec.size());
          if (vec.size() > 0)
            {
              desc.append(", [0]=");
              String firstElem = describe(vec.elementAt(0));
              // A long first element keeps its first 15 characters and its last one, so a closing
              // quote or bracket survives. The string abcdefghijklmnopq quotes to 19 characters
              // and shows as "abcdefghijklmn<<[...]>>".
              if (firstElem.length() > 15)
                {
                  desc.append(firstElem.substring(0, 15));
                  desc.append("<<[...]>>");
                  desc.append(firstElem.charAt(firstElem.length()-1));
                }
              else
                {
                  desc.append(firstElem);
                }
            }
          desc.append("]");
          return desc.toString();
        }
      else if (o instanceof Exception)
        {
          // Exceptions print as their unqualified class name and message, e.g.
          // [IllegalStateException: boom].
          return "["
                 + TextFormat.simpleName(o.getClass().getName()) + ": "
                 + ((Exception) o).getMessage() + "]";
        }
      else
        {
          return o.toString();
        }
    }

  /**
   * way picks the side: positive puts s first and pads after it, negative pads before s, and zero
   * emits only padding. pad("ab", 5, '.', false, 1) gives "ab...", and a string already at minsize
   * gets no padding.
   */
  public static String pad(String s,
                           int minsize,
                           char padding,
                           boolean justify,
                           int way)
    {
      StringBuffer sb = new StringBuffer();
      if (way > 0)
        {
          sb.append(s);
        }

      for (int i = s.length(); i < minsize; i++)
        {
          sb.append(padding);
        }

      if (way < 0)
        {
          sb.append(s);
        }

      if (justify)
        {
          sb.setLength(Math.max(sb.length(), minsize));
        }
      return sb.toString();
    }

  public static String padInt(int n, int total, char padding)
    {
      String s = String.valueOf(n);
      int diff = total - s.length();
      // Example: n = 7 and total = 3 give diff 2 and "007". A number already as wide as total
      // comes back unchanged.
      if (diff < 1) return s;
      StringBuffer sb = new StringBuffer(total);
      for (int i = diff; i > 0; i--)
        {
          sb.append(padding);
        }
      sb.append(s);
      return sb.toString();
    }

  public static String simpleName(String fqn)
    {
      // "java.lang.IllegalStateException" gives "IllegalStateException"; a name without dots is
      // returned as is.
      int lastIndex = fqn.lastIndexOf('.');
      if (lastIndex == -1)
        {
          return fqn;
        }
      else
        {
          return fqn.substring(lastIndex + 1, fqn.length());
        }
    }

  /**
   * Wraps text in double quotes and escapes tab, newline, carriage return, double quote and
   * backslash, so a"b becomes "a\"b". Null gives the bare word null without quotes, which keeps it
   * distinct from the quoted string "null".
   */
  public static String quote(String theString)
    {
      if (theString == null)
        {
          return "null";
        }

      int currentPos;
      StringBuffer target = new StringBuffer();
      target.append("\"");
      for (currentPos = 0; currentPos < theString.length(); currentPos++)
        {
          char currentChar = theString.charAt(currentPos);
          String s = "";

          switch (currentChar)
            {
              case '\t':
                s = "\\t";
              break;
              case '\n':
                s = "\\n";
              break;
              case '\r':
                s = "\\r";
              break;
              case '"':
                s = "\\\"";
              break;
              case '\\':
                s = "\\\\";
              break;
            }

          if (!"".equals(s))
            {
              target.append(s);
              continue;
            }

          target.append(theString.charAt(currentPos));
        }
      target.append("\"");
      return target.toString();
    }

  /**
   * Splits src at any of the delimiter characters and never emits empty tokens. "a,,b;c;" with
   * delimiters , and ; gives {"a", "b", "c"}, and an empty or all-delimiter source gives an empty
   * array.
   */
  public static String[] splitOnChars(String src, char[] delims)
    {
      int currentPos = 0;
      StringBuffer current = new StringBuffer();
      Vector targetVector = new Vector();

      while (currentPos < src.length())
        {

          char currentChar = src.charAt(currentPos);
          boolean isDelim = false;
          for (int i = 0; i < delims.length; i++)
            {
              if (currentChar == delims[i])
                {

                  isDelim = true;

                  if (current.length() > 0)
                    {
                      targetVector.addElement(current.toString());
                      current = new StringBuffer();
                    }

                  break;
                }
            }

          if (!isDelim)
            {
              current.append(currentChar);
            }

          currentPos++;
        }

      // Flushes the last token, which has no delimiter after it.
      if (current.length() > 0)
        {
          targetVector.addElement(current.toString());
        }

      String[] target = new String[targetVector.size()];
      targetVector.copyInto(target);

      return target;
    }

  /**
   * Expands a template left to right: %s inserts the next argument, %q inserts it through quote,
   * and %% gives one percent sign. Arguments are consumed in order, so "%s=%q" with {"k", "v"}
   * gives k="v".
   */
  public static String formatArgs(String format, String[] args)
    {
      final int len = format.length();
      final StringBuffer sb = new StringBuffer(len);
      final char[] input = new char[len];
      int currentPos = 0;
      int currentArg = 0;

      format.getChars(0, len, input, 0);

      while (currentPos < len)
        {
          char currentChar = input[currentPos++];

          if (currentChar != '%')
            {
              sb.append(currentChar);
              continue;
            }

          // A % as the very last character is kept literally instead of reading past the end.
          if (currentPos == len)
            {
              sb.append('%');
              continue;
            }

          try
            {
              switch (input[currentPos++])
                {

                  case '%':
                    sb.append('%');
                  break;

                  case 's':
                    sb.append(args[currentArg++]);
                  break;

                  case 'q':
                    sb.append(quote(args[currentArg++]));
                  break;

                  default:
                    throw new RuntimeException("Encountered unknown format sequence: %" + input[currentPos - 1]);

                }
            }
          catch (ArrayIndexOutOfBoundsException aie)
            {
              // Running out of arguments surfaces from args[currentArg++] and is rethrown with a
              // message about the mismatch.
              throw new ArrayIndexOutOfBoundsException("Too many format sequences encountered / not enough arguments given");
            }
        }

      // Leftover arguments also fail, so the count of %s and %q sequences must equal args.length
      // exactly; %% consumes none.
      if (currentArg != args.length)
        {
          throw new RuntimeException("Too many arguments ( "
                                     + args.length
                                     + ") given / not enough format sequences ("
                                     + currentArg + ") encountered.");
        }

      return sb.toString();
    }

  public static String listToString(List l)
    {
      if (l == null)
        {
          return "null";
        }
      // Copying into an array lets the list render exactly like arrayToString, e.g. {a, b}.
      Object[] oArray = new Object[l.size()];
      oArray = l.toArray(oArray);
      return arrayToString(oArray);
    }

  public static String vectorToString(Vector<?> v)
    {
      if (v == null)
        {
          return "(vec)(null)";
        }
      StringBuffer target = new StringBuffer();
      target.append("(vec)(");
      // Elements are appended with no separator, so a vector of "a" and "b" gives (vec)(ab).
      for (int i = 0; i < v.size(); i++)
        {
          target.append(v.elementAt(i));
        }

      target.append(")");
      return target.toString();
    }

  public static String arrayToString(Object[] array)
    {
      if (array == null)
        {
          return "null";
        }
      StringBuffer target = new StringBuffer();
      target.append("{");
      for (int i = 0; i < array.length; i++)
        {
          target.append(array[i]);
          // No separator follows the last element, so three items render as {1, 2, 3}; null
          // elements print as null.
          if (i < (array.length - 1))
            {
              target.append(", ");
            }
        }

      target.append("}");
      return target.toString();
    }
  
  public static String taetigkeitsToString(Taetigkeit[] array)
  {
    if (array == null)
      {
        return "null";
      }
    StringBuffer target = new StringBuffer();
    target.append("{");
    for (int i = 0; i < array.length; i++)
      {
        // Each element must be non-null, since toStringAnonym is called on it directly; the layout
        // matches arrayToString.
        target.append(array[i].toStringAnonym());
        if (i < (array.length - 1))
          {
            target.append(", ");
          }
      }
    target.append("}");
    return target.toString();
  }

  public static String truncateWithSuffix(String s, int maxLen, String suffix)
    {
      if (s == null)
        {
          return null;
        }
      // Longer strings are cut so that the result, suffix included, is exactly maxLen long:
      // "abcdefghij" with maxLen 6 and "..." gives "abc...". A null suffix counts as empty. A
      // suffix longer than maxLen makes the substring end negative and throws.
      if (s.length() <= maxLen)
        {
          return s;
        }
      suffix = ValueUtils.nullToEmpty(suffix);
      return s.substring(0, maxLen - suffix.length()) + suffix;
    }

  /**
   * Replaces the five XML special characters with entity references, so a<b & c becomes a&lt;b
   * &amp; c; null returns the text null.
   */
  public static String escapeXml(String s)
    {
      if (s == null)
        {
          return "null";
        }

      StringBuffer escaped = new StringBuffer();
      for (int i = 0; i < s.length(); i++)
        {
          char c = s.charAt(i);

          String replacement;
          switch (c)
            {
              case '"':
                replacement = "&quot;";
              break;

              case '\'':
                replacement = "&apos;";
              break;

              case '<':
                replacement = "&lt;";
              break;

              case '>':
                replacement = "&gt;";
              break;

              case '&':
                replacement = "&amp;";
              break;

              default:
                replacement = null;
            }

          if (replacement == null)
            {
              escaped.append(c);
              continue;
            }

          escaped.append(replacement);
        }

      return escaped.toString();
    }
}
