/*
 * Swing panel used as a renameable tab: it places one reorderable table panel in the centre of a
 * BorderLayout and keeps a label string, empty by default, that the tab can read and change.
 */
package oracle.dbtools.spatial.views.tables;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.IRenameableCustomTab;
import oracle.javatools.ui.table.ReorderableTableWithTitleBar;

public class SpatialTabPanel extends JPanel implements IRenameableCustomTab {
   
    private static final long serialVersionUID = 1L;
    
    private ReorderableTableWithTitleBar _reorderableTablePanel;
    private boolean _init = false;
    private String _tabLabel = "";
    
    public SpatialTabPanel(ReorderableTableWithTitleBar tablePanel) {
        super(new BorderLayout());
        _reorderableTablePanel = tablePanel;
        initialize();
    }
    
    /**
     * The _init flag adds the table panel only on the first call, so calling this again does not
     * add it twice.
     */
    public void initialize() {
        if (!_init) {
            _init = true;
            
            add(_reorderableTablePanel, BorderLayout.CENTER);
        }
    }

    public String getTabLabel() {
        return _tabLabel;
    }

    /**
     * Only stores the text; the panel is not repainted or relaid out here.
     */
    public void setTabLabel(String newLabel) {
        _tabLabel = newLabel;
    }

    public ReorderableTableWithTitleBar getReorderableTableWithTitleBar() {
        return _reorderableTablePanel;
    }
}
