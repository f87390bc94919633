/* Stand-in for the IDE platform's DateComparator: orders dates, nulls first. */
package oracle.javatools.util;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<Date> {
  private static final DateComparator INSTANCE = new DateComparator();

  public static DateComparator getInstance() {
    return INSTANCE;
  }

  public int compare(Date a, Date b) {
    return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b);
  }
}
