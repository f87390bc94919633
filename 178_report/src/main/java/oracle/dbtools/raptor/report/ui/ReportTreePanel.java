/*
 * Edits a report definition in a split panel: a tree of report nodes built by a MasterNode on the
 * left, and a ReportOptionsPanel on the right that shows the options of the selected node. The
 * MasterNode is created first and holds the shared context, the master report's panels and its
 * child report nodes. The options panel, tree and test button are then wired to it. getModel walks
 * the master and child nodes and turns each one's name, SQL, binds, drill-down and property panels
 * into a DisplayModel. createDisplayPanel runs that model against the chosen connection for the
 * test dialog, while column names of a report's SQL are fetched in a modal background task.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.display.IDisplayDetail;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.javatools.db.DBException;

public class ReportTreePanel extends JPanel implements TreeSelectionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Set only by the DisplayModel constructor, before init, so that MasterNode can load an
     * existing report; it is null for new reports and after cleanUp.
     */
    private DisplayModel _model;
    /**
     * Stored in the built model's path only when the node group has a drill-down node; it stays
     * null until setPath is called.
     */
    private String _path;
    private JTree _reportTree = null;
    private ReportOptionsPanel _reportOptions;
    private boolean initialized = false;
    /**
     * Built first in init; the options panel, the tree and all model building read from it.
     */
    private MasterNode masterNode;

    public ReportTreePanel() {
        this((String) null);
    }

    /**
     * Starts a new report in NEW mode and pre-fills the master SQL when sQL is not null.
     */
    public ReportTreePanel(String sQL) {
        init(EditMode.NEW, sQL);
        initialized = true;
    }

    /**
     * Opens an existing report in EDIT mode; _model is assigned before init because init hands it
     * to MasterNode.
     */
    public ReportTreePanel(DisplayModel model) {
        _model = model;
        init(EditMode.EDIT, null);
        initialized = true;
    }

    public void setPath(String path) {
        _path = path;
    }

    public void setConnectionName(String connName) {
        // Delegates to the options panel, so it works only between construction and cleanUp.
        _reportOptions.setConnectionName(connName);
    }

    /**
     * Closes the master node and options panel and drops the references; later calls that reach
     * _reportOptions or _reportTree find null.
     */
    void cleanUp() {
        if (masterNode != null)
            masterNode.close();
        if (_reportOptions != null)
            _reportOptions.cleanUp();
        _model = null;
        _reportTree = null;
        _reportOptions = null;
    }

    private void init(final EditMode mode, String sql) {
        // Created before the options panel because that panel is constructed from
        // masterNode.context().
        masterNode = new MasterNode(this, mode, _model);

        _reportOptions =
            new ReportOptionsPanel(masterNode.context(), new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // A new database name is pushed to the master's property node and to each
                    // child report's property node, so every report uses the same database.
                    if (evt.getPropertyName().equals("DB_NAME")) {
                        String dbName = _reportOptions.dbName();

                        masterNode.propertyNode().setDbName(dbName);
                        for (Iterator iterator = masterNode.childReportsNode().childNodes(ChildNode.class).iterator();
                             iterator.hasNext(); ) {
                            ChildNode childNode = (ChildNode)iterator.next();
                            childNode.propertyNode().setDbName(dbName);
                        }
                    }
                }
            });

        // Shows the master's options up front, because the tree's initial root selection happens
        // before the selection listener is registered and so does not trigger valueChanged.
        _reportOptions.onSelectNode(masterNode);


        if (sql != null) {
            // The initial SQL goes into the master's own panel; in NEW mode, getModel later copies
            // it into the SQL node's panel.
            masterNode.panel().setSQL(sql);
        }


        // createReportTreePane also sets this panel's BorderLayout, which must happen before add
        // uses the CENTER constraint below.
        JScrollPane treePane = createReportTreePane();
        JScrollPane optionsPane = new JScrollPane(_reportOptions);
        optionsPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        final JSplitPane splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, optionsPane);

        // For a horizontal split, top and bottom mean left and right, so the tree sits on the left
        // and the options on the right.
        splitPanel.setTopComponent(treePane);
        splitPanel.setBottomComponent(optionsPane);
        splitPanel.setOneTouchExpandable(false);
        splitPanel.setDividerSize(3);
        // Gives the tree an initial width of 150 pixels.
        splitPanel.setDividerLocation(150);

        add(splitPanel, BorderLayout.CENTER);
        repaint();

        // The options panel's test button runs the current definition in a test dialog.
        _reportOptions.testButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    displayTestReportDialog();
                }
            });


    }

    /** Creates the report structure tree.
     */
    private JScrollPane createReportTreePane() {
        // The tree comes from the master node and is filled by populateTree before the renderer
        // and selection settings are applied.
        _reportTree = masterNode.createJTree();

        masterNode.populateTree();

        _reportTree.setCellRenderer(new ReportCellRenderer());
        JScrollPane scroll = new JScrollPane( _reportTree );
        scroll.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        scroll.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
        _reportTree.setShowsRootHandles(true);
        _reportTree.setRootVisible(true);
        // Single selection makes getLastSelectedPathComponent in valueChanged the one selected
        // node.
        _reportTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        //Select the root node initially.
        _reportTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)_reportTree.getModel().getRoot()).getPath()));

        //Match the scroll pane background to the tree.
        Color b = _reportTree.getBackground();
        scroll.setBackground(b);
        scroll.getViewport().setBackground(b);

        //Listen to tree selections and display the options of the selected node.
        _reportTree.addTreeSelectionListener(this);
        setLayout(new BorderLayout());
        return scroll;
    }

    /**
     * Runs the master report with all child reports and keeps the toolbar; nothing is shown when
     * createDisplayPanel returns null, that is, with no open connection or nothing to render.
     */
    public void displayTestReportDialog() {
        DisplayPanel tdpanel = createDisplayPanel(null, false, null, false);
        if (tdpanel != null) {
            showTest(tdpanel);

        }

    }


    /**
     * Shows the panel in a fixed 400x400 dialog; the panel is closed after the dialog returns, and
     * also when building or running the dialog throws, since that exception is caught.
     */
    public void showTest(DisplayPanel tdpanel) {
        final Dimension d = new Dimension(400, 400);
        try {
            JEWTDialog dlg =
                OnePageWizardDialogFactory.createJEWTDialog(tdpanel, null, ReportArb.getString("TEST_REPORT_TITLE"),
                                                            16);
            dlg.setMinimumSize(d);
            dlg.setSize(d);
            dlg.setLocation(300, 20);
            WizardLauncher.runDialog(dlg);
        } catch (Exception e) {
        }
        tdpanel.close();
    }


    /**
     * Builds the display model and creates a display panel based on the information in the control
     */

    public DisplayPanel createDisplayPanel(Object customValue, boolean isChild, ChildNode modelNode,
                                           boolean noToolBar) {
        // Returns null unless the connection named in the options panel is open and the built
        // panel renders; isChild and modelNode choose the model as getModel does.
        DisplayPanel tdpanel = null;
        // Makes sure the master SQL panel exists
        masterNode.sqlNode().panel();
        DisplayModel tempModel = getModel(isChild, modelNode);
        // The toolbar flags are added after getModel because buildDisplayModel may replace the
        // ext-values map with the property panel's values.
        if (noToolBar) {
            tempModel.getExtValues().put("no.refresh.in.toolbar", "true");
            tempModel.getExtValues().put("no.run.in.toolbar", "true");
        }
        String connname = _reportOptions.dbName();
        try {
            // Requests the connection so that it is opened if needed; a failure is reported with
            // its cause unwrapped, and the open check below then decides whether to go on.
            Connections.getInstance().getConnection(connname);
        } catch (DBException e) {
           Throwable t = e.getCause();
            if(t==null){
                t = e;
            }

            ExceptionHandler.handleException(t);

        }
        if (connname != null && Connections.getInstance().isConnectionOpen(connname)) {
            tempModel.setConnName(connname);
            tempModel.setCustomValue(customValue);
            tdpanel = new DisplayPanel(tempModel);
            // Bind values are prompted for on this run before refresh executes the report.
            tdpanel.promptForBindsOnNextRun(true);
            tdpanel.refresh(true);

            if(!tdpanel.isRenderDisplay()){

               return null;
            }

        }
        return tdpanel;
    }


    public DisplayModel getModel() {
        return getModel(false, null);
    }

    public void prepareForSave() {
        masterNode.prepareForSave();
    }

   /**
    * Three cases: isChild false builds the master model with one child model for each ChildNode in
    * tree order; isChild true with a null modelNode builds the master model alone; otherwise only
    * modelNode's model is built.
    */
   public DisplayModel getModel(boolean isChild, ChildNode modelNode) {

       DisplayModel tempModel = null;
       if (!isChild || modelNode == null) {
           // In NEW mode the SQL held by the master's own panel is copied into the SQL node's
           // panel, which is what createQueries reads.
           if (masterNode.context().mode() == EditMode.NEW) {
               String sql = masterNode.panel().getSQL();
               masterNode.sqlNode().panel().setSQL(sql);
           }
           tempModel = buildDisplayModel(masterNode);

           if (!isChild) {
               ArrayList<DisplayModel> childModels = new ArrayList<DisplayModel>();
               for (Iterator iterator = masterNode.childReportsNode().childNodes(ChildNode.class).iterator(); iterator.hasNext(); ) {
                   ChildNode childNode = (ChildNode)iterator.next();
                   childModels.add(buildDisplayModel(childNode));
               }

               tempModel.setChildren(childModels);
           }
       } else {
           tempModel = buildDisplayModel(modelNode);
       }


       return tempModel;

    }
    /**
     * Builds one DisplayModel from a node group's panels; the bind and drill-down nodes may be
     * absent, and each is skipped when null.
     */
    private DisplayModel buildDisplayModel(DisplayModelContext nodeGroup) {
        ReportNamePanel namePanel= nodeGroup.panel();
        SQLNode sqlNode = nodeGroup.sqlNode();
        BindNode bindNode = nodeGroup.bindNode();
        BindPanel bindPanel = null;
        if(bindNode!=null)
            bindPanel = bindNode.panel();
        DrillDownNode dd_Node =  nodeGroup.drillDownNode();
        AdvancedPanel advPanel = null;
        if (dd_Node!= null)
            advPanel = dd_Node.panel();

        IDisplayDetail detailPanel = null;
        JPanel detailPanel_ = nodeGroup.propertyNode().panel();
        // Extra values are taken only from property panels that implement IDisplayDetail.
        if (detailPanel_ instanceof IDisplayDetail)
            detailPanel = (IDisplayDetail)detailPanel_;
        DisplayModel tempModel = new DisplayModel(namePanel.getName(), namePanel.getDesc(), "true", namePanel.getTip());
                tempModel.setStyle(namePanel.getStyle());

                List<Bind> binds = null;
                if(bindPanel!=null)
                    binds = bindPanel.getBinds();

                // binds stays null when there is no bind panel; for a main SQL node, createQueries
                // gives one query per variant when variants are shown and one query otherwise.
                List<Query> queries = sqlNode.createQueries(binds);

                // When the group has a drill-down node, the ID and actions are read through
                // getAdvPanel() and the path from setPath is stored.
                if (advPanel != null) {
                    tempModel.setID(getAdvPanel().getId());
                    tempModel.setActions(getAdvPanel().getActions());
                    tempModel.setPath(_path);

                }
                tempModel.setQueries(queries);
                if (detailPanel != null) {
                    tempModel.setExtValues(detailPanel.getValues());
                }
        return tempModel;
    }

    
    public AdvancedPanel getAdvPanel() {
        return masterNode.drillDownNode().panel();
    }

    public BindPanel getBindPanel() {
        return masterNode.bindNode().panel();
    }


    @Override
    public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
        // This is null when the selection is cleared, and then nothing changes.
        DefaultMutableTreeNode reportNode =
            (DefaultMutableTreeNode)_reportTree.getLastSelectedPathComponent();

        if (null != reportNode) {
            // Each tree node carries a ReportTreeNode; it reacts to its own selection first, then
            // the options panel switches to it.
            ReportTreeNode node = (ReportTreeNode)reportNode.getUserObject();
            node.onSelection();
            _reportOptions.onSelectNode(node);
        }
    }

    /**
     * Fetches the column names of a child report's SQL, or of the master's when childNode is null,
     * in a modal background task and passes them to completionListener.
     */
    public void doRetrieveAllSQLColumnNames(final ChildNode childNode, final PropertyChangeListener completionListener) {
        // Schedule a background task to query the column names of the report SQL
        RaptorTask<Void> task =
            new RaptorTask<Void>(ReportArb.getString("QUERYING_COLUMN_DATA"), true,
                                 IRaptorTaskRunMode.MODAL) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    // Get the column names based on the current connection and the SQL
                    String connName = _reportOptions.dbName();
                    // The TreeSet sorts the quoted names and keeps one copy of a repeated name;
                    // for example, columns NAME and ID arrive as "ID" then "NAME", each wrapped in
                    // double quotes.
                    Set set = new TreeSet();

                    String sql =  childNode != null ? getChildReportSQL(childNode) : getMasterReportSQL();
                    PreparedStatement ps =
                        Connections.getInstance().getConnection(connName).prepareStatement(sql);
                    try {

                    // The metadata comes from the prepared statement alone; the query is never
                    // executed.
                    ResultSetMetaData rsmd = ps.getMetaData();
                    int numCols = rsmd.getColumnCount();
                    for (int i = 1; i <= numCols; i++)
                        set.add("\"" + rsmd.getColumnName(i) + "\"");
                    // Call the completion listener
                    PropertyChangeEvent evt = new PropertyChangeEvent(this, null, null, set);
                    // The set travels as the event's new value with no property name; the listener
                    // runs inside doWork and is not called at all when an error occurs.
                    completionListener.propertyChange(evt);
                    } finally {
                        // Closed even when reading the metadata or the listener throws.
                        ps.close();
                    }
                } catch (DBException e) {
                    // The cause of the DBException is reported when there is one, otherwise the
                    // exception itself.
                    Throwable t = e.getCause();
                    if(t==null){
                        t = e;
                    }

                    ExceptionHandler.handleException(t);
                } catch (SQLException e) {
                    ExceptionHandler.handleException(e);
                }
                return null;
            }
        };
        RaptorTaskManager.getInstance().addTask(task);
    }


    public JTree getReportTree() {
        return _reportTree;
    }


    public String getMasterReportName() {
        return masterNode.name();
    }

    /**
     * Returns null when the master's SQL node has no panel.
     */
    public String getMasterReportSQL() {
        ReportSQLPanel p = masterNode.sqlNode().panel();
        if (p != null) {
            return p.getSQL();
        }
        return null;
    }

    public String getChildReportSQL(ChildNode node) {
        ReportSQLPanel p = node.sqlNode().panel();
        if (p != null) {
            return p.getSQL();
        }
        return null;
    }

}
