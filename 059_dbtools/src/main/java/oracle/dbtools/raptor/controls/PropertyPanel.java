package oracle.dbtools.raptor.controls;

import javax.swing.JPanel;

/**
 * A panel of labelled values placed in a dialog.
 */
public class PropertyPanel extends JPanel {
}
