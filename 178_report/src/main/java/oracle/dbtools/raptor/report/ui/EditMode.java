package oracle.dbtools.raptor.report.ui;

/**
 * Modes in which the Report Editor operates.
 */
public enum EditMode
{
  /** A new report edited in basic mode. */
  NEW,
  /** A new report edited in advanced mode. */
  NEW_ADVANCED,
  /** An existing report */
  EDIT
}
