/*
 * Declares an empty JPanel subclass with no fields, layout or behavior.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import javax.swing.JPanel;

public class DatabaseTopologyPanel extends JPanel {
}
