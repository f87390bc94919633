/*
 * Shows the identifier mappings of one captured connection in an editable grid and lets the user
 * reset new identifiers to derived defaults. init builds a query over MD_DERIVATIVES joined to
 * MGV_ALL_DETAILS for the capture id and hands it to an EditableResultSetTable. It then wires up a
 * toolbar, a context menu, key bindings and a grid updater that only passes updates through; init
 * must run before the other methods do useful work, and cleanUp closes the model and removes the
 * key listener. The "all rows" and "selected rows" actions both route through
 * IMController.handleEvent, which gets each default from the database function
 * MIGRATION_TRANSFORMER.TRANSFORM_IDENTIFIER. Editing a new identifier makes
 * IMGridUpdater.cellUpdated set or clear the row's TRANSFORMED flag.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.util.MigrationResourceManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.EditableGridController;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdater;
import oracle.dbtools.raptor.controls.grid.RaptorEditableGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.controls.grid.ResultSetGridColumn;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpSystem;
import oracle.ide.keyboard.KeyStrokeOptions;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.CHAR;

/**
 * UI for defining the identifier mappings of the captured objects.
 */
public class IdentifierMappingPanel extends JPanel implements IActionUpdater {

    private static final long serialVersionUID = 1L;

    /**
     * Every connection lookup and grid query in this class goes through this name.
     */
    private String _capturedConnName = null; // Name of the Captured database connection
    private JScrollPane m_scrollPane = null;
    private Toolbar     m_toolbar = null;
    /**
     * Package-visible and null until init runs, so the accessors below test it before use.
     */
    EditableResultSetTable m_table = null;

    /**
     * True only when init reaches its end; it stays false if building or opening the query fails,
     * and cleanUp resets it.
     */
    private boolean m_initialized = false;

    /**
     * Command strings are turned into IDE command ids once, at construction; IMController tells
     * the two actions apart by comparing against these ids.
     */
    protected String DEFAULT_ALL_CHANGES_CMD = "impanel.all.default";
    protected String DEFAULT_SELECT_CHANGES_CMD = "impanel.select.default";
    int DEFAULT_ALL_CHANGES_ID =  Ide.findOrCreateCmdID(DEFAULT_ALL_CHANGES_CMD);
    int DEFAULT_SELECT_CHANGES_ID =  Ide.findOrCreateCmdID(DEFAULT_SELECT_CHANGES_CMD);
    /**
     * Resets every row; updateActions and IMController.update enable it only while the grid has no
     * pending changes.
     */
    IdeAction DEFAULT_ALL_ACTION = IdeAction.get(          
          DEFAULT_ALL_CHANGES_ID, 
          null, 
          MigrationAddinArb.getString("IDENT_ALL_DEFAULT"),
          null, 
          null, 
          MigrationResourceManager.getIcon(IdentifierMappingPanel.class, "/oracle/dbtools/migration/workbench/core/images/migidentifiermapall.png"),
          null, 
          false);
    /**
     * Resets the selected rows; enabled only when the new identifier cell of the selected row is
     * selected.
     */
    IdeAction DEFAULT_SELECT_ACTION = IdeAction.get(          
            DEFAULT_SELECT_CHANGES_ID, 
            null, 
            MigrationAddinArb.getString("IDENT_SEL_DEFAULT"),
            null, 
            null, 
          MigrationResourceManager.getIcon(IdentifierMappingPanel.class, "/oracle/dbtools/migration/workbench/core/images/mig_identifiermap_single.png"),
          null, 
            false);

    /**
     * TABLE_ALIAS and VIEW_ALIAS are computed from these aliases once, at construction, and
     * buildSql recomputes the same strings, so both must agree with the FROM clause.
     */
    private String m_table_alias = "T"; // MD_DERIVATIVES alias
    private String m_view_alias = "V"; // MGV_ALL_DETAILS alias
    public final String TABLE_ALIAS = m_table_alias+"."; // e.g. T.ORIGINAL_IDENTIFIER
    public final String VIEW_ALIAS = m_view_alias+"."; // e.g. V.QUALIFIEDNAME
    
    /**
     * Positions in the SELECT list built by buildSql, also used directly as grid column indexes in
     * getValueAt and setValueAt; e.g. NEW_IDENTIFIER = 1 is the second selected column,
     * T.NEW_IDENTIFIER, so reordering the SELECT means renumbering these.
     */
    private final Integer ORIGINAL_IDENTIFIER = 0;
    private final Integer NEW_IDENTIFIER = 1;
    private final Integer TRANSFORMED = 2;
    private final Integer QUALIFIEDNAME = 3;
    private final Integer SRC_TYPE = 4;
    private final String TRANSFORMED_VALUE = "Y"; // T.TRANSFORMED value for row changed
    
