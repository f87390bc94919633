/*
 * Sorts in place with a partitioning quick sort that takes the middle entry as pivot. Each pass
 * recurses into the smaller part and loops over the larger, so stack depth stays logarithmic.
 * Equal entries may change order.
 */
package oracle.bali.share.sort;

/**
 * In-place quick sorts of the first <tt>length</tt> entries of an array.
 */
public final class Sort
{
  private Sort()
  {
  }

  /**
   * Sorts <tt>items[0..length)</tt> in the order <tt>comparator</tt> gives.
   */
  public static void qSort(Object[] items, int length, Comparator comparator)
  {
    // Lengths of 0, 1 or less need no work.
    if (items != null && length > 1)
      _qSort(items, 0, length - 1, comparator);
  }

  /**
   * Sorts <tt>items[0..length)</tt> ascending or descending.
   */
  public static void qSort(int[] items, int length, boolean ascending)
  {
    if (items != null && length > 1)
      _qSort(items, 0, length - 1, ascending);
  }

  private static void _qSort(Object[] a, int lo, int hi, Comparator c)
  {
    while (lo < hi)
    {
      // The unsigned shift keeps lo + hi from going negative on overflow.
      Object pivot = a[(lo + hi) >>> 1];
      int i = lo;
      int j = hi;

      while (i <= j)
      {
        // Both scans stop on entries equal to the pivot, so they never run past the range. Equal
        // entries get swapped, which keeps parts balanced when there are many duplicates.
        while (c.compare(a[i], pivot) < 0)
          i++;
        while (c.compare(a[j], pivot) > 0)
          j--;
        if (i <= j)
        {
          Object t = a[i];
          a[i] = a[j];
          a[j] = t;
          i++;
          j--;
        }
      }

      // recurse into the smaller part, loop over the larger one
      if (j - lo < hi - i)
      {
        _qSort(a, lo, j, c);
        lo = i;
      }
      else
      {
        _qSort(a, i, hi, c);
        hi = j;
      }
    }
  }

  /**
   * Same algorithm; descending flips every comparison.
   */
  private static void _qSort(int[] a, int lo, int hi, boolean ascending)
  {
    while (lo < hi)
    {
      int pivot = a[(lo + hi) >>> 1];
      int i = lo;
      int j = hi;

      while (i <= j)
      {
        while (ascending ? a[i] < pivot : a[i] > pivot)
          i++;
        while (ascending ? a[j] > pivot : a[j] < pivot)
          j--;
        if (i <= j)
        {
          int t = a[i];
          a[i] = a[j];
          a[j] = t;
          i++;
          j--;
        }
      }

      if (j - lo < hi - i)
      {
        _qSort(a, lo, j, ascending);
        lo = i;
      }
      else
      {
        _qSort(a, i, hi, ascending);
        hi = j;
      }
    }
  }
}
