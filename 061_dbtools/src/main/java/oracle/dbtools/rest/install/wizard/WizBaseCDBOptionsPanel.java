/*
 * Abstract wizard page that lists the containers of a multitenant database with their ORDS state
 * and lets the user choose which ones to install into or upgrade. The four-argument constructor
 * builds a fixed layout whose status subpanels all start hidden. retrieveCdbPdbInfo opens a JDBC
 * connection in a modal background task, loads open modes into m_containers and hands the ORDS
 * details to the table. When the task finishes, the Swing event thread shows the migration,
 * read-only or closed-PDB options. showClosedPDBs repeats this for the mounted containers in
 * m_closedPdbs, while subclasses fill rows through setupDisplayValues and share the protected
 * maps, product version and message keys; init resets that state before a reload.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallCDBUtils;
import oracle.dbtools.rest.install.InstallUtils;
import oracle.dbtools.rest.install.RestVersionObject;
import oracle.dbtools.rest.install.RestVersionTableModel;
import oracle.ide.controls.WaitCursor;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;

/**
 * Displays the open state of the containers in a CDB/PDB.
 *
 */
@SuppressWarnings("serial")
public abstract class WizBaseCDBOptionsPanel extends DefaultTraversablePanel {
		protected static final int CDB_PDB_INFO=0;
		protected static final int CLOSED_PDB_INFO=1;		
		//Table display fields
        private JTable         m_table;
		/**
		 * Backing model of m_table; isCurrentContainers and displayIncludeAllPanel read its rows,
		 * and init empties it before a reload.
		 */
		private RestVersionTableModel m_tableModel = new RestVersionTableModel();
		/**
		 * One renderer instance shared by every cell of column 3, installed in buildPanel.
		 */
		private InstallCheckBoxRenderer m_installCheckBoxRenderer = new InstallCheckBoxRenderer();
		//Panels
	    protected JPanel m_closedPDBPanel;		
	    protected JPanel m_includeAllPanel;	
	    /**
	     * Holds only the migration-requirement text and becomes visible only when m_isMigrateCdb
	     * is set during updateUIVersion.
	     */
	    protected JPanel m_migratePanel;    
		//Display fields
	    protected JCheckBox m_includeAllCB = new JCheckBox();
	    protected JButton   m_showClosedBtn = new JButton();
	    /**
	     * Its message is rebuilt from WIZ_CDB_PROCESS_DESCRIP, with an extra sentence about
	     * read-only, closed or all-current containers when those are found.
	     */
	    protected JTextPane m_processDescrip = new JTextPane();
	    protected JTextPane         m_statusLineDescrip = new JTextPane();
		//Container data, i.e. all names with open mode information
	    protected Map<String, Map<String, String>> m_closedPdbs;
	    /**
	     * Container name to column values keyed by names such as OPEN_MODE; assigned on the
	     * background task thread in retrieveCdbPdbInfo and read later on the event thread.
	     */
	    protected Map<String, Map<String, String>> m_containers;
	    //Product versions to compare
		protected String m_productVersion="";
		//Type of process - install or upgrade
		protected String m_nlsProcessLCKey;
		protected String m_nlsProcessTitleKey;
		protected String m_nlsDescripKey;
		protected String m_nlsProcessULKey;
		protected String m_processType;
	    protected String      m_installer;
	    /**
	     * Set to m_containers.size() when the container load finishes with a non-empty map.
	     */
	    protected int    m_totalContainers=0;
	    protected boolean m_isCurrentContainers;
	    /**
	     * Cleared by init and checked by updateUIVersion: when true, only the migration panel is
	     * shown.
	     */
	    protected boolean m_isMigrateCdb; 
		
	    private JScrollPane    m_scrollPane = new JScrollPane();
	    private JPanel m_cdbPdbPanel;	    
	    private Logger logger = Logger.getLogger(WizBaseCDBOptionsPanel.class.getName());

	    /**
	     * Sets only the process type; buildPanel is not run here, so no components are added and
	     * m_table stays null.
	     */
	    public WizBaseCDBOptionsPanel( String processType ) {
	    	this.m_processType = processType;

	    }
		public WizBaseCDBOptionsPanel( String processType, 
									   String nlsProcessLCKey, 
									   String nlsProcessTitleKey, 
									   String nlsProcessULKey ) 
		{
	    	m_processType = processType;
	    	m_nlsProcessLCKey = nlsProcessLCKey;
	    	m_nlsProcessTitleKey = nlsProcessTitleKey;
	    	m_nlsProcessULKey = nlsProcessULKey;
	        // Runs after the keys are stored because buildPanel reads all three to label the
	        // checkbox, the titled panel and the selection column.
	        buildPanel();
		}
		
