package oracle.dbtools.raptor.controls.display;

import java.beans.PropertyChangeListener;

/**
 * What the report dialog offers a style's settings panels: a live display of the report being
 * edited (for a preview), and the names of its query's columns.
 */
public interface IPanelManagerContext {
    /** A display of the report's query, with the given display extensions, or null. */
    DisplayPanel getLiveDisplayPanel(Object extensions);

    /** Reads the names of the query's columns and tells the listener when they are known. */
    void retrieveAllSQLColumnNames(PropertyChangeListener listener);
}
