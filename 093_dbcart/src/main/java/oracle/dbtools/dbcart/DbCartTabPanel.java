/*
 * Holds one reorderable table with title bar as the content of a cart tab, filling the panel
 * through BorderLayout center, and keeps a label for the renameable tab interface. DbCartPanel
 * reads the table back from the page's user object.
 */
package oracle.dbtools.dbcart;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.IRenameableCustomTab;
import oracle.javatools.ui.table.ReorderableTableWithTitleBar;

public class DbCartTabPanel extends JPanel implements IRenameableCustomTab {
	private static final long serialVersionUID = 1L;
	private ReorderableTableWithTitleBar _reorderableTablePanel;
	private boolean _init = false;
	private String _tabLabel = "";

	public String getTabLabel() {
		return _tabLabel;
	}

	public void setTabLabel(String label) {
		_tabLabel = label;
	}

	public DbCartTabPanel(ReorderableTableWithTitleBar table) {
		super(new BorderLayout());
		_reorderableTablePanel = table;
		// The flag makes later calls to init no-ops, so the table is not added twice.
		init();
	}

	public void init() {
		if (!_init) {
			_init = true;
			add(_reorderableTablePanel, BorderLayout.CENTER);
		}
	}

	public ReorderableTableWithTitleBar getReorderableTableWithTitleBar() {
		return _reorderableTablePanel;
	}
}