		protected void setProcessType(String processType) {			
			m_processType = processType;			
		}
		
		protected String getProcessType() {			
			return m_processType;			
		}
// UI Presentation

	protected void init() {
        // Resets the description to the plain process text with an empty extra sentence, dropping
        // any read-only or closed note from an earlier load.
        m_processDescrip.setText(RestArb.format("WIZ_CDB_PROCESS_DESCRIP",//$NON-NLS-1$	
        										RestArb.getString(m_nlsProcessULKey), ""));
        m_isCurrentContainers=false;
        m_isMigrateCdb=false;
		if (m_containers != null && !m_containers.isEmpty()) {
			m_containers.clear();				
		}
		// Empties the table so rows from a previous connection do not mix with the next load.
		if (getTableModel().getRowCount()>0) {
			getTableModel().removeAll();
		}
		m_showClosedBtn.setEnabled(true);		
	}
// UI Presentation
	
	private void buildPanel() {
 		
        // Lays out a titled status area above the container table; the migration, closed-PDB and
        // include-all subpanels are created hidden and only the update methods reveal them.
        setLayout(new GridBagLayout());
        
        //Button
        ResourceUtils.resButton(m_showClosedBtn, RestArb.getString("SHOW_CLOSED_PDBS"));//$NON-NLS-1$
        //Check Box
        ResourceUtils.resButton(m_includeAllCB,RestArb.format("CDB_INCLUDE_ALL1",
        														RestArb.getString(m_nlsProcessLCKey))); //$NON-NLS-1$
        		
        String descripText =  RestArb.format("WIZ_CDB_PROCESS_DESCRIP",//$NON-NLS-1$	
        										RestArb.getString(m_nlsProcessULKey), "");
        //Label - this may be changed later, e.g. when read only or closed containers are found
        m_processDescrip.setText(descripText);
        m_processDescrip.setEditable(false);
        m_processDescrip.setOpaque(false);       
        m_processDescrip.setRequestFocusEnabled(false);      
        m_processDescrip.setFocusable(false);
        // Kept hidden at build time; its text is still updated by init and the update methods.
        m_processDescrip.setVisible(false);
        
        //Migration requirement text
        int y_migrate = 0;
        String migrateReqText =  RestArb.getString("WIZ_CDB_PROCESS_MIGRATE_REQ");//$NON-NLS-1$        
        JTextPane migrateReq = new JTextPane();
        migrateReq.setText(migrateReqText);
        migrateReq.setEditable(false);
        migrateReq.setOpaque(false);       
        migrateReq.setRequestFocusEnabled(false);      
        migrateReq.setFocusable(false);
        migrateReq.setVisible(true);
        m_migratePanel = LayoutControl.GBC.createPanel();
        m_migratePanel.add(migrateReq, 
        		LayoutControl.GBC.gbc(0, y_migrate, 1, 1,
        				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
        				LayoutControl.GBC.Fill.X,
        				LayoutControl.GBC.Spring.X));
        // The vertical spring below the text takes leftover height so the text stays at the top.
        LayoutControl.GBC.addVSpring(m_migratePanel, ++y_migrate);
        m_migratePanel.setVisible(false);        
        
        int y_closedPdb = 0;
        JLabel closedPDBLabel = new JLabel();
        closedPDBLabel.setText(RestArb.getString("SHOW_CLOSED_LABEL"));//$NON-NLS-1$
        m_closedPDBPanel = LayoutControl.GBC.createPanel();
        m_closedPDBPanel.add(closedPDBLabel, 
        		LayoutControl.GBC.gbc(0, y_closedPdb, 1, 1,
        				LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        m_closedPDBPanel.add(m_showClosedBtn, 
        		LayoutControl.GBC.gbc(1, y_closedPdb, 1, 1,
        				LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP,
        				LayoutControl.GBC.Fill.NONE));
        // The horizontal spring in column 2 pushes the label and button to the left edge.
        LayoutControl.GBC.addHSpring(m_closedPDBPanel, 2); 
        m_closedPDBPanel.setVisible(false);

        int y_checkBoxIncAll = 0;
        m_includeAllPanel = LayoutControl.GBC.createPanel();
        m_includeAllPanel.add(m_includeAllCB, 
          				LayoutControl.GBC.gbc(0, y_checkBoxIncAll, 1, 1,
                                      	LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        LayoutControl.GBC.addHSpring(m_includeAllPanel, 2);
        m_includeAllPanel.setVisible(false);
        
    	//start panel						
		int y_status = 0;
		JPanel statusLine = LayoutControl.GBC.createPanel();
		// Rows of statusLine, traced through y_status: 0 description, 1 spring, 2 migration panel,
		// 3 spring, 4 closed-PDB panel, 5 include-all panel.
		statusLine.add(m_processDescrip, 
						LayoutControl.GBC.gbc(0, y_status, 2, 1,
								LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
								LayoutControl.GBC.Fill.X, 
								LayoutControl.GBC.Spring.X));						
		LayoutControl.GBC.addVSpring(statusLine, ++y_status);
		statusLine.add(m_migratePanel,
				LayoutControl.GBC.gbc(0, ++y_status,2, 1,
        				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
        				LayoutControl.GBC.Fill.X,
        				LayoutControl.GBC.Spring.Y));		
		LayoutControl.GBC.addHSpring(statusLine, 1);	
		LayoutControl.GBC.addVSpring(statusLine, ++y_status);
		statusLine.add(m_closedPDBPanel, 
        		LayoutControl.GBC.gbc(0, ++y_status,2, 1,
        				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
        				LayoutControl.GBC.Fill.X, 
        				LayoutControl.GBC.Spring.X));			
		statusLine.add(m_includeAllPanel,
				LayoutControl.GBC.gbc(0, ++y_status ,2, 1,
        				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
        				LayoutControl.GBC.Fill.X,
        				LayoutControl.GBC.Spring.X));
		// Disables only the panel container; the checkbox's own enabled state is set separately by
		// displayIncludeAllPanel and updateUIVersion.
		m_includeAllPanel.setEnabled(false);
    	
		JPanel statusPanel = LayoutControl.GBC.createTitledSubPanel(
				RestArb.getString(m_nlsProcessTitleKey), statusLine);
       				  
    	
        //END Status line top panel START Table for container data
		//Container description short explanation
		  String descriptionText = RestArb.format("WIZ_DESCRIP_CDBINSTALLUPG",//$NON-NLS-1$	
		  RestArb.getString(m_nlsProcessULKey));
       m_statusLineDescrip.setText(descriptionText);
       m_statusLineDescrip.setEditable(false);
       m_statusLineDescrip.setOpaque(false);       
       m_statusLineDescrip.setRequestFocusEnabled(false);      
       m_statusLineDescrip.setFocusable(false);	
		
		//Set the table model
	    m_table = new JTable(m_tableModel);
		TableColumnModel columnModel = m_table.getColumnModel();
		// Column 3 is the selection column: its header takes the process name and its cells are
		// drawn by the checkbox renderer.
		columnModel.getColumn(3).setHeaderValue(RestArb.getString(m_nlsProcessULKey));
		//set the Checkbox column
		columnModel.getColumn(3).setCellRenderer(m_installCheckBoxRenderer);
		m_scrollPane.setViewportView(m_table);
				        
		//constraints x, y, width, height, weight-x, weight-y
		int y_table = 0;
		m_cdbPdbPanel = LayoutControl.GBC.createPanel();		
		m_cdbPdbPanel.add( m_statusLineDescrip,    
				      LayoutControl.GBC.gbc(0, y_table, 2, 1,
					                        LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
					                        LayoutControl.GBC.Fill.X, 
					                        LayoutControl.GBC.Spring.X)); 

		// Weights of 1.0 in both directions with BOTH fill let the scroll pane take all spare
		// space in the table panel.
		m_cdbPdbPanel.add(m_scrollPane,    
                new GridBagConstraints(0, ++y_table, 2, 1, 1.0, 1.0,
                        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
		//Finalise the panel
		
		
		int y_main = 0;
		add(statusPanel, LayoutControl.GBC.gbc(0, y_main, 1, 1,
				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
				LayoutControl.GBC.Fill.X, 
				LayoutControl.GBC.Spring.X));		
 		// Spans two rows and springs in X and Y, so the table area grows with the dialog while the
 		// status area keeps its height.
 		add(m_cdbPdbPanel, LayoutControl.GBC.gbc(0, ++y_main, 1, 2,
				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
				LayoutControl.GBC.Fill.XY, 
				LayoutControl.GBC.Spring.XY));		
	}
	protected void addRow(String name, 
			              int conId, 
			              String openMode, 
			              String productName, 
			              String productVersion, 
			              String productStatus,
			              boolean isSelected,
			              boolean isEnabled) {
		// Converts the primitive flags to Boolean before handing all eight values to the model in
		// the same order.
		Boolean selected = false;
		Boolean enabled = false;
		if (isSelected) {
			selected = true;
		}
		if (isEnabled) {
			enabled = true;
		}
		m_tableModel.addRow(name, conId, openMode, productName, productVersion, productStatus,selected,enabled);
	}
		
	protected void showClosedPDBs(final Map<String, String> installParams) {
		//load details only if closed PDBs exist
		if (m_closedPdbs != null && !m_closedPdbs.isEmpty()) {
			retrieveClosedPDBInfo(installParams);
		}
	}

	protected void retrieveClosedPDBInfo(final Map<String, String> installParams) {
        // The wait cursor is shown before the task is queued and hidden on the event thread from
        // each of the three listener callbacks.
        final WaitCursor wc = new WaitCursor(this);
        //Show the information in a modal progress bar
        RaptorTask task = new RaptorTask<Void>(RestArb.getString("LOAD_CONTAINERS"), true,
                IRaptorTaskRunMode.MODAL) {
             @Override
             protected Void doWork() throws TaskException {
		     	//Do the heavy lifting away from the UI thread
				Connection conn = null;
				try {
					// Runs on the task thread; the connection is used only inside doWork and is
					// closed in finally whether the lookup succeeds or throws.
					conn = getConnection(installParams);
   					// Passes the shared m_closedPdbs map, which taskFinished reads afterwards to
   					// fill the table.
   					InstallCDBUtils.closedPdbOrdsInfo(conn,m_closedPdbs);
				} catch (Exception e) {
					// doWork declares only TaskException, so any failure is wrapped in one.
					TaskException exc = new TaskException(e);
					throw exc;
				} finally {
					if (conn != null) try {
						conn.close();
						conn = null;
					} catch (SQLException e1) {}			
				}
             	return null;           	
             }
		}; //end new RaptorTask()
		//add cancel button
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskCancelled(RaptorTaskEvent event) {
               cleanup();
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
               Throwable ex = event.getThrowable();
               // Unwraps nested DBException causes while the next cause is also an Exception, so
               // the handler shows the underlying error; a DBException caused by an SQLException
               // reports the SQLException.
               while(ex instanceof DBException) {
                   Throwable next = ex.getCause();
                   if( !(next instanceof Exception))
                     break;
                   else ex = next;
               }
               
               ExceptionHandler.handleException((Exception)ex);                              

               cleanup();
            }

            @Override
            public void taskFinished(RaptorTaskEvent event) {
				// Swing components are changed only on the event thread, hence invokeLater from
				// the task callback.
				SwingUtilities.invokeLater(new Runnable() {
	                 @Override
	                 public void run() {
	 					if (m_closedPdbs != null && !m_closedPdbs.isEmpty()) {
	 		    		    if (!m_closedPDBPanel.isVisible())
	 		    		    	m_closedPDBPanel.setVisible(true);
	 		    		    try {
	 		    		    	// Closed-PDB rows are added with requiresAllCons true and
	 		    		    	// forceDisplay false; failures in these steps are only logged, so
	 		    		    	// the wait cursor is still hidden.
	 		    		    	setupDisplayValues(m_closedPdbs,true,false);
	 		    		    	displayIncludeAllPanel();
	 		    		    	// The installer value decides whether an all-current result hides
	 		    		    	// the include-all option; only cdb.upgrade does so.
	 		    		    	String install = installParams.get("installer");
	 									checkCurrentContainers(install);
	 								} catch (Exception e1) {
	 									logger.warning(this.getClass().getName() + e1.getLocalizedMessage()); 	
	 								} 
	 					} // end if 	
	 					wc.hide();	                    	                    
	                 }
				});				
            } // end public void taskFinished(RaptorTaskEvent event)
            
            private void cleanup() {
				SwingUtilities.invokeLater(new Runnable() {
	                 @Override
	                 public void run() {
	                	wc.hide();
	                 }
				});				
            }
                        
        }); //end new RaptorTaskAdapter()
        wc.show();
        // This task may be cancelled but not paused; the container load in retrieveCdbPdbInfo
        // leaves both settings unset.
        task.setCancellable(true);
        task.setPausable(false);
        task.setMessage("Retrieving ords statuse in the closed containers");
        RaptorTaskManager.getInstance().addTask(task);
 	}

	/**
	 * Check if all ORDS in all containers are already the latest version and there are no need to upgrade it.
	 * 
	 * In this method, it shows different text to the user about the fact that all containers are latest version.
	 * 
	 * If it is in the upgrade senario and all ORDS in all the containers are the latest version then the 
	 * "include all" checkbox will be hidden.
	 * 
	 * @param install 
	 * @return boolean indicating whether any further process (ie, loading closed PDB) should be continued or not. 
	 */
	protected boolean checkCurrentContainers(final String install) {
		// install must not be null because equals is called on it; for any value other than
		// cdb.upgrade nothing changes and false is returned.
		boolean allContainersCurrent = isCurrentContainers();
		if (install.equals("cdb.upgrade") && allContainersCurrent) {
			Runnable r = new Runnable() {
				public void run() {
		    	    if (m_includeAllPanel.isVisible()) {
		    	    	m_includeAllPanel.setVisible(false);
		    	    }
		    	    if (m_statusLineDescrip.isVisible()) {
		    	    	m_statusLineDescrip.setVisible(false);
		    	    }
		    	    m_processDescrip.setText(RestArb.format
	    	    		("WIZ_CDB_PDB_ALL_CURRENT",//$NON-NLS-1$	
	    	    		m_productVersion));
				}
			};
			// Runs the UI change at once when already on the event thread, as from the closed-PDB
			// finish callback, and otherwise queues it.
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeLater(r);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Check if all ORDS versions are already in the latest version.
	 * 
	 * @return boolean indicating whether all ORDS version are in the latest version or not
	 */
	protected boolean isCurrentContainers() {
		// An empty table yields true, since the loop never runs.
		boolean result = true;
		List<RestVersionObject> modelData = m_tableModel.getData();
		for (RestVersionObject rowObject : modelData) {
        	String version = rowObject.getVersion();
        	// A null version counts as empty text, so it matches only an empty m_productVersion;
        	// product 19.1.0 against rows 19.1.0 and null gives false at the second row.
        	if (version == null)
        		version = "";
        	if (!version.equals(m_productVersion)) {
        		result = false;
        		break;
        	}
		}
		return result;
	}
	
	protected void displayContainerData(final Connection connection, final boolean requiresAllCons) throws Exception {
	    	
		// Runs on the caller's thread while the connection is open; only the display step goes to
		// the event thread, so the caller may close the connection as soon as this returns.
		InstallCDBUtils.cdbPdbOrdsInfo(connection, m_containers, requiresAllCons);
		SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
              		try {
						// The same requiresAllCons value is passed both as requiresAllCons and as
						// forceDisplay.
						setupDisplayValues(m_containers,requiresAllCons, requiresAllCons );
					} catch (Exception e1) {
						logger.warning(this.getClass().getName() + e1.getLocalizedMessage());
					}
              }
        });
    }
	
	protected void displayIncludeAllPanel() {
		// Becomes true only if some row has install type INSTALL, UPGRADE or UNINSTALL and is
		// MOUNTED, or READ ONLY other than PDB$SEED; a MOUNTED row with UPGRADE enables it, a READ
		// ONLY PDB$SEED with INSTALL does not.
		boolean checkBoxEnabled=false;
   	    TableModel tableModel = m_table.getModel();
   	    Object modelData = ((RestVersionTableModel)tableModel).getData();
 		if(modelData != null) {
  	       	 Iterator rows = ((List)modelData).iterator();
  	       	 while (rows.hasNext()) {
  	       	   RestVersionObject rowObject = (RestVersionObject)rows.next();
  	       	   // getMode must be non-null for rows whose install type matches, since equals is
  	       	   // called on it.
  	       	   String status = rowObject.getMode();
  	       	   String os = rowObject.getInstallType();
  	       	   boolean ok = os != null && (os.equals("INSTALL") || os.equals("UPGRADE") || os.equals("UNINSTALL"));
  	       	   //enable when a mounted or read only container (other than PDB$SEED) needs processing
  	       	   if (ok && (status.equals("MOUNTED") || (status.equals("READ ONLY") && !rowObject.getName().equals("PDB$SEED")))) { //$NON-NLS-1$
  	       		 checkBoxEnabled = true;
  	       		 break;
  	       	   }
  	         }
  	    }
		if (checkBoxEnabled != m_includeAllCB.isEnabled()) {
			m_includeAllCB.setEnabled(checkBoxEnabled);
		}
		// The panel is always made visible, even when the checkbox ends up disabled.
		if (!m_includeAllPanel.isVisible()) {
			m_includeAllPanel.setVisible(true);
		}		
	}

	protected Connection getConnection(Map<String, String> installParams) throws Exception {
		// Expects db.url, sys.user and sys.password; user must be non-null since it is
		// upper-cased.
		String url = installParams.get("db.url");
		String user = installParams.get("sys.user");
		String password = installParams.get("sys.password");

		// add as sysdba if not SYSTEM if not already there.
		if (!user.toUpperCase().equals("SYSTEM") && !user.toUpperCase().contains(" AS SYSDBA")) { //$NON-NLS-1$ //$NON-NLS-2$
			user = user + " AS SYSDBA"; //$NON-NLS-1$
		}
		if (null != password){
			// A password starting with @ has the @ removed and the rest passed through
			// Passwords.comingIn; other values are used as given.
			if (password.startsWith("@")) {
				password = Passwords.comingIn(password.substring(1));
			}
		}

		String oprevTnsAdmin = null;
		String connectionType = installParams.get("db.connectionType");
		String ntnsDirectory = null;
		// For tns connections the process-wide oracle.net.tns_admin property points at
		// db.tnsDirectory while connecting; it is written only when unset or when it differs
		// ignoring case.
		if ("tns".equals(connectionType)) {
			oprevTnsAdmin = System.getProperty( "oracle.net.tns_admin");
			ntnsDirectory = installParams.get("db.tnsDirectory");			
			if (InstallUtils.nullOrEmpty(oprevTnsAdmin) || !ntnsDirectory.equalsIgnoreCase(oprevTnsAdmin))
				System.setProperty("oracle.net.tns_admin", ntnsDirectory);			
			
		}
		
		Connection connection=null;
		try {
			connection = DriverManager.getConnection(url, user, password);
			return connection;
		} catch (Exception cause) {
			// Logs the failure, closes any connection already obtained and rethrows the original
			// exception to the caller.
			logger.warning(cause.getLocalizedMessage());
			if (connection !=  null) {
				try {
					connection.close();
					connection = null;
				} catch (SQLException sqle) {
					
				}
			}
			throw cause;
		}
		finally
		{
			connection = null;
			// restore the previous TNS admin setting
			if ("tns".equals(connectionType)) {
				if (InstallUtils.nullOrEmpty(oprevTnsAdmin))
					System.clearProperty( "oracle.net.tns_admin");	    					
				else if (!ntnsDirectory.equalsIgnoreCase(oprevTnsAdmin))
					System.setProperty("oracle.net.tns_admin",oprevTnsAdmin);
			}
			
		}
			
	}
	
	/**
	 * Return only those containers that are in MOUNTED state
	 * 
	 * @param containers
	 * @return Map<String, Map<String, String>> of the mounted containers, keyed by container name
	 */
	protected Map<String, Map<String, String>> getClosedPdbs(Map<String, Map<String, String>> containers) {
		// Keeps the iteration order of containers and stores the caller's inner maps rather than
		// copies; every inner map must be non-null.
		Map<String, Map<String, String>> closedPdbs = new LinkedHashMap<String, Map<String, String>>();
    	//LinkedHashMap keeps the container order for the table
		String key;
		Map<String, String> values;
		Iterator<String> i = containers.keySet().iterator();
		String openMode;
		while (i.hasNext()) {
			key=i.next();
			values = containers.get(key);
			openMode = values.get("OPEN_MODE");
			// Exact, case-sensitive match: MOUNTED is kept, while READ WRITE, READ ONLY or a
			// missing OPEN_MODE are skipped.
			if (!InstallUtils.nullOrEmpty(openMode) && openMode.equals("MOUNTED")) {
				closedPdbs.put(key, values);
			} 			    						
		} 	
		return closedPdbs;
	}
	
	/**
	 * Get the read only containers in a CDB.<br>
	 * PDB$SEED is not added to list as it will always be read only.
	 * @param containers
	 * @return Map<String, Map<String, String>> of the read only containers, keyed by container name
	 */
	protected Map<String, Map<String, String>> getReadOnlyPdbs(Map<String, Map<String, String>> containers) {
		Map<String, Map<String, String>> readOnlyPdbs = new LinkedHashMap<String, Map<String, String>>();
    	//LinkedHashMap keeps the container order for the table
		String key;
		Map<String, String> values;
		Iterator<String> i = containers.keySet().iterator();
		String openMode;
		while (i.hasNext()) {
			key=i.next();
			values = containers.get(key);
			openMode = values.get("OPEN_MODE");
			// Same filter as getClosedPdbs but for READ ONLY, with PDB$SEED always excluded;
			// PDB$SEED and PDB1 both READ ONLY give a map holding only PDB1.
			if (!InstallUtils.nullOrEmpty(openMode) && openMode.equals("READ ONLY") 
							&& !key.equals("PDB$SEED")) {//do not store PDB$SEED
				readOnlyPdbs.put(key, values);
			} 			    						
		} 	
		return readOnlyPdbs;
	}

    protected RestVersionTableModel getTableModel() {
		return m_tableModel;
	}
    
    protected JTable getTable() {
		return m_table;
	}
	
    /**
     * Empty hook that subclasses override to fill the table from a container map; it is called on
     * the event thread with m_closedPdbs (true, false) and with m_containers (requiresAllCons
     * twice).
     */
    protected void setupDisplayValues(final Map<String, Map<String, String>> containers, final boolean requiresAllCons, final boolean forceDisplay) throws Exception {}
	
	/**
	 * Checks if ORDS is installed as a common user in the root container
	 * 
	 * @param containerName
	 * @param map
	 * @return
	 */
	protected boolean isCommonUser(String containerName, Map<String, String> map) {
		boolean isCommonUser = false;
		// True only for CDB$ROOT whose ORDS_INSTALL_TYPE is COMMON_USER; any other container name
		// returns false without reading the map.
		if ("CDB$ROOT".equals(containerName)) {
			String ordsInstallType = map.get("ORDS_INSTALL_TYPE");
			if("COMMON_USER".equals(ordsInstallType)) {
				isCommonUser = true;
			}
		}
		return isCommonUser;
	}
	
	/**
	 * Loads the containers in a modal task, fills the table through displayContainerData, then on
	 * finish picks the panel update by product version; wait-cursor and error handling match
	 * retrieveClosedPDBInfo.
	 */
	protected void retrieveCdbPdbInfo(final Map<String, String> installParams,final boolean requiresAllCons) {
        final WaitCursor wc = new WaitCursor(this);
        //Show the information in a modal progress bar
        RaptorTask task = new RaptorTask<Void>(RestArb.getString("LOAD_CONTAINERS"), true,
                IRaptorTaskRunMode.MODAL) {
             @Override
             protected Void doWork() throws TaskException {
		     	//Do the heavy lifting away from the UI thread
				Connection conn = null;
				try {
					conn = getConnection(installParams);
   					// m_containers is replaced here on the task thread before displayContainerData
   					// passes it to cdbPdbOrdsInfo and queues the display.
   					m_containers = InstallCDBUtils.getContainersMode(conn);
   					displayContainerData(conn,requiresAllCons);
				} catch (Exception e) {
					TaskException exc = new TaskException(e);
					throw exc;
				} finally {
					// The connection can be closed here because the Runnable queued by
					// displayContainerData does not use it.
					if (conn != null) try {
						conn.close();
						conn = null;
					} catch (SQLException e1) {}			
				}
             	return null;           	
             }
		}; //end new RaptorTask()
		//add cancel button
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskCancelled(RaptorTaskEvent event) {
               cleanup();
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) 
            {
               Throwable ex = event.getThrowable();
               while(ex instanceof DBException) {
                   Throwable next = ex.getCause();
                   if( !(next instanceof Exception))
                     break;
                   else ex = next;
               }
               
               ExceptionHandler.handleException((Exception)ex);                              

               cleanup();
            }

            @Override
            public void taskFinished(RaptorTaskEvent event) 
            {
				SwingUtilities.invokeLater(new Runnable() {
	                 @Override
	                 public void run() {
	                	 
	 						// setupDisplayValues was queued from doWork, and invokeLater runs
	 						// Runnables in queue order, so the table is filled before these panel
	 						// updates.
	 						if (m_containers != null && !m_containers.isEmpty()) 
	 						{

		 		    			m_totalContainers  = m_containers.size();
								// Versions starting with 3.0. use the read-only flow: 3.0.12 goes
								// to updateUIVersion30X, while 18.1.0 goes to updateUIVersion.
								if (m_productVersion.startsWith("3.0.")) {
							    	updateUIVersion30X();
								} else {
							    	updateUIVersion(requiresAllCons);
								}
	 		    					
	 					} // end if
	 					wc.hide();
	                 }
	                 
				}); //end  SwingUtilities.invokeLater(new Runnable()
            } // end public void taskFinished(RaptorTaskEvent event)
            
            private void cleanup() {
				SwingUtilities.invokeLater(new Runnable() {
	                 @Override
	                 public void run() {
	                	wc.hide();
	                 }
				});				
            }
                        
        }); //end new RaptorTaskAdapter()
        wc.show();

        RaptorTaskManager.getInstance().addTask(task);
	}
	

	
	/**
	 * Flow for 3.0.x products: it never offers closed PDBs and shows the include-all option only
	 * when read-only PDBs other than PDB$SEED exist, relabelling it with CDB_INCLUDE_ALL2.
	 */
	private void updateUIVersion30X() {
		if (m_closedPDBPanel.isVisible()) {
			m_closedPDBPanel.setVisible(false);
		}
		
		Map<String, Map<String, String>> readOnlyContainers = getReadOnlyPdbs( m_containers );
		if (readOnlyContainers.isEmpty()) {
			// With no read-only PDBs the description is reset only if the panel was shown, so an
			// already hidden panel leaves the text unchanged.
			if (m_includeAllPanel.isVisible()) {
		        String descriptText =  RestArb.format("WIZ_CDB_PROCESS_DESCRIP",//$NON-NLS-1$	
						RestArb.getString(m_nlsProcessULKey), "");
		        m_processDescrip.setText(descriptText);
	    	    m_includeAllPanel.setVisible(false);		
			}
	    	
		} else {
	    	    String descript = RestArb.format("WIZ_CDB_PROCESS_READONLY",	//$NON-NLS-1$							
									RestArb.getString(m_nlsProcessLCKey));

				 String descriptText =  RestArb.format("WIZ_CDB_PROCESS_DESCRIP",//$NON-NLS-1$	
										RestArb.getString(m_nlsProcessULKey), 
										descript		 );
				 m_processDescrip.setText(descriptText);
					
				 ResourceUtils.resButton(m_includeAllCB,
										  RestArb.format("CDB_INCLUDE_ALL2",//$NON-NLS-1$	
										  RestArb.getString(m_nlsProcessLCKey)));
		    	if (!m_includeAllPanel.isEnabled())
		    		m_includeAllPanel.setEnabled(true);		    	
		    	if (!m_includeAllPanel.isVisible())
		    		m_includeAllPanel.setVisible(true);
		    	
		}
	}
	
	/**
	 * Updates the panels and labels depending on the state of the containers.<br>
	 * If the CDB needs migrating, only the migration text is shown.<br>
	 * 
	 * Otherwise, if user has not requested to manage ORDS in all the containers and
	 * closed containers exist, this method shows the 'Show Closed PDB' option and
	 * the disabled 'include all' checkbox. 
	 * 
	 * @param requiresAllCons Whether user has requested to manage ORDS in all the containers
	 */
	private void updateUIVersion(boolean requiresAllCons) {
		// Migration overrides everything else: the description and both option panels are hidden.
		if (m_isMigrateCdb) {
	    	m_migratePanel.setVisible(true);
			m_processDescrip.setVisible(false);
	    	m_includeAllPanel.setVisible(false);
	    	m_closedPDBPanel.setVisible(false);
		} else {
			if (!requiresAllCons) {
				// When the user already asked for all containers, the mounted scan is skipped and
				// m_closedPdbs keeps its earlier value.
				m_closedPdbs = getClosedPdbs(m_containers);							   	
				if (m_closedPdbs != null && !m_closedPdbs.isEmpty()) {
				    // The isVisible check makes this run once: later reloads with the panel still
				    // shown neither rebuild the text nor disable the checkbox again.
				    if (!m_closedPDBPanel.isVisible()) {
				      	String descript = RestArb.format("WIZ_CDB_PROCESS_READONLY_CLOSED",	//$NON-NLS-1$							
								RestArb.getString(m_nlsProcessLCKey));

		       	        String descriptText =  RestArb.format("WIZ_CDB_PROCESS_DESCRIP",//$NON-NLS-1$	
								RestArb.getString(m_nlsProcessULKey), 
								descript );		
				      	m_processDescrip.setText(descriptText);
							    	
				      	// The checkbox stays disabled until the closed PDBs are loaded and
				      	// displayIncludeAllPanel decides from the rows.
				      	m_includeAllCB.setEnabled(false);
				       	m_includeAllPanel.setVisible(true);
				      	m_closedPDBPanel.setVisible(true);
				   }
				
				}
			}
		}
	}
	
	protected void updateProcessSelection() {
		// The model receives the include-all state as read at call time, together with
		// m_processType.
		getTableModel().updateProcessSelection(m_includeAllCB.isSelected(), m_processType);
	}
	//Renderer for the checkbox column
    class  InstallCheckBoxRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            RestVersionObject rowObject = ((RestVersionTableModel)table.getModel()).getRowObject(row);
            // The column's default renderer is cast to JCheckBox, so column 3 must report a class
            // whose default renderer is a checkbox, such as Boolean; the cell value is then
            // overridden by the row object's selected and editable flags.
            JCheckBox checkBox = (JCheckBox)table.getDefaultRenderer(table.getColumnClass(column))
             .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            checkBox.setSelected(rowObject.isSelected());
            checkBox.setEnabled(rowObject.isEditable());
            return checkBox;
        }
    } // end class InstallCheckBoxRenderer extends DefaultTableCellRenderer

    /**
     * Checks whether both common user flags are set in the install parameters.
     * 
     * @param installParams The install parameters
     * @return true if both flags are set, else false 
     */
	protected boolean isMigrateCdb(Map<String, String> installParams) {
		boolean isClosed = false;
		// Both flags must parse as true, ignoring case, and a missing key gives false: TRUE with
		// true gives true, true with an absent key gives false.
		isClosed = Boolean.parseBoolean(installParams.get("cdb.common.user.public")) &&
						Boolean.parseBoolean(installParams.get("cdb.common.user.metadata"));
		return isClosed;
	}
	
}
