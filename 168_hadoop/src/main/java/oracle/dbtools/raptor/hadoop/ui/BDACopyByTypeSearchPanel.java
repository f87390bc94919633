/*
 * Restricts the inherited by-type search panel to single-item selection by overriding the
 * selection mode it reports.
 */
package oracle.dbtools.raptor.hadoop.ui;

import javax.swing.ListSelectionModel;

import oracle.dbtools.raptor.ui.panels.ByTypeSearchPanel;

public class BDACopyByTypeSearchPanel extends ByTypeSearchPanel {

    private static final long serialVersionUID = 1L;
    public BDACopyByTypeSearchPanel() {

    }

    @Override
    protected int getSelectionMode() {
        return ListSelectionModel.SINGLE_SELECTION;
    }
}
