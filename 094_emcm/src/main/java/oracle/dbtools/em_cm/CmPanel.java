/*
 * Builds the change-management tool panel: a connection selector, a change-plan selector with add,
 * remove and refresh buttons, and a tab holding a sortable table of the selected plan's items. The
 * constructor only sets the layout and registers a CmDropListener on the tab pane. All widgets and
 * listeners are created by init, whose body runs once. Selecting a connection logs in through
 * CmController and deselecting logs out; selecting a plan reloads the table through loadItemTable,
 * and the table getters need init to have run.
 */
package oracle.dbtools.em_cm;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.controls.grid.ColumnAutoSizer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.TableSorter;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpSystem;
import oracle.jdeveloper.db.ConnectionException;
import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangeItemInfo;
import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangePlanInfo;

public class CmPanel extends JPanel  {

    private static final long                 serialVersionUID = 1L;
    private Toolbar                           _toolbar;
    private Toolbar                           _tableTb;
    /**
     * The drop target is attached to this pane in the constructor, so drops are handled here even
     * before init fills it.
     */
    private CustomTabbedPane                  _tabs            = new CustomTabbedPane(JTabbedPane.TOP);
    /**
     * Guards init so that repeated calls do not add the widgets and listeners a second time.
     */
    private boolean                           _init            = false;

    private OracleConnectionComboBox           conComboBox    = new OracleConnectionComboBox();
    private JComboBox                 plansComboBox    = new JComboBox(new ChangePlansModel());

    private JTable                            objs             = new JTable();
    /**
     * Wraps the table model for header-click sorting. It stays null until init, so getTableModel
     * and getsortRow fail if init has not run.
     */
    private TableSorter                       ts;
    private JScrollPane                       oScroll          = new JScrollPane(objs);
    private JPanel                            panel            = new JPanel(new GridBagLayout());
    public CmPanel() {
        super(new GridBagLayout());
        new DropTarget(_tabs, new CmDropListener());
    }

