/*
 * Keeps a display name for each thread, padded or cut to exactly twelve characters, in a static
 * table keyed by the thread's identity hash code. Lookups for the current thread fall back to that
 * number when no name was stored.
 */
package app.util;

import java.util.Hashtable;

public class ThreadNames
{
  private final static Hashtable<Integer,String> threadNames = new Hashtable<Integer,String>();

  public static synchronized void setThreadName(Thread t, String name)
    {
      // A null name throws here. "main" becomes "main" plus eight spaces, and longer names keep
      // their first twelve characters.
      if (name.length() > 12)
        {
          name = name.substring(0, 12);
        }

      else
        {
          StringBuilder sb = new StringBuilder(name);
          while (sb.length() < 12)
            {
              sb.append(" ");
            }
          name = sb.toString();
        }

      threadNames.put(threadId(t), name);

    }

  public static String getThreadName()
    {
      Thread currentThread = Thread.currentThread();
      Integer threadKey = threadId(currentThread);
      String letter = threadNames.get(threadKey);

      if (letter == null)
        {
          // With no stored name, the identity hash code itself is returned as text.
          return String.valueOf(threadKey);
        }
      else
        {
          return letter;
        }

    }
  
  private static Integer threadId(Thread t)
    {
      return System.identityHashCode(t);
    }

  public static synchronized void clearThreadName()
    {
      threadNames.remove(threadId(Thread.currentThread()));
    }
}
