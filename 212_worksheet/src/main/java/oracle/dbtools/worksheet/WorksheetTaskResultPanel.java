package oracle.dbtools.worksheet;

/**
 * A result panel that a worksheet task fills as it runs (see
 * {@link AbstractWorksheetTaskResultPanel}).
 */
public interface WorksheetTaskResultPanel extends WorksheetResultPanel {
}
