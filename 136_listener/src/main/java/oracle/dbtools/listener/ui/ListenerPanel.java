/*
 * Hosts the listener tool window: a toolbar, built through ListenerController and ending with a
 * connection name label, above a ListenerTreePanel that fills the rest. A shared instance comes
 * from getInstance. init must run once before the tree-based calls do anything; until then those
 * delegates return null or false or do nothing. The panel also keeps the list of NoSQL store
 * configurations, addressed by 1-based keys that follow list order.
 */
package oracle.dbtools.listener.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.ListenerController;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.NoSQLStoreConfig;
import oracle.ide.controls.Toolbar;
import oracle.ide.util.ResourceUtils;

/**
 * Parent panel of all other panels of Listener
 */
public class ListenerPanel extends JPanel {

    /**
     * Lazily created shared instance; the constructor is public, so other instances can still be
     * made.
     */
    private static ListenerPanel _instance = null;
    private Toolbar _toolbar;
    private ListenerTreePanel _treePanel;
    /**
     * Guards init so the toolbar and tree are built and added only once.
     */
    private boolean _init = false;
    private JLabel _connName;
    private final ArrayList<NoSQLStoreConfig> _noSQLStores = new ArrayList<NoSQLStoreConfig>();

    public ListenerPanel() {
        super(new GridBagLayout());
    }

    /**
     * Synchronized so two first callers can't create two instances.
     */
    synchronized public static ListenerPanel getInstance() {
        if (_instance == null) {
            _instance = new ListenerPanel();
        }
        return _instance;
    }

