/*
 * A single shared comparator that orders database nodes by the natural String order of their short
 * labels.
 */
package oracle.dbtools.raptor.schemabrowser.model;

import java.util.Comparator;

import oracle.dbtools.raptor.navigator.impl.DatabaseNode;

/**
 * Orders database nodes by their labels.
 */
public final class DatabaseNodeComparator implements Comparator<DatabaseNode> {
  private static final DatabaseNodeComparator INSTANCE = new DatabaseNodeComparator();

  private DatabaseNodeComparator() {
  }

  public static DatabaseNodeComparator getInstance() {
    return INSTANCE;
  }

  @Override
  public int compare(DatabaseNode a, DatabaseNode b) {
    // String.valueOf turns a null label into "null", so such a node sorts as that text instead of
    // throwing.
    return String.valueOf(a.getShortLabel()).compareTo(String.valueOf(b.getShortLabel()));
  }
}
