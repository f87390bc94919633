package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.common.timing.TimingPoint;

/**
 * The timing points of the JDBC resources.
 */
public final class JDBCTimingPoints {
  private JDBCTimingPoints() {
  }

  /**
   * Reading the metadata of a REST enabled object from the data dictionary.
   */
  public static final TimingPoint OBJECT_METADATA = new TimingPoint(TimingPoint.FINE_TIMING, "Object metadata");
}
