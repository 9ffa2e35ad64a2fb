/*
 * Holds two final object references so one method can return both values together.
 */
package app.util;

public class Pair2
{
  public final Object first;

  public final Object second;

  public Pair2(Object o, Object t)
    {
      first = o;
      second = t;
    }

}
