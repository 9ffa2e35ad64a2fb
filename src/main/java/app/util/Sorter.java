/*
 * Sorts an object array in place by bubble sort, ordering elements by a caller-supplied comparator
 * where a positive result means the first argument belongs after the second.
 */
package app.util;

public class Sorter
{
  public static class NotComparableException extends RuntimeException
  {
    public NotComparableException(Object el1, Object el2)
      {
        super("Element " + el1 + " not comparable with " + el2 + ".");
      }
  }

  public static interface ObjectComparator
  {
    public int compare(Object a, Object b);

  }

  public static void sort(Object[] array,
                          ObjectComparator comp)
    {
      for (int j = array.length - 2; j >= 0; j--)
        {
          int i = 0;
          while (i <= j)
            {
              Object current = array[i];
              Object next = array[i + 1];
              int comparison = comp.compare(current, next);

              // Only a strictly positive result swaps, so equal elements keep their order. Each
              // outer pass moves the largest remaining element up to index j + 1.
              if (comparison > 0)
                {
                  Object helper = array[i];
                  array[i] = array[i + 1];
                  array[i + 1] = helper;
                }

              i++;
            }
        }

    }

}
