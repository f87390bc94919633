package oracle.dbtools.worksheet;

/**
 * A panel an {@link ActionProvider} adds to the worksheet's results area (script output, explain
 * plan, autotrace, ...).
 */
public interface WorksheetResultPanel {
}