    /**
     * Filled by buildSql; cellUpdated relies on their order, reading m_uneditCols index 0 as
     * ORIGINAL_IDENTIFIER, index 1 as TRANSFORMED and m_editCols index 0 as NEW_IDENTIFIER.
     */
    private List<String> m_uneditCols = new ArrayList<String>();
    private List<String> m_editCols = new ArrayList<String>();
    private IMController   _controller = null;
    private IMContextMenuItems   _cm = null;
    private String _captId = null;
    /**
     * Kept so cleanUp can detach it from the IDE-wide key stroke options.
     */
    private ChangeListener m_keyStrokeListener = null;
    
    /**
     * Constructor
     * @param connName Name of the Captured Database connection
     * @param capId Id of the captured connection
     */
    public IdentifierMappingPanel(String connName, String capId)
    {
        // The constructor builds no UI; the grid, toolbar and layout appear only after init.
        _capturedConnName = connName;
        _captId = capId;
        HelpSystem.getHelpSystem().registerTopic(this, "f1_convertionIdentifierMap_html");
    }

    /**
     * Enables/disables the panel
     *
     * @param enabled   Enabled state if true
     */
    public void setEnabled(boolean enabled)
    {
        // The toolbar is hidden rather than disabled, and editing is switched on the grid; before
        // init both are null and nothing changes.
        if (m_toolbar != null)
            m_toolbar.setVisible(enabled);

        if (m_table != null)
            m_table.setEditable(enabled);
    }

    /**
     * Initializes the panel
     */
    public void init()
    {
        // Create toolbar
        m_toolbar = new Toolbar();

        // Create table
        m_table = new EditableResultSetTable(this) {
              /**
               * Gets the constant string to display when the grid is filtered
               *
               * @return Filter string
               */
            public String getFilterString() {
                        // Replaces the grid's filter caption with a localized string.
                        return MigrationAddinArb.getString("MD_FILTER");                                                                                         
            }
        };
        // Rows can only be edited, not inserted or deleted, and the grid's own commit and rollback
        // are turned off; saving goes through save instead.
        m_table.setInsertAllowed(false);
        m_table.setDeleteAllowed(false);
        m_table.setCommitActionAllowed(false);
        m_table.setRollbackActionAllowed(false);
        // The wrapper's constructor registers it as a controller of both default actions, so the
        // actions must already exist, which field initialization guarantees.
        _controller = new IMController(m_table.getController());
        _cm = new IMContextMenuItems();
        m_table.addLocalContextMenuListener(_cm);
        // Needs m_table and m_toolbar, so it must come after both are created.
        enableAcceleratorKeyStroke();

        // buildSql fills binds with CAPID and also fills the editable and uneditable column lists
        // used by setQuery below.
        String baseQueryStr = null;
        HashMap<String, Object> binds = new HashMap<String, Object>();

        try
        {
            // Build query
            baseQueryStr = buildSql(binds);
        }
        catch (Exception e)
        {
            // Leaves the panel empty and m_initialized false.
            return;
        }

        // Opens a connection for the table
        DBObject dbo = DBObject.getDBObjectForName("MD_DERIVATIVES", _capturedConnName);
        // The DBObject for MD_DERIVATIVES identifies the table that edits are written to, while
        // the query also reads MGV_ALL_DETAILS.
        m_table.setQuery(_capturedConnName, baseQueryStr, null, binds, dbo, m_uneditCols, m_editCols);
        
        // Wraps the model's standard updater so that saving runs only updateRows; inserts and
        // deletes become no-ops.
        m_table.registerGridUpdater(new IMGridUpdater(m_table.getGridModel().new DataTabGridUpdater(m_table.getGridModel())));
        
        // Row identity columns used for data integrity checks
        m_table.getGridModel().setDataIntegrityColumnNames(Arrays.asList(new String[] {TABLE_ALIAS + "ROWID", TABLE_ALIAS + "ORA_ROWSCN"}));

        try
        {
            boolean backgroundExec = false;
            m_table.open(new RaptorEditableGridTaskWrapper(MigrationAddinArb.getString("QUERY_TITLE"), IRaptorTaskRunMode.NO_GUI, backgroundExec, null, null, null, null));
        }
        catch (ExecutionException ee)
        {
           // If the query cannot be opened, init stops here and m_initialized stays false.
           return;
        }

        // Register actions
        _controller.addToolBarActions(m_toolbar);
        // The vertical scrollbar is always shown, the horizontal one only when columns overflow.
        m_scrollPane = new JScrollPane(m_table,
        		ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setLayout(new BorderLayout());
        m_scrollPane.setBorder(BorderFactory.createEmptyBorder());

        // Add scroll pane sync for row header
        JViewport viewport = new JViewport();
        // The row header gets its own viewport sized to the header's maximum size, and
        // setRowHeader keeps it scrolling vertically with the table.
        viewport.setView(m_table.getRowHeader());
        viewport.setPreferredSize(m_table.getRowHeader().getMaximumSize());
        m_scrollPane.setRowHeader(viewport);

        // Lay out table and toolbar
        add(m_toolbar, BorderLayout.NORTH);
        add(m_scrollPane, BorderLayout.CENTER);

        // Add mouse adaptor
        m_table.addMouseListener(new IMMouseAdaptor());
        // Reached only when the query opened and the layout is complete.
        m_initialized = true;
    }
    
    
    /**
     * Applies the IDE key bindings now and again each time the IDE key stroke settings change, so
     * remapped accelerators take effect without reopening the panel.
     */
    private void enableAcceleratorKeyStroke() {
        final KeyStrokeOptions kso =
            Ide.getSettings().getKeyStrokeOptions();

        m_keyStrokeListener = new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    IdentifierMappingPanel.this.updateKeyMap(kso);
                }
            };
        kso.addChangeListener(m_keyStrokeListener);

