/*
 * Wizard page that lets the user pick a default and a temporary tablespace for the schema and for
 * the user, filling its four combo boxes from the database. On a forward entry, onEntry reads the
 * install parameters from the context's ORDS_PARAMS map and uses values saved earlier as the
 * preferred selections. Unless the same URL and sys user were already loaded, it runs a modal
 * background task that connects as the DBA user, queries the tablespace names and swaps the combo
 * models on the event thread. On a forward exit, onExit writes the four selections back into the
 * install parameters and, after a fresh load, checks whether APEX RESTful services can be
 * migrated. getExitTransition then picks the next page from fields that only onExit sets, so it
 * depends on onExit having run first.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallDBUtils;
import oracle.dbtools.rest.install.InstallUtils;
import oracle.dbtools.rest.install.RestInstallConstants.InstallType;
import oracle.ide.controls.WaitCursor;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;

public class InstallWizTablespacePanel extends DefaultTraversablePanel
{
  /**
   * The first pair of boxes holds the schema's default and temporary tablespaces; the second pair
   * (43–44) holds the user's.
   */
  private JComboBox<String> m_defTblSpace1 = new JComboBox<String>();
  private JComboBox<String> m_tmpTblSpace1 = new JComboBox<String>();
  private JComboBox<String> m_defTblSpace2 = new JComboBox<String>();
  private JComboBox<String> m_tmpTblSpace2 = new JComboBox<String>();
  private InstallType m_installType;
  private String m_installer;
  /**
   * Holds the URL joined with the sys user from the last successful load; it starts empty and is
   * set only after the queries succeed.
   */
  private String m_prevConnInfo = "";
  /**
   * Preferred selections. onEntry replaces them with previously saved parameter values, and the
   * load applies each one only if the queried list contains it.
   */
  private String m_defValue_defTbs1 = "SYSAUX";
  private String m_defValue_tmpTbs1 = "TEMP";
  private String m_defValue_defTbs2 = "USERS";
  private String m_defValue_tmpTbs2 = "TEMP";
  /**
   * Set by the APEX check in onExit and read by getExitTransition; when onExit skips the check, it
   * keeps its earlier result.
   */
  private boolean m_canMigrateAPEXRest;
  /**
   * True when onEntry started a fresh load; onExit re-runs the APEX check only in that case.
   */
  private boolean m_init;

  public InstallWizTablespacePanel()
  {
    super();
    buildPanel();
  }

  private void buildPanel()
  {
    setLayout( new GridBagLayout() );

    // Each box starts with a one-item model holding its preferred name, so a value is shown before
    // any load completes.
    m_defTblSpace1.setModel( new DefaultComboBoxModel<String>( new String[] { m_defValue_defTbs1 } ) );
    m_tmpTblSpace1.setModel( new DefaultComboBoxModel<String>( new String[] { m_defValue_tmpTbs1 } ) );
    m_defTblSpace2.setModel( new DefaultComboBoxModel<String>( new String[] { m_defValue_defTbs2 } ) );
    m_tmpTblSpace2.setModel( new DefaultComboBoxModel<String>( new String[] { m_defValue_tmpTbs2 } ) );
    
    JLabel defTbsLabel1 = new JLabel();
    JLabel tmpTbsLabel1 = new JLabel();
    JLabel defTbsLabel2 = new JLabel();
    JLabel tmpTbsLabel2 = new JLabel();
       
    ResourceUtils.resLabel( defTbsLabel1, m_defTblSpace1, RestArb.getString("DEFAULT_TABLESPACE") );
    ResourceUtils.resLabel( tmpTbsLabel1, m_tmpTblSpace1, RestArb.getString("TEMP_TABLESPACE") );
    ResourceUtils.resLabel( defTbsLabel2, m_defTblSpace2, RestArb.getString("DEFAULT_TABLESPACE_2") );
    ResourceUtils.resLabel( tmpTbsLabel2, m_tmpTblSpace2, RestArb.getString("TEMP_TABLESPACE_2") );
    
    JTextPane notExistPane = new JTextPane();
    notExistPane.setText(RestArb.getString("WIZ_NOT_EXIST_SCHEMA_DESCRIP"));
    notExistPane.setEditable(false);
    notExistPane.setOpaque(false);
    notExistPane.setRequestFocusEnabled(false);
    notExistPane.setFocusable(false);
    Font font = notExistPane.getFont();
    notExistPane.setFont(font.deriveFont(font.getStyle() | Font.BOLD, font.getSize()));
    
    JTextPane createPane = new JTextPane();
    createPane.setText(RestArb.getString("WIZ_CREATE_SCHEMA_DESCRIP"));
    createPane.setEditable(false);
    createPane.setOpaque(false);
    createPane.setRequestFocusEnabled(false);
    createPane.setFocusable(false);
    
    JTextPane defaultSelectPane = new JTextPane();
    defaultSelectPane.setText(RestArb.format("WIZ_SELECT_TBS", RestArb.getString("WIZ_TBS_METADATA")));
    defaultSelectPane.setEditable(false);
    defaultSelectPane.setOpaque(false);
    defaultSelectPane.setRequestFocusEnabled(false);
    defaultSelectPane.setFocusable(false);
    
    // Schema tablespace panel index
    int i = 0;
    
    // Row 0 holds the description spanning both columns, rows 1 and 2 hold a label and combo pair,
    // and a vertical spring in the next row takes up extra height.
    JPanel schemaPanel = GBC.createPanel();
    schemaPanel.add(defaultSelectPane, GBC.gbc(0, i, 2, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
    i++;
    schemaPanel.add(defTbsLabel1,GBC.gbc( 0, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP ) );
    schemaPanel.add(m_defTblSpace1, GBC.gbc( 1, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP ) );
      
    i++;
    schemaPanel.add(tmpTbsLabel1,GBC.gbc( 0, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP ) );
    schemaPanel.add(m_tmpTblSpace1, GBC.gbc( 1, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP ) );
    GBC.addHSpring( schemaPanel, 2 );

    // Add flexible component
    i++;
    GBC.addVSpring( schemaPanel,i);
    
    JPanel schemaTbsPanel = GBC.createTitledSubPanel( RestArb.getString("TABLESPACE"), schemaPanel );

    // User tablespace panel index
    i = 0;
    
    JTextPane userSelectPane = new JTextPane();
    userSelectPane.setText(RestArb.format("WIZ_SELECT_TBS", RestArb.getString("WIZ_TBS_USER")));
    userSelectPane.setEditable(false);
    userSelectPane.setOpaque(false);
    userSelectPane.setRequestFocusEnabled(false);
    userSelectPane.setFocusable(false);
    
    JPanel userPanel = GBC.createPanel();
    userPanel.add(userSelectPane, GBC.gbc(0, i, 2, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
    i++;
    userPanel.add(defTbsLabel2, GBC.gbc( 0, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP ) );
    userPanel.add(m_defTblSpace2, GBC.gbc( 1, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP ) );
    
    i++;
    userPanel.add(tmpTbsLabel2, GBC.gbc( 0, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP ) );
    userPanel.add(m_tmpTblSpace2, GBC.gbc( 1, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP ) );
    GBC.addHSpring( userPanel, 2 );

    // Add flexible component
    i++;
    GBC.addVSpring( userPanel,i);
    
    JPanel userTbsPanel = GBC.createTitledSubPanel( RestArb.getString("TABLESPACE"), userPanel );

    // Main panel index
    i = 0;
    
    // The main panel stacks the two notes, then the schema and user tablespace sections, then a
    // vertical spring.
    add(notExistPane, GBC.gbc( 0, i, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X ) );
    i++;
    
    add(createPane, GBC.gbc( 0, i, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X ) );
    i++;

    add( schemaTbsPanel, GBC.gbc( 0, i, 1, 1, GBC.Inset.SECTION_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X ) );
    i++;

    add( userTbsPanel, GBC.gbc( 0, i, 1, 1, GBC.Inset.SECTION_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X ) );
    i++;
    
    // Add flexible component
    GBC.addVSpring( this,i);
  }
  
  /**
   * The wait cursor is shown before the task is queued, and the listener hides it when the task is
   * cancelled, fails or finishes.
   */
  private void initTablespace(final Map<String, String> installParams)
  {
    final WaitCursor waitCursor = new WaitCursor(this);

    final RaptorTask<Void> task =
      new RaptorTask<Void>(RestArb.getString("LOAD_TABLESPACES"), true, IRaptorTaskRunMode.MODAL)
    {
      @Override
      protected Void doWork() throws TaskException
      {
        try
        {
          String url = installParams.get("db.url");
          String sysUser = installParams.get("sys.user");
          String prevTnsAdmin = null;
          String tnsDirectory = null;
          
          String connectionType = installParams.get("db.connectionType");
          // For TNS connections, oracle.net.tns_admin is pointed at the chosen directory for the
          // duration of the queries and restored in the finally block. For example, with a
          // previous value of /a and a chosen /b it is set to /b and then back to /a; with no
          // previous value it is set and then cleared.
          if ("tns".equals(connectionType))
          {
            prevTnsAdmin = System.getProperty("oracle.net.tns_admin");
            tnsDirectory = installParams.get("db.tnsDirectory");
            if (InstallUtils.nullOrEmpty(prevTnsAdmin) || !tnsDirectory.equalsIgnoreCase(prevTnsAdmin))
            {
              System.setProperty("oracle.net.tns_admin", tnsDirectory);
            }
          }

          String sysUsername = InstallDBUtils.getDBAUsername(sysUser);
          String sysPassword = installParams.get("sys.password");
          // A password beginning with "@" is passed through Passwords.comingIn with the prefix
          // removed; any other password is used as is.
          if (sysPassword != null && sysPassword.startsWith("@"))
          {
            sysPassword = Passwords.comingIn(sysPassword.substring(1));
          }
          
          Connection connection = null;
          try
          {
            connection = DriverManager.getConnection(url, sysUsername, sysPassword);
            
            // Default boxes list every tablespace, and temporary boxes list the distinct
            // tablespaces that have temp files; both lists are sorted by name.
            List<String> defTblSpcNameList = getTablespaceNames(connection, "select tablespace_name from dba_tablespaces order by 1");
            List<String> tmpTblSpcNameList = getTablespaceNames(connection, "select distinct(tablespace_name) from dba_temp_files order by 1");
            
            connection.close();
            // Clearing the reference after the explicit close keeps the finally block from closing
            // the connection again.
            connection = null;
            
            final String[] defTblSpcNames = new String[defTblSpcNameList.size()];
            defTblSpcNameList.toArray(defTblSpcNames);
            
            final String[] tmpTblSpcNames = new String[tmpTblSpcNameList.size()];
            tmpTblSpcNameList.toArray(tmpTblSpcNames);
            
            // Recorded only after the queries succeed, so a failed load is retried on the next
            // forward entry.
            m_prevConnInfo = url + sysUser;
            
            // The models are replaced on the event thread. Both default boxes get separate models
            // built from the same array, and likewise for both temporary boxes.
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                m_defTblSpace1.setModel( new DefaultComboBoxModel<String>( defTblSpcNames ) );
                // If the preferred name is missing, the box keeps the new model's own selection,
                // which is the first name when the list is not empty.
                if(defTblSpcNameList.contains(m_defValue_defTbs1)) {
                  m_defTblSpace1.setSelectedItem(m_defValue_defTbs1);
                }
                m_tmpTblSpace1.setModel( new DefaultComboBoxModel<String>( tmpTblSpcNames ) );
                if(tmpTblSpcNameList.contains(m_defValue_tmpTbs1)) {
                  m_tmpTblSpace1.setSelectedItem(m_defValue_tmpTbs1);
                }
                m_defTblSpace2.setModel( new DefaultComboBoxModel<String>( defTblSpcNames ) );
                if(defTblSpcNameList.contains(m_defValue_defTbs2)) {
                  m_defTblSpace2.setSelectedItem(m_defValue_defTbs2);
                }
                m_tmpTblSpace2.setModel( new DefaultComboBoxModel<String>( tmpTblSpcNames ) );
                if(tmpTblSpcNameList.contains(m_defValue_tmpTbs2)) {
                  m_tmpTblSpace2.setSelectedItem(m_defValue_tmpTbs2);
                }             

                validate();
                repaint();
              }
            });
          }
          finally
          {
            try
            {
              if (connection != null && !connection.isClosed())
              {
                connection.close();
              }
            }
            catch (SQLException e) {
              //Ignore
            }
            connection = null;
            // Undo the tns_admin change made before connecting: clear it if there was no previous
            // value, or put back the previous directory if a different one was set.
            if ("tns".equals(connectionType))
            {
              if (InstallUtils.nullOrEmpty(prevTnsAdmin))
              {
                System.clearProperty("oracle.net.tns_admin");
              }
              else if (!tnsDirectory.equalsIgnoreCase(prevTnsAdmin))
              {
                System.setProperty("oracle.net.tns_admin",
                                   prevTnsAdmin);
              }
            }
          }
        }
        catch (Exception e)
        {
          // Rethrow error as TaskException
          throw new TaskException(e);
        }
        
        return null;
      }
    };
    
    task.getDescriptor().addListener(new RaptorTaskAdapter()
    {
      @Override
      public void taskCancelled(RaptorTaskEvent event)
      {
        cleanup();
      }

      @Override
      public void taskFailed(RaptorTaskEvent event)
      {
        Throwable throwable = event.getThrowable();
        // Walks down the cause chain while the current throwable is a DBException whose cause is
        // an Exception, so the reported error is the first one that is not a DBException, or the
        // last DBException in the chain.
        while (throwable instanceof DBException && throwable.getCause() instanceof Exception)
        {
          throwable = throwable.getCause();;
        }
        
        ExceptionHandler.handleException((Exception) throwable);
        cleanup();
      }

      public void taskFinished(RaptorTaskEvent event)
      {
        cleanup();
      }
      
      // Each outcome hides the cursor by posting the work to the event thread.
      private void cleanup()
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            waitCursor.hide();
          }
        });
      }
    });
    
    waitCursor.show();
    RaptorTaskManager.getInstance().addTask(task);
  }
  
  private List<String> getTablespaceNames(Connection connection, String sql) {
    return InstallDBUtils.getNames(connection, sql);
  }
  
  /**
   * Performs no checks; onExit calls it before it stores any values.
   */
  private void validateValues() throws TraversalException
  {
    return;
  }
   
  public void onEntry(TraversableContext traversableContext) 
  {
    traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
    
    if(traversableContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
      final Map<String, Object> jdbcParams = (Map) traversableContext.get("ORDS_PARAMS");
      final Map<String, String> installParams = (Map) jdbcParams.get("INSTALL_KEY_PARAMS");
      // Skips the reload when the URL and sys user match the last successful load and the schema
      // default box has entries. The user's current choices then stay, and m_init is false so
      // onExit does not repeat the APEX check.
      if (((installParams.get("db.url") + installParams.get("sys.user")).equals(m_prevConnInfo))
        && m_defTblSpace1.getModel() != null
        && m_defTblSpace1.getModel().getSize() > 0) {
        m_init = false;
        return;
      }
      m_init = true;
      // Any selections saved on an earlier pass become the preferred values for the new load.
      if (installParams.get("schema.tablespace.default") != null) {
        m_defValue_defTbs1 = installParams.get("schema.tablespace.default");
      }
      if (installParams.get("schema.tablespace.temp") != null) {
        m_defValue_tmpTbs1 = installParams.get("schema.tablespace.temp");
      }
      if (installParams.get("user.tablespace.default") != null) {
        m_defValue_defTbs2 = installParams.get("user.tablespace.default");
      }
      if (installParams.get("user.tablespace.temp") != null) {
        m_defValue_tmpTbs2 = installParams.get("user.tablespace.temp");
      }
      
      initTablespace(installParams);
    }
  }

  public void onExit(TraversableContext traversableContext) throws TraversalException
  {
    if(traversableContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
      //Validate values
      validateValues();
      
      //Set values to parameter
      Map<String, Object> ordsParams = (Map) traversableContext.get("ORDS_PARAMS");
      m_installType = (InstallType) ordsParams.get("config.status");
      Map<String, String> installParams = (Map) ordsParams.get("INSTALL_KEY_PARAMS");
      
      m_installer = installParams.get("installer");
      
      // Stores whatever each box currently shows, overwriting any values passed in earlier.
      installParams.put("schema.tablespace.default", (String)m_defTblSpace1.getSelectedItem());
      installParams.put("schema.tablespace.temp", (String)m_tmpTblSpace1.getSelectedItem());
      installParams.put("user.tablespace.default", (String)m_defTblSpace2.getSelectedItem());
      installParams.put("user.tablespace.temp", (String)m_tmpTblSpace2.getSelectedItem());
      
      // After a skipped reload, the result of the previous check is kept.
      if (m_init) {
        // check whether APEX RESTful services can be migrated
        m_canMigrateAPEXRest = false;
        // The migration check runs only for the "install" installer when the config status is
        // MIGRATE_V2 or VERIFY_SCHEMA; otherwise m_canMigrateAPEXRest stays false.
        if ((m_installer.equals("install")) && (m_installType == InstallType.MIGRATE_V2 || m_installType == InstallType.VERIFY_SCHEMA))
        {
          String tnsDirectory = null;
          // The TNS directory is passed only for TNS connections that name a non-empty directory;
          // otherwise null is passed.
          if ("tns".equals(installParams.get("db.connectionType")) && !InstallUtils.nullOrEmpty(installParams.get("db.tnsDirectory")))
          {
            tnsDirectory = installParams.get("db.tnsDirectory");
          }
          String version = (String)ordsParams.get("product.version");
          m_canMigrateAPEXRest = InstallDBUtils.canMigrateAPEXRest(installParams.get("db.url"), tnsDirectory, InstallDBUtils.getDBAUsername(installParams.get("sys.user")), installParams.get("sys.password"), version);
          if (m_canMigrateAPEXRest) {
            // The tnsDirectory variable is reused here to hold the APEX version, which is stored
            // under apex.version only when it is not null.
            tnsDirectory = InstallDBUtils.getAPEXVersion(installParams.get("db.url"),
                                                      InstallDBUtils.getDBAUsername(installParams.get("sys.user")),
                                                      version);
            if (tnsDirectory != null) {
              ordsParams.put("apex.version", tnsDirectory);
            }
          }
        }
      }
    }
  }
  
  /**
   * REQUIRES_CONFIG leads to the PL/SQL gateway page. MIGRATE_V2 and VERIFY_SCHEMA lead to the
   * migration page only when the installer is "install" and migration is possible. Every other
   * case goes to the standalone page.
   */
  public Object getExitTransition()
  {
    switch (m_installType)
    {
    case REQUIRES_CONFIG:
      return "Transition.PLSQLGateway";
    case MIGRATE_V2:
      if ((m_installer.equals("install")) && (m_canMigrateAPEXRest)) {
        return "Transition.Migrate";
      }
      return "Transition.Standalone";
    case VERIFY_SCHEMA:
      if ((m_installer.equals("install")) && (m_canMigrateAPEXRest)) {
        return "Transition.Migrate";
      }
      return "Transition.Standalone";
    }
    return "Transition.Standalone";
  }
}
