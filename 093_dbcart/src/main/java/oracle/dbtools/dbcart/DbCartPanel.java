/*
 * Hosts a toolbar above a tabbed pane in which each tab holds one reorderable cart table, backed
 * by its own model around a new extract list. Tabs are created through addTab. A parallel list of
 * table wrappers lets a tab page be mapped back by identity to its wrapper and model; the path
 * runs from the pane's tab model through the page's DbCartTabPanel user object. The close listener
 * prunes that list when tabs disappear, and both selection changes and an emptied list ask the
 * shared controller to toggle the toolbar. No toolbar or tab exists until init runs, which does
 * its work only once.
 */
package oracle.dbtools.dbcart;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.controls.ITabCloseListner;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.controls.Toolbar;
import oracle.ide.controls.customtab.DefaultCustomTabPage;
import oracle.ide.help.HelpSystem;
import oracle.javatools.ui.table.ReorderableTableWithTitleBar;

public class DbCartPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	public static final String PRE_SCRIPT_FILE_PATH = "PRE_DBCART_FILE_PATH";
	public static final String POST_SCRIPT_FILE_PATH = "POST_DBCART_FILE_PATH";
	private static final String TAB_NAME = DbCartAddinArb.getString("CART_TAB");
	private Toolbar _toolbar;
	/**
	 * Guards init so the toolbar, first tab and layout are added only once, however often init is
	 * called.
	 */
	private boolean _init = false;
	private CustomTabbedPane _tabbedPane = new CustomTabbedPane();
	/**
	 * One wrapper per open tab, in the order tabs were added; closeListener drops wrappers whose
	 * tab is gone.
	 */
	private ArrayList<DbCartListReorderableTableWithTitleBar<?>> _reorderableTables = new ArrayList<DbCartListReorderableTableWithTitleBar<?>>();
	/**
	 * The same list is handed to every new tab, so each tab reports its closing to closeListener.
	 */
	private ArrayList<ITabCloseListner> closeListeners = new ArrayList<ITabCloseListner>();
	/**
	 * Only grows, so tab labels are never reused: the first tab is labelled TAB_NAME_1 and the
	 * next TAB_NAME_2, even if the first was closed.
	 */
	private Integer _nameSuffix = 1;

	public DbCartPanel() {
		super(new GridBagLayout());
	}

	public void init() {
		if (!_init) {
			_init = true;
			_toolbar = new Toolbar();
			// The toolbar is handed to the shared controller right after creation, before it is
			// placed in the layout.
			DbCartController.getInstance().installToolbar(getToolbar());
			// init tab closing listener
			closeListeners.add(closeListener);
			addTab();
			UIUtils.addIdeKeyBindings(this, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
					"oracle/dbtools/dbcart/accelerators2.xml");
			add(_toolbar, new GridBagConstraints(0, 0, 5, 1, 0, 0, GridBagConstraints.NORTH,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			// Only the tabbed pane gets weight 1.0, so it takes all extra space while the toolbar
			// in row 0 keeps its preferred height.
			add(_tabbedPane, new GridBagConstraints(0, 1, 5, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			HelpSystem.getHelpSystem().registerTopic(this, "f1_dbcartpanel_html");
		}
	}

	public void addTab() {
		// create modified label
		String tabLabel = TAB_NAME + "_" + _nameSuffix.toString();
		_nameSuffix++;
		// create the new table panel
		DBCartReorderableTableModel model = new DBCartReorderableTableModel(new ExtractListModel());
		// The wrapper ties the model to the label; its tab panel becomes the tab content, and that
		// panel is what getModel and closeListener later find in the tab model.
		DbCartListReorderableTableWithTitleBar<?> reorderableTablePanel = new DbCartListReorderableTableWithTitleBar(
				model, tabLabel);
		// add the reorderable table to our array list
		_reorderableTables.add(reorderableTablePanel);
		// add drop target to the table
		new DropTarget(reorderableTablePanel.getReorderableTableWithTitleBar(),
				new DbCartDropListener());
		// add drop target to the table
		new DropTarget(reorderableTablePanel.getTable(), new DbCartDropListener());
		_tabbedPane.addTab(null, tabLabel, reorderableTablePanel.getTabPanel(), closeListeners);
		// The new tab is always last in the tab model, so it becomes the selected one.
		_tabbedPane.setSelectedIndex(_tabbedPane.getTabModel().getSize() - 1);
		_tabbedPane.addChangeListener(new tabChangeListener());
	}

	public DBCartReorderableTableModel getSelectedModel() {
		int selectedIndex = _tabbedPane.getSelectedIndex();
		return getModel(selectedIndex);
	}

	/**
	 * Returns null for a negative index, a missing tab model or a page without a user object;
	 * otherwise it follows page, DbCartTabPanel, its title-bar table and the identity lookup in
	 * getTabPage to the model.
	 */
	public DBCartReorderableTableModel getModel(int index) {
		DefaultListModel tabModel = _tabbedPane.getTabModel();
		DBCartReorderableTableModel model = null;
		if (index >= 0 && tabModel != null) {
			DefaultCustomTabPage page = (DefaultCustomTabPage) tabModel.get(index);
			DbCartTabPanel tabPanel = page != null ? (DbCartTabPanel) page.getUserObject() : null;
			if (tabPanel != null) {
				ReorderableTableWithTitleBar selectedReordeableTables = tabPanel.getReorderableTableWithTitleBar();
				model = getTabPage(selectedReordeableTables).getModel();
			}
		}
		return model;
	}

	public DbCartListReorderableTableWithTitleBar<?> getSelectedTabPage() {
		int selectedIndex = _tabbedPane.getSelectedIndex();
		if (selectedIndex >= 0) {
			return getTabPage(selectedIndex);
		}
		return null;
	}

	/**
	 * Same path as getModel but returns the wrapper, and null only for a negative index or when
	 * the page's panel holds no table.
	 */
	public DbCartListReorderableTableWithTitleBar<?> getTabPage(int index) {
		DbCartListReorderableTableWithTitleBar<?> tableModel = null;
		if (index >= 0) {
			DefaultCustomTabPage page = (DefaultCustomTabPage) _tabbedPane.getTabModel().get(index);
			ReorderableTableWithTitleBar selectedReordeableTables = ((DbCartTabPanel) page.getUserObject())
					.getReorderableTableWithTitleBar();
			if (selectedReordeableTables != null) {
				tableModel = getTabPage(selectedReordeableTables);
			}
		}
		return tableModel;
	}

	public String getSelectedTabPageName() {
		String scriptname = _tabbedPane.getSelectedPageLabel();
		return scriptname;
	}

	/**
	 * Appends a counter when the name is taken: renaming to "A" with tabs "A" and "A_1" scans in
	 * order and ends at "A_2". Each new candidate is checked again against every tab.
	 */
	public void setSelectedTabPageName(String scriptName) {
		String name = scriptName;
		Integer counter = 0;
		// check for unique name
		for (int i = 0; i < _tabbedPane.getTabModel().getSize(); i++) {
			// The selected tab is skipped, so renaming a tab to its own current label keeps that
			// label without a suffix.
			if (i != _tabbedPane.getSelectedIndex() && ((DefaultCustomTabPage) _tabbedPane.getTabModel().get(i)).getLabel().equals(name)) {
				counter++;
				name = scriptName + "_" + counter.toString();
				// Setting i to -1 makes the loop continue from 0 after its increment.
				i = -1;
			}
		}
		// The rename only happens when the selected page maps to a wrapper, so with no selection
		// nothing changes.
		if (getSelectedTabPage() != null) {
			_tabbedPane.renameSelectedPage(name);
		}
	}

	/**
	 * Stays on the first tab instead of stepping past it; setRightTab does the same at the last
	 * tab.
	 */
	public void setLeftTab() {
		int selectedIndex = _tabbedPane.getSelectedIndex();
		if (selectedIndex == 0) {
			_tabbedPane.setSelectedIndex(0);
		} else {
			_tabbedPane.setSelectedIndex(selectedIndex - 1);
		}
	}

	public void setRightTab() {
		int selectedIndex = _tabbedPane.getSelectedIndex();

		if (selectedIndex == _tabbedPane.getNumberOfTabs() - 1) {
			_tabbedPane.setSelectedIndex(_tabbedPane.getNumberOfTabs() - 1);
		} else {
			_tabbedPane.setSelectedIndex(selectedIndex + 1);
		}
	}

	public ArrayList<DbCartListReorderableTableWithTitleBar<?>> getTabPages() {
		return _reorderableTables;
	}

	/**
	 * Labels come from the wrappers, in the order tabs were added, not from the tabbed pane.
	 */
	public ArrayList<String> getTabPageNames() {
		ArrayList<String> tabNames = new ArrayList<String>();
		for (DbCartListReorderableTableWithTitleBar<?> table : _reorderableTables) {
			tabNames.add(table.getTabLabel());
		}
		return tabNames;
	}

	/**
	 * Returns the model of the first wrapper whose label equals tabLabel, or null when none does.
	 */
	public DBCartReorderableTableModel getTableModel(String tabLabel) {
		DBCartReorderableTableModel model = null;
		for (DbCartListReorderableTableWithTitleBar<?> t : _reorderableTables) {
			if (tabLabel.equals(t.getTabLabel())) {
				model = t.getModel();
				break;
			}
		}
		return model;
	}

	public ArrayList<DBCartReorderableTableModel> getTableModels() {
		ArrayList<DBCartReorderableTableModel> models = new ArrayList<DBCartReorderableTableModel>();
		for (DbCartListReorderableTableWithTitleBar<?> t : _reorderableTables) {
			models.add(t.getModel());
		}
		return models;
	}

	/**
	 * Compares by reference, so only the exact component instance created in addTab matches.
	 */
	public DbCartListReorderableTableWithTitleBar<?> getTabPage(ReorderableTableWithTitleBar tableWithTitle) {
		for (DbCartListReorderableTableWithTitleBar<?> t : _reorderableTables) {
			if (t.getReorderableTableWithTitleBar() == tableWithTitle) {
				return t;
			}
		}
		return null;
	}

	public DBCartReorderableTableModel getTableModel() {
		return getSelectedModel();
	}

	public JTable getTable() {
		return getSelectedModel().getTable();
	}

	public Toolbar getToolbar() {
		return _toolbar;
	}

	/**
	 * Runs after a tab is removed. Any wrapper whose tab panel is no longer the user object of
	 * some page is collected, then removed in a second pass, because removing while iterating
	 * _reorderableTables would throw ConcurrentModificationException. With two tabs and one
	 * closed, only the closed tab's wrapper fails the search and is dropped.
	 */
	final ITabCloseListner closeListener = new ITabCloseListner() {
		// anything removed from the folding pane
		@Override
		public void tabClosed() {
			DefaultListModel model = _tabbedPane.getTabModel();
			ArrayList<DbCartListReorderableTableWithTitleBar> toRemove = new ArrayList<DbCartListReorderableTableWithTitleBar>();
			for (DbCartListReorderableTableWithTitleBar t : _reorderableTables) {
				// look for it in the list
				// if it is not in there remove the object
				boolean found = false;
				for (int i = model.size() - 1; i >= 0; i--) {
					Object obj = model.getElementAt(i);
					if (obj instanceof DefaultCustomTabPage) {
						if (((DefaultCustomTabPage) obj).getUserObject() == t.getTabPanel()) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					toRemove.add(t);
				}
			}
			for (DbCartListReorderableTableWithTitleBar<?> t : toRemove) {
				_reorderableTables.remove(t);
			}
			// With no tabs left, the controller is asked to toggle the toolbar.
			if (_reorderableTables.isEmpty()) {
				DbCartController.getInstance().toggleToolbar();

			}
		}
	};

	/**
	 * Change listener for tab selection
	 */
	class tabChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent event) {
			// Each selection change lets the controller update the toolbar.
			DbCartController.getInstance().toggleToolbar();
		}
	}

	public int getTabCount() {
		return _tabbedPane.getNumberOfTabs();
	}

	public int getSelectedTab() {
		return _tabbedPane.getSelectedIndex();
	}

	public void setSelectedTab(int tabNumber) {
		_tabbedPane.setSelectedIndex(tabNumber);
	}
}