        updateKeyMap(kso);
    }
    /**
     * Rebinds the accelerators from the resource file to the table, active when the table or a
     * child has focus, and sets up the toolbar's accelerators; the options argument itself is not
     * read.
     */
    private void updateKeyMap(KeyStrokeOptions kso) {

            UIUtils.addIdeKeyBindings(m_table, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
                                     "oracle/dbtools/raptor/oviewer/base/accelerators.xml");
            UIUtils.setupAccelerators(m_toolbar);

    }
    /**
     * Cleanup routine
     */
    public void cleanUp()
    {
        // Each step is guarded, so calling this before init only resets the initialized flag.
        if (m_table != null)
            m_table.closeModel();

        if (m_keyStrokeListener != null)
        {
            Ide.getSettings().getKeyStrokeOptions().removeChangeListener(m_keyStrokeListener);
            m_keyStrokeListener = null;
        }

        m_initialized = false;
    }

    /**
     * Indicates the current initialized state of the panel
     *
     * @return Initialized state if true
     */
    public boolean isInitialized()
    {
        return m_initialized;
    }

    /**
     * Returns the list of updates made.
     * @return List of updates
     */
    public List<RaptorGridRowModel> getChangedRows()
    {
        // Returns an empty list before init; afterwards it is the model's list of changed rows.
        List result = new ArrayList<RaptorGridRowModel>();

        if (m_table != null)
            result = ((EditableResultSetTableModel)m_table.getModel()).getChangedRows();

        return result;
    }
    
    /**
     * Returns the tables EditableResultSetTableModel model
     * @return EditableResultSetTableModel model
     */
      public EditableResultSetTableModel getModel()
      {
            // Null until init has created the table.
            EditableResultSetTableModel result = null;

            if (m_table != null)
                result = m_table.getGridModel();

            return result;
      }
 
    /**
     * IActionUpdater interface implementation
     */
    public void updateActions()
    {
        // Assumes init has created m_table; it applies the same enablement rules as
        // IMController.update.
        View.updateToolbarActions(m_toolbar);
        DEFAULT_ALL_ACTION.setEnabled(!m_table.isChanged());
        DEFAULT_SELECT_ACTION.setEnabled(m_table.isCellSelected(m_table.getSelectedRow(),getNewIdentifierColumn()));
    }

    /**
     * Commits changes
     */
    public void save()
    {
        // Does nothing when there are no pending changes; otherwise the save runs through
        // IMGridUpdater, so only row updates reach the database.
        if (m_table != null && m_table.isChanged())
        	m_table.save();
    }

    /**
     * Indicates the current changed state of the table
     *
     * @return Changed state if true
     */
    public boolean isChanged()
    {
        boolean result = false;

        if (m_table != null)
            result = m_table.isChanged();

        return result;
    }

    /**
     * Builds the SQL for the overview table
     * @param bindMap Query bind variables
     * @return SQL if successful
     * @throws Exception
     */
    private final String buildSql(HashMap<String, Object> bindMap) throws Exception
    {
        // Produces, with the default aliases, "SELECT <hint> T.ORIGINAL_IDENTIFIER,
        // T.NEW_IDENTIFIER, T.TRANSFORMED, V.QUALIFIEDNAME, T.SRC_TYPE FROM MD_DERIVATIVES T,
        // MGV_ALL_DETAILS V WHERE ... ORDER BY T.ORIGINAL_IDENTIFIER"; the SELECT order must match
        // the position constants.
        String result = "";
        String table_Alias = m_table_alias + ".";
        String view_Alias = m_view_alias + ".";
        
        // Maps each position constant to its column name, so the SELECT list and the column lists
        // share one source of names.
        HashMap<Integer, String> colMap = new HashMap<Integer, String>();
        
        // Build column array
        colMap.put(ORIGINAL_IDENTIFIER, "ORIGINAL_IDENTIFIER");
        colMap.put(NEW_IDENTIFIER, "NEW_IDENTIFIER");
        colMap.put(TRANSFORMED, "TRANSFORMED");
        colMap.put(QUALIFIEDNAME, "QUALIFIEDNAME");
        colMap.put(SRC_TYPE, "SRC_TYPE");
         
        // One bind value serves both :CAPID references in the WHERE clause.
        bindMap.put("CAPID", _captId);
        
        // Build SQL with an optimiser hint for the MD_DERIVATIVES indexes
        String optTxt = "/* + INDEX_COMBINE "
                        + "("
                        + m_table_alias
                        + " MD_DERIVATIVES_PERF_IDX MD_DERIVATIVES_PERF_IDX1 MD_DERIVATIVES_PERF_IDX2 MD_DERIVATIVES_PERF_IDX3"
                        + ") */";
        String fromOptTxt = "SELECT "
                        + optTxt
                        + " ";
        result = fromOptTxt
                        + table_Alias
                        +  colMap.get(ORIGINAL_IDENTIFIER)
                        + ", "
                        + table_Alias
                        + colMap.get(NEW_IDENTIFIER)
                        + ", "
                        + table_Alias
                        + colMap.get(TRANSFORMED)
                        + ", "
                        + view_Alias
                        + colMap.get(QUALIFIEDNAME)
                        + ", "
                        + table_Alias
                        + colMap.get(SRC_TYPE)
                        + " FROM "
                        + "MD_DERIVATIVES"
                        + " " + m_table_alias + ", " + "MGV_ALL_DETAILS" + " " + m_view_alias;

        // Restricts both the view and the derivatives table to the capture being mapped.
        result += " WHERE "
            + view_Alias + "CONNID = :CAPID"
            + " AND " 
            + table_Alias + "DERIVED_CONNECTION_ID_FK = :CAPID"; 
                
        // Keeps only captured-side objects other than catalogs, and matches each view row to its
        // derivative by object type and source id.
        result += " AND "
            + view_Alias + "CAPTUREDORCONVERTED = 'CAPTURED'"
            + " AND " 
            + table_Alias + "SRC_TYPE <> '" + "MD_CATALOGS" + "'"
            + " AND "
            + view_Alias + "OBJTYPE = "
            + table_Alias + "SRC_TYPE"
            + " AND "
            + view_Alias + "OBJID = " 
            + table_Alias + "SRC_ID";

        // Sorting by original identifier gives a stable row order, which the row-indexed loops in
        // the default generators depend on while they run.
        result += " ORDER BY "
            + table_Alias + colMap.get(ORIGINAL_IDENTIFIER);
        
       
        // Set uneditable and editable columns
        m_uneditCols.add(colMap.get(ORIGINAL_IDENTIFIER));
        m_uneditCols.add(colMap.get(TRANSFORMED));
        m_uneditCols.add(colMap.get(QUALIFIEDNAME));
        m_uneditCols.add(colMap.get(SRC_TYPE));
        m_editCols.add(colMap.get(NEW_IDENTIFIER));
          
        return result;
    }

    /**
     * Get the new identifier column
     * @return column no.
     */
    public int getNewIdentifierColumn() {  
       // Returns 1, used with isCellSelected to decide whether the single-row default action
       // applies.
       return NEW_IDENTIFIER;    
    }
    
    
    /**
     * Generate default new Identifiers for all rows
     */
    public void generateDefaultNewIdentifiers() {

        
           // Returns at once; a worker thread fetches all rows on the event thread, copies the
           // three needed cells of every row in one event-thread pass, calls the database once per
           // row off the event thread, and writes back only the rows whose value changes. Grid
           // values appear progressively as the loop advances.
           final EditableResultSetTableModel model = m_table.getGridModel();
           Runnable r = new Runnable() {
              public void run() {
                    try {
                        // Fetches the remaining rows so that getRowCount below covers the whole
                        // result rather than only the rows fetched so far.
                        model.fetchAllRows(true);
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
              }
           };
           
           
           // The database call for each row runs on this separate thread so the event thread stays
           // responsive; the row fetch and the grid reads and writes are handed back to the event thread.
           new Thread() {
             
                public void run() {
                
                    try {
                        // Make sure all rows are fetched before walking the grid
                        SwingUtilities.invokeAndWait(r);
                    
                        // The snapshot lets the worker read plain values without touching Swing
                        // components off the event thread.
                        final List<Object[]> cells = new ArrayList<Object[]>();
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (int i = 0; i < model.getRowCount(); i++)
                                    cells.add(new Object[] {m_table.getValueAt(i, ORIGINAL_IDENTIFIER), m_table.getValueAt(i, NEW_IDENTIFIER), m_table.getValueAt(i, SRC_TYPE)});
                            }
                        });
                        int rc = cells.size();
                    
                    for (int i = 0; i < rc; i++) {
                        try {
                        // Cells hold oracle.sql.CHAR values; a null new identifier is allowed, but
                        // a failure in one row (for example a null original identifier) is printed
                        // and the loop moves on to the next row.
                        String originalIdentifier = ((CHAR) cells.get(i)[0]).getString();
                        Object newObj = cells.get(i)[1];
                        String newIdentifier = newObj == null ? null : ((CHAR) newObj).getString();
                        String srcType = ((CHAR) cells.get(i)[2]).getString();

                        // One database call per row, plus extra lookups for schemas, so large
                        // captures take a while.
                        String derivedIdentifier = getDerivedIdentifier(originalIdentifier, srcType);

                        // don't update if the derived identifier is the same as the new identifier
                        if (newIdentifier == null || !newIdentifier.equals(derivedIdentifier)) {
                             // Update the new identifier grid
                             final CHAR s = new CHAR(derivedIdentifier, CHAR.DEFAULT_CHARSET);
                             // e.g. if the current value is null, or "EMP1" while the derived
                             // value is "EMP", the write happens; if both are "EMP" the row is
                             // left untouched.
                             final int row = i;
                             SwingUtilities.invokeAndWait(new Runnable() {
                                 public void run() {
                                     m_table.setValueAt(s, row, NEW_IDENTIFIER);
                                 }
                             });
                        }
                        } catch (Exception e) {
                            // Per-row failures are printed and skipped; the catch below only sees
                            // failures of the fetch or snapshot steps.
                            System.out.println(e.getMessage());
                        }
                    }            
                            
                    } catch(Exception e) {
                        System.out.println(e.getMessage());
                        
                    }
                
                } // thread
               
            }.start();
        
    }
    
    
    /**
     * Generates the default name for the selected rows
     */
    private void generateDefaultSelectedNewIdentifiers()
    {
        // Runs on the calling thread, normally the event thread, with one database call per
        // selected row; only rows whose new identifier cell is part of the selection are changed.
        int[] rows = m_table.getSelectedRows();
        for (int i = 0; i < rows.length; ++i)
        {
             try{

                // get the default new identifier
                if (m_table.isCellSelected(rows[i], NEW_IDENTIFIER)) {
                    String originalIdentifier = ((CHAR) m_table.getValueAt(rows[i], ORIGINAL_IDENTIFIER)).stringValue();
                    Object newObj = m_table.getValueAt(rows[i], NEW_IDENTIFIER);
                    String newIdentifier = newObj == null ? null : newObj.toString();
                    String derivedIdentifier = getDerivedIdentifier(originalIdentifier, ((CHAR) m_table.getValueAt(rows[i], SRC_TYPE)).getString());

            
                   // don't update if the derived identifier is the same as the new identifier
                   if (newIdentifier == null || !newIdentifier.equals(derivedIdentifier)) {
                        // Update the new identifier grid
                        CHAR s = new CHAR(derivedIdentifier, CHAR.DEFAULT_CHARSET);
                        m_table.setValueAt(s, rows[i], NEW_IDENTIFIER);
                   }
                }
                
             } catch(Exception e) {
               System.out.println(e.getMessage());
             }
                  
        }
       
    }
    
    /**
     * Returns null when no connection is available. For schemas, the name first gets the catalog
     * suffix from getDefaultIdentifier, e.g. "DBO" in non-dummy catalog "SALES" becomes
     * "DBO_SALES" before it is transformed.
     */
    private String getDerivedIdentifier(String originalIdentifier, String srcType) throws Exception {
        
        String derivedIdentifier = null;
        
        if (srcType.equals("MD_SCHEMAS")) {  
             originalIdentifier = getDefaultIdentifier(originalIdentifier);
        }
        
		// Get connection
		Connection conn = Connections.getInstance().getConnection(_capturedConnName);

		// Get derived Identifier
		if (conn != null) {
			// Parameter 1 receives the function's VARCHAR result and parameter 2 is the identifier
			// passed in.
			OracleCallableStatement cs = (OracleCallableStatement) conn.prepareCall("{call ?:= MIGRATION_TRANSFORMER.TRANSFORM_IDENTIFIER(?)}");
			try {
				cs.registerOutParameter(1, Types.VARCHAR);
				cs.setString(2,originalIdentifier);
				cs.execute();
				derivedIdentifier = cs.getString(1);
			} finally {
				// The statement is closed whether or not the call completes normally.
				cs.close();
			}
		}

		return derivedIdentifier;
    }
    
    /**
     * Returns the default identifier for a schema (schema_catalog or schema depending on the catalog's dummy flag)
     * @param identifier Identifier
     * @return Default identifier
     * @throws Exception otherwise
     */
    private String getDefaultIdentifier(String identifier) throws Exception 
    {
        // Returns the identifier unchanged unless both a catalog id and a schema id are found for
        // this capture. The catalog is chosen by capture id alone, and the schema id serves only
        // as an existence check. When the catalog's DUMMY_FLAG is not "Y", "_" plus the catalog
        // name is appended, e.g. "DBO" with catalog "SALES" and flag "N" gives "DBO_SALES".
        DBUtil dbUtil = null;
        ResultSet rs = null;
        Connection conn = null;
        HashMap bindMap = new HashMap();
        String catalogSql = null;
        String catalogName = null;
        String dummyFlag = null;
        String catalogId = null;
        String schemaId = null;
        
        catalogId = getId("MD_CATALOGS", null);        
        schemaId = getId("MD_SCHEMAS", identifier);

        if ((catalogId != null && !catalogId.equals("")) && (schemaId != null && !schemaId.equals("")))
        {
              catalogSql = "select CATALOG_NAME, DUMMY_FLAG from MD_CATALOGS WHERE ID = :CATID";

              bindMap.put("CATID", catalogId);
              // Get connection
              conn = Connections.getInstance().getConnection(_capturedConnName);
              try
              {
                  if (conn != null)
                  {
                      dbUtil = DBUtil.getInstance(conn);
                      // The connection is locked around the query and unlocked in the inner
                      // finally; the outer finally closes the result set even if locking or the
                      // query fails.
                      LockManager.lock(conn);
                      try
                      {
                          rs = dbUtil.executeOracleQuery(catalogSql, bindMap);
                          // If several rows match, the last one read wins.
                          while (rs.next())
                          {
                              catalogName = rs.getString(1);
                              dummyFlag = rs.getString(2);
                          }
                          if (!dummyFlag.equals("Y"))
                              identifier = identifier + "_" + catalogName;
                      }
                      finally
                      {
                          LockManager.unlock(conn);
                      }
                  }
              }
              finally
              {
                  DBUtil.closeResultSet(rs);
              }
        }
        return identifier;
    }
    
    
    /**
     * Returns ID
     * 
     * @return ID value if successful
     * @throws Exception otherwise
     */
    private String getId(String srcType, String originalIdentifier) throws Exception {
      
        // Returns the SRC_ID of a derivative of the given type for this capture, optionally
        // narrowed by original identifier; null or empty identifiers drop that filter. Returns
        // null when there is no connection or no row, and the last row wins when several match.
        String id = null;
        String idSql = null;
        ResultSet rs = null;
        Connection connection = null;
        HashMap bindMap = new HashMap();
        
        if (originalIdentifier != null && !originalIdentifier.equals("")) {
            idSql = "SELECT SRC_ID FROM MD_DERIVATIVES WHERE DERIVED_CONNECTION_ID_FK = :CAPTID AND SRC_TYPE = :SRCTYPE AND ORIGINAL_IDENTIFIER = :OID";
            bindMap.put("OID", originalIdentifier);
        } else {
            idSql = "SELECT SRC_ID FROM MD_DERIVATIVES WHERE DERIVED_CONNECTION_ID_FK = :CAPTID AND SRC_TYPE = :SRCTYPE";
        }
        
        bindMap.put("SRCTYPE", srcType);
        bindMap.put("CAPTID", _captId);

        try {
            // Get connection
            connection = Connections.getInstance().getConnection(_capturedConnName);
            // Get id
            if (connection != null) {
                DBUtil dbUtil = DBUtil.getInstance(connection);
                // The lock is released in finally; the result set is closed by the outer finally
                // even when the query throws.
                LockManager.lock(connection);
                try {
                    rs = dbUtil.executeOracleQuery(idSql, bindMap);
        
                    while (rs.next()) {
                       id = rs.getString(1);
                    }
                } finally {
                    LockManager.unlock(connection);
                }
            }
        } finally {
            DBUtil.closeResultSet(rs);
        }
        return id;
    }
    
    /**
     * Mouse adaptor
     */
    class IMMouseAdaptor extends MouseAdapter
    {
        /**
         * Overrides MouseClicked method
         * @param evt MouseClicked event
         */
        public void mouseClicked(MouseEvent evt)
        {
            // Each click refreshes the enablement of both default actions for the new selection.
            super.mouseClicked(evt);

            // Update actions
            updateActions();
        }
    }
    
    /**
     * Lets grid saves write only updates: insertRows and deleteRows report zero rows without
     * touching the database, and updateRows delegates to the model's standard updater.
     */
    private class IMGridUpdater implements IRaptorGridUpdater {
        IRaptorGridUpdater superUpdater = null;
        
        public IMGridUpdater(EditableResultSetTableModel.DataTabGridUpdater  superUpdater) {
            this.superUpdater=superUpdater;
        }
        
        public int insertRows(String tableId, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> readOnlyColumns) throws SQLException, DBException, ExecutionException
        {
            return 0;
        }
        public int deleteRows(String tableId, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> readOnlyColumns) throws SQLException, DBException, ExecutionException
        {
            return 0;
        }

        public int updateRows(String tableId, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> readOnlyColumns) throws SQLException, DBException, ExecutionException
        {
            if (superUpdater != null) {
                return superUpdater.updateRows(tableId, rows, updater, readOnlyColumns);
            }
            
            return 0;
        }
        /**
         * Acts only when the edited column's original name is NEW_IDENTIFIER. It finds the
         * original, new and transformed columns by name, not position, then stores "Y" in
         * TRANSFORMED if the new identifier differs from the original and an empty CHAR otherwise.
         * e.g. "ORDERS" renamed to "ORDERS_T" gives "Y", and renaming it back to "ORDERS" gives
         * "". Errors are ignored, and null is always returned.
         */
        public GridCellUpdateInfo cellUpdated(String tableId, RaptorGridRowModel updatedRow, int row, int tableColumn, Object value)
        {
            EditableResultSetTableModel m = m_table.getGridModel();
            if (m!=null){
                List cols = m.getGridColumns();     
                if (((ResultSetGridColumn) cols.get(tableColumn)).getOriginal().equals(m_editCols.get(0))) {
                    // Flag the row as transformed when the new identifier differs from the original one
                    cols = m.getGridColumns();
                    int original = -1;
                    int newId = -1;
                    int trans = -1;
                    for (int i = 0; i < cols.size(); i++) {
                        ResultSetGridColumn c = (ResultSetGridColumn) cols.get(i);
                        if (c.getOriginal().equals(m_uneditCols.get(0)))
                            original = i;
                        else if (c.getOriginal().equals(m_editCols.get(0)))
                            newId = i;
                        else if (c.getOriginal().equals(m_uneditCols.get(1)))
                            trans = i;
                    }
                    String originalId = null;
                    String newIdentifier = null;
                    try {
                        if (original != -1) {
                            Object obj = m.getValueAt(row, original);
                            if (obj != null)
                                originalId = ((CHAR)obj).getString();
                        }
                        if (newId != -1) {
                            Object obj2 = m.getValueAt(row, newId);
                            if (obj2 != null)
                                newIdentifier = DataTypesUtil.stringValue(obj2, Connections.getInstance().getConnection(_capturedConnName));
                        }
                        // A null new identifier counts as different only when the original is
                        // non-null; two nulls count as equal.
                        if (newIdentifier == null ? originalId != null : !newIdentifier.equals(originalId))
                            m.setValueAt(new CHAR(TRANSFORMED_VALUE, CHAR.DEFAULT_CHARSET), row, trans);
                        else
                            m.setValueAt(new CHAR("", CHAR.DEFAULT_CHARSET), row, trans);
                    } catch (Exception e) { }
                   
                }
            }
            return null;
        }
        
        /**
         * No grid info is needed because columns are looked up by name on each edit.
         */
        public void setGridInfo(EditableGridInfo info)
        {
            // Nothing to do
        }

    }
    /**
     * Adds both default actions to the grid's context menu and registers itself as their
     * controller; event handling and enablement are delegated to the panel's IMController, so the
     * menu and toolbar behave the same.
     */
    private class IMContextMenuItems extends GridContextMenuItem
    {
        IMContextMenuItems()
        {

            DEFAULT_ALL_ACTION.addController(this);
            DEFAULT_SELECT_ACTION.addController(this);
        }
        /**
         * The menu items appear only on this panel's grid, and only when it is editable and not in
         * vertical record display.
         */
        protected boolean canShow(ContextMenu cm)
        {
            // table must be writable to enable actions
            boolean show = _table != null && _table.isEditable() && !_table.isVerticalDisplay();
 
            if (show)
            {
                if (_table instanceof EditableResultSetTable &&
                    _table == m_table )
                {
                    show = true;
                }
            }

            return show;
        }
        protected void createAndShowMenu(ContextMenu cm) {
            cm.add(cm.createMenuItem(DEFAULT_ALL_ACTION));
            cm.add(cm.createMenuItem(DEFAULT_SELECT_ACTION));
        }
        /**
         * Handles the event
         * @param ideAction IDE action
         * @param context Action context
         * @return True if processed
         */
        @Override
        public boolean handleEvent(IdeAction ideAction, Context context)
        {
            return _controller.handleEvent(ideAction, context);
        }
        /**
         * Updates the action
         * @param ideAction IDE action
         * @param context Action context
         * @return True if updated
         */
        @Override
        public boolean update(IdeAction ideAction, Context context)
        {
            return _controller.update(ideAction, context);
        }

    }
    
    /**
     * Sits in front of the grid's own controller: the two default commands are handled here, and
     * every other command and update goes to the wrapped EditableGridController.
     */
    class IMController implements Controller {
        private EditableGridController _super = null;
        /**
         * Keeps the two default items from being added to the context menu more than once over
         * this controller's lifetime.
         */
        private boolean _cmAdded = false;
        
        /**
         * IMController constructor
         * @param egc Grid controller to delegate to
         */
        public IMController(EditableGridController egc) {
            _super = egc;
            DEFAULT_ALL_ACTION.addController(this);
            DEFAULT_SELECT_ACTION.addController(this);
        }

        /**
         * Add tool bar actions
         * @param tb Toolbar
         */
        public void addToolBarActions(Toolbar tb) {

            // The default actions come first on the toolbar, followed by the wrapped controller's
            // own buttons.
            tb.add(DEFAULT_ALL_ACTION);
            DEFAULT_ALL_ACTION.addController(this);
            tb.add(DEFAULT_SELECT_ACTION);
            DEFAULT_SELECT_ACTION.addController(this);
            _super.addToolBarActions(tb);
        }
        
        /**
         * Adds context menu actions
         * @param cm Context menu
         */
        public void addContextMenuActions(ContextMenu cm) {
            if (!_cmAdded) {
                _cmAdded = true;

                cm.add(cm.createMenuItem(DEFAULT_ALL_ACTION));
                cm.add(cm.createMenuItem(DEFAULT_SELECT_ACTION));
                _super.addContextMenuActions(cm);
            }
        }
        
        /**
         * Default command handlers
         * 
         * @param ideAction
         *            IDE action
         * @param context
         *            Action context
         * @return True if processed
         */
        public boolean handleEvent(IdeAction ideAction, Context context) {
            // Events from other grids are declined so that their controllers can handle them.
            if (_super.getGrid() == null) {
                return false;
            } else if (_super.getGrid() != m_table) { // only handle events for this panel's grid
                return false; 
            }            
            int command = ideAction.getCommandId();    
            if (isDefaultCommand(command)) {
                // put in the default
                generateDefaultNewIdentifiers();
                // Runs right after the worker thread starts, without waiting for it: it selects
                // the first row's new identifier cell, scrolls to the top and then clears the
                // selection.
                m_table.changeSelection(0, NEW_IDENTIFIER, false, false);
                m_scrollPane.getVerticalScrollBar().setValue(m_scrollPane.getVerticalScrollBar().getMinimum());
                m_table.clearSelection();
            } else if (isDefaultSingleCommand(command)) {
                generateDefaultSelectedNewIdentifiers();
            } else {
                return _super.handleEvent(ideAction, context);
            }
            return true;
        }        
        /**
         * Update action state
         * 
         * @param ideAction
         *            IDE application action
         * @param context
         *            Action context
         * @return True if updated
         */
        public boolean update(IdeAction ideAction, Context context) {
            // check alive
            if (!_super.isGridReady()) {
                    ideAction.setEnabled(false);
            } else {
                    
                    int command = ideAction.getCommandId();
                       if (isDefaultCommand(command)) {
                          // Resetting all rows is blocked while unsaved edits exist.
                          ideAction.setEnabled(!_super.getGrid().isChanged());
                       } else if (isDefaultSingleCommand(command)) {
                          ideAction.setEnabled(_super.getGrid().isCellSelected(_super.getGrid().getSelectedRow(),getNewIdentifierColumn()));
                       } else {
                          _super.update(ideAction,  context);
                       }
           }
           return true;
        }      
        /**
         * Both tests compare against the ids created from the command strings at construction.
         */
        boolean isDefaultCommand(int command) {
            return (command == DEFAULT_ALL_CHANGES_ID);
        }    
        boolean isDefaultSingleCommand(int command) {
            return (command == DEFAULT_SELECT_CHANGES_ID);
        }    
    }
}