    public void init() {
        if (!_init) {
            _init = true;
            buildToolbar();
            _treePanel = new ListenerTreePanel();
            // The tree's mouse events go to the controller from the moment the tree is built.
            ListenerController.getInstance().attachTreeToMouseListener(_treePanel.getTree());

            int y = 0;
            // Row 0 holds the toolbar with no vertical weight; row 1 gives all extra space to the
            // tree, 10 pixels below the toolbar.
            add(getToolbar(), new GridBagConstraints(0, y++, 5, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            add(_treePanel, new GridBagConstraints(0, y++, 5, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

        }
    }

    /**
     * Glue in column 0 takes all spare width, pushing the label and name to the right end of their
     * panel; the name shows the not-connected text until setConnectionName changes it.
     */
    private void addConnectionNameToToolbar() {
        _toolbar.addSeparator();

        JPanel connNamePanel = new JPanel(new GridBagLayout());
        connNamePanel.setOpaque(false);

        int row = 0;
        int col = 0;
        JLabel lblName = new JLabel();
        lblName.setOpaque(false);
        _connName = new JLabel();
        _connName.setOpaque(false);
        _connName.setText(ListenerArb.getString("NOT_CONNECTED"));
        ResourceUtils.resLabel(lblName, _connName, ListenerArb.getString("CONNECTION_LABEL"));

        connNamePanel.add(Box.createHorizontalGlue(), new GridBagConstraints(col, row, 1, 1, 1.0, 1.0,
                                                                             GridBagConstraints.LAST_LINE_START,
                                                                             GridBagConstraints.HORIZONTAL,
                                                                             new Insets(0, 0, 0, 0), 0, 0));
        col++;
        connNamePanel.add(lblName, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START,
                                                          GridBagConstraints.NONE, new Insets(0, 6, 0, 8), 0, 0));
        col++;
        connNamePanel.add(_connName, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START,
                                                            GridBagConstraints.NONE, new Insets(0, 0, 0, 16), 0, 0));
        _toolbar.add(connNamePanel);
    }

    public Toolbar getToolbar() {
        return _toolbar;
    }

    private void buildToolbar() {
        _toolbar = new Toolbar();
        // The controller adds its actions first, so the separator and connection name come after
        // them.
        ListenerController.getInstance().createToolbar(getToolbar());
        addConnectionNameToToolbar();
    }

    public void newAdministration(ListenerModel model) {
        if (_treePanel != null) {
            _treePanel.newAdministration(model);
        }
    }

    public void loadAdministration(ListenerModel model, boolean isGlobal) {
        if (_treePanel != null) {
            _treePanel.loadAdministration(model, isGlobal);
        }
    }

    public void loadReports(ListenerModel model) {
        if (_treePanel != null) {
            _treePanel.loadReports(model);
        }
    }

    public void newDBSettings(ListenerModel parentModel) {
        if (_treePanel != null) {
            // Database settings created from here always pass false as the second argument.
            _treePanel.newDBSettings(parentModel, false);
        }
    }

    public void removeDBSettings(int index) {
        if (_treePanel != null) {
            _treePanel.removeDBSettings(index);
        }
    }

    /**
     * Returns null when init has not run.
     */
    public ListenerModel updateGlobalSettingsValues() {
        if (_treePanel != null) {
            return _treePanel.getGlobalSettingsUIValues();
        } else {
            return null;
        }
    }

    public ListenerModel updateGlobalSettingsValues(String globalName) {
        if (_treePanel != null) {
            return _treePanel.getGlobalSettingsUIValues(globalName);
        } else {
            return null;
        }
    }

    public ArrayList<String> getSettingNames() {
        if (_treePanel != null) {
            return _treePanel.getSettingNames();
        } else {
            return null;
        }
    }

    public ListenerModel getAllSettingsValues() {
        if (_treePanel != null) {
            return _treePanel.getAllSettingsValues();
        } else {
            return null;
        }
    }

    public boolean validateName() {
        if (_treePanel != null) {
            return _treePanel.validateName();
        } else {
            return false;
        }
    }

    /**
     * Ignored before init builds the toolbar label.
     */
    public void setConnectionName(String name) {
        if (_connName != null) {
            _connName.setText(name);
        }
    }

    public String getConnectionName() {
        if (_connName != null) {
            return _connName.getText();
        }
        return null;
    }

    public boolean refreshReports(ListenerModel model, boolean isRefresh) {
        if (_treePanel != null) {
            return _treePanel.refreshReports(model, isRefresh);
        } else {
            return false;
        }
    }
    
    /**
     * Adds a NoSQL store to the administration's stores; stores are keyed from 1 in the order
     * they stand (0 is no store).
     */
    public void newNoSQLStore(NoSQLStoreConfig store) {
        // A store gets the key equal to the list size after adding, so the first store is key 1.
        _noSQLStores.add(store);
    }

    /**
     * Keys outside 1 to size are ignored. Removal shifts later stores down: with stores A, B, C,
     * deleting key 2 removes B, and C becomes key 2.
     */
    public void deleteNoSQLStore(int key) {
        if (key > 0 && key <= _noSQLStores.size()) {
            _noSQLStores.remove(key - 1);
        }
    }

    /**
     * Out-of-range keys are ignored, as in deleteNoSQLStore.
     */
    public void renameNoSQLStore(int key, String alias) {
        if (key > 0 && key <= _noSQLStores.size()) {
            _noSQLStores.get(key - 1).setStoreAlias(alias);
        }
    }

    /**
     * Whether a store other than the one of the key already has the alias.
     */
    public boolean isDuplicateNoSQLStore(int key, String alias) {
        // Index i stands for key i + 1. With stores A and B, isDuplicateNoSQLStore(2, "B") is
        // false because B is the store itself, while key 1 gives true; key 0 checks every store. A
        // null alias throws NullPointerException.
        for (int i = 0; i < _noSQLStores.size(); i++) {
            if (i + 1 != key && alias.equals(_noSQLStores.get(i).getStoreAlias())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, so a caller's changes alter the stored order and keys.
     */
    public ArrayList<NoSQLStoreConfig> getNoSQLStores() {
        return _noSQLStores;
    }

    /**
     * Unlike the other tree delegates, this has no null check, so init must have run.
     */
    public boolean isLastPanelValidInput(){
        return _treePanel.isValidLastInput();
    }
}