    /**
     * Fetches the plan again by name and owner and replaces the table rows with its items. A null
     * plan returns early and leaves the table as it is. A null or empty item list, or any failure,
     * leaves the table empty; failures are logged with their first stack frame and passed to
     * ExceptionHandler.
     */
    public void loadItemTable (ChangePlanInfo p) {
        // With no plan selected there is nothing to fetch, and nothing to report.
        if (p == null)
            return;
        try {
            ChangeItemInfo itemInfos[] = CmAddin.getCpAccess().getOneChangePlan(p.getPlanName(), p.getPlanOwner()).getChangeItems();
            if (itemInfos !=null && itemInfos.length>0) {
                // Clearing first keeps rows from a previously shown plan from mixing with the new
                // ones.
                this.getTableModel().clear();
                this.getTableModel().addRows(itemInfos);
            } else {
                this.getTableModel().clear();
            }
        } catch ( Exception e) {
            this.getTableModel().clear();
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE ,  e.getStackTrace()[0].toString(), e);
            ExceptionHandler.handleException(e);
        }      
    }
    
    /**
     * Builds the panel content on the first call only; the listeners added here call getConnection
     * and loadItemTable later, when a connection or plan is picked.
     */
    public void init() {
        if (!_init) {
            _init = true;
            CmTableModel model;
            _tableTb = new Toolbar();
            conComboBox.getJComboBox().setName("conComboBox");
            plansComboBox.setName("plansComboBox");
            panel.add(_tableTb, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 11, 2,
                            new Insets(0, 0, 0, 0), 0, 0));
            panel.add(oScroll, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, 11, 1,
                            new Insets(0, 0, 0, 0), 0, 0));
            ColumnAutoSizer.autoResizeTable(objs, ColumnAutoSizer.AUTO_FIT_OPTIMUM);
            objs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Columns are added in display order, and the header texts come from the resource
            // bundle.
            model = new CmTableModel();
            model.addColumn(CmAddinArb.getString("ACTION"));
            model.addColumn(CmAddinArb.getString("TYPE"));
            model.addColumn(CmAddinArb.getString("NAME"));
            model.addColumn(CmAddinArb.getString("SCHEMA"));
            model.addColumn(CmAddinArb.getString("CLIENT_SOURCE"));
            model.addColumn(CmAddinArb.getString("EM_SOURCE"));
            model.addColumn(CmAddinArb.getString("GLOBAL_NAME"));
            model.addColumn(CmAddinArb.getString("DESCRIPTION"));
            // add sort
            ts = new TableSorter(model,objs.getTableHeader());
            objs.setModel(ts);
            objs.addMouseListener(new CmPopupListener());
     
            conComboBox.getJComboBox().addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent evt) {
                        if (evt.getStateChange() == ItemEvent.DESELECTED) {
                            // Switching connections fires a deselection for the old one before the
                            // selection of the new one, so the old session is logged out before
                            // the new login.
                            CmController.getInstance().Logout(true);
                        } else
                            if (evt.getStateChange() == ItemEvent.SELECTED) {
                                // ok stays false if no connection is available or login throws;
                                // the finally block then clears the selection, so the combo does
                                // not show a connection without a session.
                                boolean ok = false;
                                try {
                                    Connection conn = getConnection();
                                    if (conn != null) {
                                        CmController.getInstance().Login(conn);
                                        ok = true;
                                    }
                                } catch (Exception e) {
                                    ExceptionHandler.handleException(e);
                                } finally {
                                    if (!ok) {
                                        clearConnection();
                                    }
                                }
                            }
                    }
                });
            
            // listen for plan changes
            plansComboBox.addItemListener(new ItemListener() {            
                public void itemStateChanged(ItemEvent evt) {            
                    if (evt.getStateChange() == ItemEvent.SELECTED) {            
                        // A null selected plan only empties the table; otherwise the plan's items
                        // are fetched again.
                        ChangePlanInfo p = getPlanModel().getSelectedInfo();
                        if (p==null) {
                            getTableModel().clear();
                        } else {
                            loadItemTable(p);
                        }
                    }            
                }            
            });

            // add configuration to panel tab
            _tabs.addTab(null, CmAddinArb.getString("TAB_OBJECTS"), panel);
            //add toolbar
            _toolbar = new Toolbar();
            add(_toolbar, new GridBagConstraints(0, 0, 5, 1, 0.0, 0.0, 11, 2,
                            new Insets(0, 0, 0, 0), 0, 0));
            add(new JLabel(CmAddinArb.getString("CON_LABEL")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 11, 2,
                                          new Insets(10, 5, 0, 0), 0, 0));
            add(conComboBox.getJComboBox(), new GridBagConstraints(1, 1, 4, 1, 0.0, 0.0, 11, 2,
                            new Insets(10, 5, 0, 10), 0, 0));
                // Grid rows 2 and 3 are unused, and the plan row and the tab pane follow at rows 4
                // and 5.
                add(new JLabel(CmAddinArb.getString("PLANS_LABEL")), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, 11, 2, new Insets(5,5,0,0), 0, 0));
            add(plansComboBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, 11, 2, new Insets(5, 5, 0, 0), 0, 0));
            // The three plan buttons share CmController's actions, show only the icon at 20x20,
            // and take their tooltip from the action's Name value.
            JButton addButton = new JButton(CmController.getInstance().getPlanAddAction());
            addButton.setName("addPlan");
            addButton.setHideActionText(true);
            addButton.setPreferredSize(new Dimension(20, 20));
            addButton.setMinimumSize(new Dimension(20, 20));
            addButton.setToolTipText((String)CmController.getInstance().getPlanAddAction().getValue("Name"));

            add(addButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, 11, 0, new Insets(5, 1, 0, 0), 0, 0));
            JButton delButton = new JButton(CmController.getInstance().getPlanRemAction());
            delButton.setName("delPlan");
            delButton.setHideActionText(true);
            delButton.setPreferredSize(new Dimension(20, 20));
            delButton.setMinimumSize(new Dimension(20, 20));
            delButton.setToolTipText((String)CmController.getInstance().getPlanRemAction().getValue("Name"));
            
            add(delButton, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, 11, 0, new Insets(5, 1, 0, 0), 0, 0));
            JButton refButton = new JButton(CmController.getInstance().getPlanRefAction());
            refButton.setName("refPlan");
            refButton.setHideActionText(true);
            refButton.setPreferredSize(new Dimension(20, 20));
            refButton.setMinimumSize(new Dimension(20, 20));
            refButton.setToolTipText((String)CmController.getInstance().getPlanRefAction().getValue("Name"));
            
            add(refButton, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, 11, 0, new Insets(5, 1, 0, 10), 0, 0));
            // The tab pane spans all five columns and takes all extra space in both directions.
            add(_tabs, new GridBagConstraints(0, 5, 5, 1, 1.0, 1.0, 18, 1, new Insets(10, 0, 0, 0), 0, 0));
            HelpSystem.getHelpSystem().registerTopic(this, "f1_cmpanel_html");
        }
    }

     /* getters */
    
    public ChangePlansModel getPlanModel(){ return (ChangePlansModel)plansComboBox.getModel(); }
    
    public JComboBox getConnectionBox(){ return conComboBox.getJComboBox(); }
    
    public JComboBox getPlanBox(){ return plansComboBox; }
    
    /**
     * Unwraps the sorter to reach the CmTableModel created in init.
     */
    public CmTableModel getTableModel(){ return (CmTableModel)ts.getTableModel(); }
    
    /**
     * Converts a row index as seen in the sorted table to the index in the underlying model.
     */
    public int getsortRow(int v){ return ts.modelIndex(v); }
    
    public JTable getTable(){ return objs; }
    
    
    /**
     * Returns null when no connection is selected; otherwise asks Connections for a connection by
     * the selected name, which may throw ConnectionException.
     */
    public Connection getConnection() throws ConnectionException {
        String connName = conComboBox.getCurrentConnectionName();
        Connection conn = null;
        if (connName != null) {
            conn = Connections.getInstance().getUniqueConnection(connName);
        }
        return conn;
    }

    public void clearConnection() {
        // Index -1 leaves the combo with no selection.
        conComboBox.getJComboBox().setSelectedIndex(-1);
    }
    
    public Toolbar getToolbar() { return _toolbar; }
    
    public Toolbar getTableToolBar() { return _tableTb; }
   
}
