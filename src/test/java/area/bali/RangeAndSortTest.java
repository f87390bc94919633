/*
 * Checks Range.addRanges and the share library's Sort.qSort on object and int arrays with literal
 * inputs. _text writes ranges as [lower,upper] joined by spaces, so one string comparison checks a
 * whole merged result.
 */
package area.bali;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.bali.share.collection.Range;
import oracle.bali.share.sort.LexiComparator;
import oracle.bali.share.sort.Sort;

import org.junit.jupiter.api.Test;

/**
 * The merging of selection ranges, which rests on the quick sort of the
 * share library.
 */
class RangeAndSortTest
{
  @Test
  void unsortedOverlappingAndAdjacentRangesAreCondensed()
  {
    Range[] a = { new Range(20, 25), new Range(0, 5) };
    Range[] b = { new Range(6, 9), new Range(2, 3), new Range(40, 41) };

    // [0,5] and [6,9] are adjacent and merge into [0,9], and [2,3] lies inside them. [20,25] and
    // [40,41] stay apart, though neither input array is sorted.
    Range[] merged = Range.addRanges(a, b);

    assertEquals("[0,9] [20,25] [40,41]", _text(merged));
  }

  @Test
  void quickSortOrdersOnlyTheGivenPrefix()
  {
    Object[] words = { "pear", "apple", "fig", "zz-untouched", "aa-untouched" };
    // A count of 3 sorts only the first three entries; the two after them keep their places
    // although they are out of order.
    Sort.qSort(words, 3, LexiComparator.getComparator());
    assertArrayEquals(new Object[] { "apple", "fig", "pear", "zz-untouched", "aa-untouched" },
                      words);
  }

  @Test
  void intSortGoesEitherWayWithDuplicates()
  {
    int[] up = { 5, 1, 4, 1, 3 };
    // true sorts ascending and false descending; duplicate values are kept, not collapsed.
    Sort.qSort(up, up.length, true);
    assertArrayEquals(new int[] { 1, 1, 3, 4, 5 }, up);

    int[] down = { 2, 9, 2, 7 };
    Sort.qSort(down, down.length, false);
    assertArrayEquals(new int[] { 9, 7, 2, 2 }, down);
  }

  private static String _text(Range[] ranges)
  {
    StringBuilder b = new StringBuilder();
    for (Range r : ranges)
    {
      if (b.length() > 0)
        b.append(' ');
      b.append('[').append(r.getLowerLimit()).append(',').append(r.getUpperLimit()).append(']');
    }
    return b.toString();
  }
}
