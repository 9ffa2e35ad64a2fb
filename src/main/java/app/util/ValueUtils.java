/*
 * Small null-tolerant helpers that compare values and arrays, convert between null and empty
 * strings, flatten a string table into key-value rows, read a boolean flag from text and
 * percent-encode text. Each method works only on its arguments; TextFormat relies on nullToEmpty.
 */
package app.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public final class ValueUtils
{
  public static boolean allNotNull(Object... objects)
    {
      // With no arguments the loop does nothing, and the result is true.
      for (Object object : objects)
        {
          if (object == null) return false;
        }
      return true;
    }

  public static String nullIfEmpty(String string)
    {
      if ((string == null) || ("".equals(string)))
        {
          return null;
        }
      return string;
    }

  public static boolean equalsNullSafe(Object a, Object b)
    {
      if ((a == null) || (b == null))
        {
          // If either side is null, the result is true only when both are.
          return (a == b);
        }
      return a.equals(b);
    }

  public static boolean arraysEqual(Object[] a, Object[] b)
    {
      if ((a == null) || (b == null))
        {
          return (a == b);
        }
      // Arrays match when both are null, or when they have equal length and pairwise equal
      // elements under equalsNullSafe.
      if (a.length != b.length) return false;

      for (int i = 0; i < a.length; i++)
        {
          if (!equalsNullSafe(a[i], b[i])) return false;
        }
      return true;
    }

  public static String[][] toKeyValueArray(Hashtable<String,String> table)
    {
      String[][] ret = new String[table.size()][2];
      Enumeration<String> keys = table.keys();
      int idx = 0;
      // Row order is whatever order the Hashtable enumerates its keys in.
      while (keys.hasMoreElements())
        {
          String key = keys.nextElement();
          ret[idx][0] = key;
          ret[idx][1] = table.get(key);
          idx++;
        }
      return ret;
    }

  public static String nullToEmpty(String s)
    {
      if (s == null)
        {
          return "";
        }
      return s;
    }

  public static boolean isTrue(String s)
    {
      if (s == null)
        {
          return false;
        }
      // Case is ignored, so "TRUE" and "True" count, while "yes" or " true" with a leading space
      // do not.
      if (("true".equals(s.toLowerCase(Locale.getDefault()))))
        {
          return true;
        }
      return false;
    }

  public static String urlEncode(String toEncode)
    {
      if (toEncode == null)
        {
          return "";
        }
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < toEncode.length(); i++)
        {
          char ch = toEncode.charAt(i);
          // everything except 0-9, A-Z and a-z is percent-encoded
          if (((ch < '0') || (ch > '9')) && ((ch < 'A') || (ch > 'Z'))
              && ((ch < 'a') || (ch > 'z')))
            {
              sb.append("%");
              
              // Characters below 16 get a leading zero, so codes up to 255 always show two
              // lowercase hex digits: newline becomes %0a and space %20.
              if (ch < 16)
                {
                  sb.append("0");
                }
              
              sb.append(Integer.toHexString(ch));
            }
          else
            {
              sb.append(ch);
            }
        }
      return sb.toString();
    }
}
