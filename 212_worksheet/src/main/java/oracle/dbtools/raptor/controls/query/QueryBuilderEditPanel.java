package oracle.dbtools.raptor.controls.query;

import javax.swing.JPanel;

/**
 * The worksheet's query builder tab: the worksheet GUI creates it over its editor and hands it to
 * the actions through the worksheet context.
 */
public class QueryBuilderEditPanel extends JPanel {
}
