/*
 * Collects the database user credentials and connection details for a repair ("validate") or
 * uninstall run, and checks them against the database before the wizard may move on. The panel is
 * built lazily on the first forward entry from the shared "INSTALL_KEY_PARAMS" map. On forward
 * exit, validateValues checks the fields and, when needed, runs verifyORDSSchema as a modal
 * background task. The values are then written back into that map. Fields caching the last URL,
 * credentials, product version and check result let later exits skip a fresh database round trip.
 * The CDB flag set during the check picks the exit transition.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.GridBagLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallDBUtils;
import oracle.dbtools.rest.install.InstallUtils;
import oracle.dbtools.rest.install.InstallValidator;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Panel used to get the common user credentials and db connection info. 

 */
public class WizBaseSchemaPanel extends DefaultTraversablePanel {
    protected static final String REPAIR = "repair";
    protected static final String UNINSTALL = "uninstall";
    /**
     * Created in buildPanel, so it stays null until the first forward entry that finds connection
     * parameters; onEntry uses that null check to choose between building and refreshing.
     */
    private ConnectionPanel m_connPanel;
    private JTextField m_dbUsername = new JTextField();
    private JPasswordField m_dbPassword = new JPasswordField();
    private JPasswordField m_dbConfirmPassword = new JPasswordField();
    /**
     * Values remembered from the last successful forward exit. validateValues compares against
     * them to decide whether the database must be checked again.
     */
    private String m_prevConnUrl = "";
    private String m_prevProdVer = "";
    private String m_prevUserInfo = "";
    /**
     * True only after verifyORDSSchema has returned for the remembered values. It is reset when
     * the product version changes, or before a new check, so that a failed check forces another
     * one.
     */
    private boolean m_prevValidConn;
    /**
     * Set only when the check connects to a CDB root; getExitTransition reads it to route to the
     * CDB options page.
     */
    private boolean m_isCDB;
    
    private String _processType = null;
    private String _nlsProcessKey = null;

    /**
     * Constructor
     * @param processType - uninstall, validate, etc
     * @param nlsProcessKey - key value for which text description of uninstall, repair, etc
     */
    public WizBaseSchemaPanel(String processType, String nlsProcessKey){
        super();
        _processType = processType;
        _nlsProcessKey = nlsProcessKey;
    }


    /**
     * Create panel components.
     * @param controller
     */
    private void buildPanel(Map<String, String> controller) {
        // The instructions span both columns of row 0. Username, password and confirm rows follow
        // with labels in column 0 and stretching fields in column 1. The outer layout gives the
        // connection sub-panel X and Y fill, so it takes any spare space.
        setLayout(new GridBagLayout());

        JLabel uLabel = new JLabel();
        JLabel pLabel = new JLabel();
        JLabel cpLabel = new JLabel();
        ResourceUtils.resLabel(uLabel, m_dbUsername, RestArb.getString("USERNAME"));
        ResourceUtils.resLabel(pLabel, m_dbPassword, RestArb.getString("PASSWORD"));
        ResourceUtils.resLabel(cpLabel, m_dbConfirmPassword, RestArb.getString("CONFIRM_PASSWORD_2"));

        JTextPane instructions = new JTextPane();
        instructions.setText(RestArb.getString(_nlsProcessKey));
        instructions.setEditable(false);
        instructions.setOpaque(false);
        instructions.setRequestFocusEnabled(false);
        instructions.setFocusable(false);

        int row = 0;
        JPanel temp = LayoutControl.GBC.createPanel();
        temp.add(instructions, LayoutControl.GBC.gbc(0, row, 2, 1,
                                                     LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                                     LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        row++;

        temp.add(uLabel, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        temp.add(m_dbUsername, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                     LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        row++;
        temp.add(pLabel, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        temp.add(m_dbPassword, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                     LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        row++;
        temp.add(cpLabel, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        temp.add(m_dbConfirmPassword, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                            LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

        JPanel dbPanel = LayoutControl.GBC.createTitledSubPanel(RestArb.getString("WIZ_TITLE_DB_USER"), temp);
        m_connPanel = new ConnectionPanel(controller);
        JPanel connPanel = LayoutControl.GBC.createTitledSubPanel(RestArb.getString("WIZ_TITLE_DB_CONN"), m_connPanel);

        row = 0;
        add(dbPanel, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                           LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        row++;
        add(connPanel, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                             LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
    }

    /**
     * For the case the panel has been previously created, this method will make sure the connection type option selected
     * is appropriate for the product version selected.
     * @param controller
     */
    private void checkConnPanel( Map<String, String> controller ){
        // A version change invalidates the last connection check even when the user and URL are
        // unchanged. The connection panel is only rebuilt when the two versions fall on different
        // sides of the 19.3 boundary, because only then do the offered connection types differ.
        String prodVer = controller.get( "product.version" );
        if( !m_prevProdVer.equalsIgnoreCase( prodVer ) ){
            m_prevValidConn = false;
            if( supportDiffConn( m_prevProdVer ) != supportDiffConn( prodVer ) ){                
                m_connPanel.updateConnectionPanel( controller );              
            }
        }
    }

    /**
     * 19.3 and later support additional connection options
     * 
     * @param prodVer
     */
    private boolean supportDiffConn( String prodVer ){
        return InstallUtils.productVersion1930AndLater( prodVer ); 
    }

    /**
     * Validate the user values.
     * @throws TraversalException
     */
    private void validateUserValues() throws TraversalException {
        // An empty or all-blank username stops traversal with focus moved to the field. The
        // password check runs after checkUsername, so it sees the normalised name.
        if (m_dbUsername.getText() == null || m_dbUsername.getText().trim().length() == 0) {
            m_dbUsername.requestFocus();
            throw new TraversalException(RestArb.getString("ERROR_USERNAME_MISSING"));//$NON-NLS-1$
        }
        m_dbUsername.setText(checkUsername(m_dbUsername.getText()));
        InstallValidator.validatePasswords(m_dbUsername.getText(), m_dbPassword, m_dbConfirmPassword);

    }
    
    private boolean verifyORDSSchema( final TraversableContext context )
        throws TraversalException
    {
        // Returns Boolean.TRUE when every check passes; any failure becomes a TraversalException
        // carrying the message. Side effects on the shared maps are "ords.db.users" in the
        // controller map, and "schema.version" and the PDB skip flags in the install parameters.
        final Map<String, Object> controller = (Map<String, Object>)context.get("ORDS_PARAMS");
        final Map<String, String> connparams = (Map<String, String>) controller.get("INSTALL_KEY_PARAMS");
        final Properties connProps = m_connPanel.getProperties();
        final String url = InstallDBUtils.getUrl(connProps);

        // Cleared before each attempt so that a non-CDB connection, or a failed check, never
        // leaves the CDB route selected.
        m_isCDB = false;
        final String username = InstallDBUtils.getDBAUsername( m_dbUsername.getText() );

        WaitCursor wc = new WaitCursor(Ide.getMainWindow());

        RaptorTask<Boolean> task = new RaptorTask<Boolean>(RestArb.getString("RETRIEVING"), true, IRaptorTaskRunMode.MODAL) {
            @Override
            protected Boolean doWork() throws TaskException {
                // For TNS connections the JVM-wide tns_admin property is pointed at the chosen
                // directory while connecting and put back in the finally block. For example, with
                // tns_admin "/a" and directory "/b", it is set to "/b" and later restored to "/a";
                // if it was unset, it is cleared afterwards.
                String currentTnsAdmin = null; //original tns_admin value, restored after the check
                String localTnsDir = null;
                String connType = connProps.getProperty("db.connectionType");
                if ("tns".equals(connType)) {
                    currentTnsAdmin = System.getProperty("oracle.net.tns_admin");
                    localTnsDir = connProps.getProperty("db.tnsDirectory");
                    if (InstallUtils.nullOrEmpty(currentTnsAdmin) || !localTnsDir.equalsIgnoreCase(currentTnsAdmin)) {
                        System.setProperty("oracle.net.tns_admin", localTnsDir);
                    }
                }
                Connection conn = null;
                try {
                    conn = DriverManager.getConnection(url, username, new String(m_dbPassword.getPassword()));                        

                    String productVersion = (String)controller.get("product.version");
                    // A CDB root connection needs the SYS AS SYSDBA login and a product version no
                    // earlier than 3.0.5.0.0. The missing-privilege message is chosen by
                    // processing type: "validate" gets the repair text, and every other type gets
                    // the uninstall text.
                    if (InstallDBUtils.isCDBRoot(conn)) {
                        if (false == InstallDBUtils.isSysAsSysDba(username)) {
                            if ("validate".equals( getProcessingType())) {
                                throw new Exception(RestArb.getString("WIZ_REPAIR_SYS_REQ"));                                                                    
                            };
                            // Uninstall
                            throw new Exception(RestArb.getString("WIZ_UNINSTALL_SYS_REQ"));                                                                                
                        }
                        if (InstallDBUtils.isEarlierVersion(productVersion, "3.0.5.0.0")) {
                            String process;
                            if ("uninstall".equals(_processType)) {
                                process = RestArb.getString("LABEL_LC_UNINSTALL");
                            } else {
                                process = RestArb.getString("LABEL_LC_REPAIR");
                            }
                            String msg = RestArb.format("ERROR_INVALID_VERSION_CDB",
                                                        new Object[] { productVersion, process });
                            throw new Exception(msg);
                        }
                        // CDB root connection
                        m_isCDB = true;
                        // We will skip closed and read only PDBs in Uninstall/Repair operation
                        connparams.put("pdb.skip.closed", "true");
                        connparams.put("pdb.skip.readonly", "true");
                    }
                    // The schema version is read only when ORDS_METADATA is among the users found,
                    // so ordsVersion stays null when it is absent.
                    String ordsVersion = null;
                    List<String> ordsdbUsers = InstallDBUtils.getORDSDBUsers(conn);
                    if (ordsdbUsers.size() > 0) {
                        if (ordsdbUsers.contains("ORDS_METADATA")) {
                            ordsVersion = InstallDBUtils.getORDSVersion(conn);
                            connparams.put("schema.version", ordsVersion);
                        }
                        controller.put("ords.db.users", ordsdbUsers);
                    }
                    // Repair against a non-CDB needs an installed schema whose version equals the
                    // product version. For example, schema "3.0.9" against product "3.0.12" fails
                    // with the general-info message, and no schema at all fails with the not-exist
                    // message.
                    if (false == m_isCDB && getProcessingType().equals("validate")) {
                        if (ordsVersion == null) {
                            String msg = RestArb.format("WARNING_REPAIR_SCHEMA_NOT_EXIST", new Object[]{productVersion}); 
                            throw new Exception(msg);
                        } else if (ordsVersion.equals(productVersion) == false) {
                            String msg = RestArb.format("WARNING_REPAIR_GENERAL_INFO", new Object[]{ (ordsVersion == null) ? "" : ordsVersion, productVersion });
                            throw new Exception(msg);
                        }
                    }

                } catch (Exception ex) {
                    // Wrapping every failure lets task.getResult rethrow it on the calling side,
                    // where it becomes the TraversalException.
                    throw new TaskException(ex);
                }finally{
                    // Runs on success and failure alike, so the connection is closed and tns_admin
                    // restored even when a check throws.
                    try{
                    if(conn != null && !conn.isClosed())
                        conn.close();
                    }catch(SQLException sqle){
                        //Unable to close connection. Ignore.
                    }
                    if ("tns".equals(connProps.getProperty("db.connectionType"))) {
                        //reset tns_admin property if it was originally set (but modified) otherwise clear it
                        if (InstallUtils.nullOrEmpty(currentTnsAdmin)) {
                            System.clearProperty("oracle.net.tns_admin");
                        } else if (!localTnsDir.equalsIgnoreCase(currentTnsAdmin)) {
                            System.setProperty("oracle.net.tns_admin", currentTnsAdmin);
                        }
                    }
                }
                return Boolean.TRUE;
            }
                
        };
        
        // Every end state hides the wait cursor, and it is hidden on the Swing event thread
        // through invokeLater because the listener may be called from the task's thread.
        task.getDescriptor().addListener(new RaptorTaskAdapter() {

            @Override
            public void taskCancelled(RaptorTaskEvent event) {
                cleanup();
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
                cleanup();
            }

            public void taskFinished(RaptorTaskEvent event) {
                cleanup();
            }

            private void cleanup() {
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            wc.hide();
                        }
                    });
            }
        });

        // The cursor is shown before the modal task is queued. getResult then blocks this wizard
        // step until the task ends.
        wc.show();
                RaptorTaskManager.getInstance().addTask(task);
        Boolean result = Boolean.FALSE;
        try {
            result = task.getResult();        
        } catch (Exception e) {
            throw new TraversalException( e.getLocalizedMessage() );
        }
        return result;
    }

    /**
     * Validate the values entered for the user and db connection info.
     * 
     * @param context
     * @throws TraversalException
     */
    private void validateValues( TraversableContext context ) throws TraversalException{
        validateUserValues();
        //validate connection info
        m_connPanel.validateValues();

        // The username and password are joined as "user.password" and compared with the decoded
        // value saved at the last exit. The database is contacted only if that string or the URL
        // changed, or if the last check did not pass.
        String password = new String(m_dbPassword.getPassword());
        String userInfo = m_dbUsername.getText() + "." + password;
        String prevUserInfo = InstallUtils.nullOrEmpty(m_prevUserInfo) ? "" : Passwords.comingIn( m_prevUserInfo );
        String url = InstallDBUtils.getUrl(m_connPanel.getProperties());
        if( !userInfo.equals( prevUserInfo  ) || !url.equals( m_prevConnUrl ) || !m_prevValidConn ){
            // Clearing the flag first keeps it false if verifyORDSSchema throws, so the next exit
            // checks again.
            m_prevValidConn = false;
            m_prevValidConn = verifyORDSSchema( context );
        }
    }

    private String checkUsername(String userName) {
        // Any casing of "sys", with or without surrounding spaces, becomes "SYS AS SYSDBA"; for
        // example, " sys " gives "SYS AS SYSDBA". Every other name is returned untouched.
        if (!InstallUtils.nullOrEmpty(userName) && "SYS".equals(userName.trim().toUpperCase())) {
            return "SYS AS SYSDBA";
        }
        return userName;
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.ide.panels.TraversablePanel#onEntry(oracle.ide.panels.TraversableContext
     * )
     */
    @Override
    public void onEntry(TraversableContext context) {
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);

        // 1 = forward traversal
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            // Nothing is built or refreshed on backward entry, or when the shared parameters are
            // not there yet.
            Map<String, Object> controller = (Map<String, Object>)context.get("ORDS_PARAMS");

            if( controller == null || !controller.containsKey("INSTALL_KEY_PARAMS"))
                return;

            Map<String, String> params = (Map<String, String>)controller.get("INSTALL_KEY_PARAMS");
            
            if( params == null )
                return;
            
            if( m_connPanel == null ){
                buildPanel( params );
            }else{
                checkConnPanel( params );
            }

        } 
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.ide.panels.TraversablePanel#onExit(oracle.ide.panels.TraversableContext
     * )
     */
    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        String password = null;
        // 1 = forward traversal, 2 = backward traversal
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {

            //validate fields
            validateValues( context );

            Map<String, Object> controller = (Map<String, Object>)context.get("ORDS_PARAMS");
            Map<String, String> params = (Map<String, String>)controller.get("INSTALL_KEY_PARAMS");

            // setConnValues copies the connection properties into the install parameters before
            // the URL is derived and stored, so the summary and later steps read the same values.
            Properties connProps = m_connPanel.getProperties();
            m_connPanel.setConnValues( params, connProps );
            String url = InstallDBUtils.getUrl( connProps );
            params.put("db.url", url);
            
            String usr = m_dbUsername.getText();
            params.put( "sys.user", usr );
            
            password = new String(m_dbPassword.getPassword());
            // The password is stored only after passing through Passwords.goingOut, with an "@"
            // prefix in front of it. The remembered credential string below is stored the same
            // way, and validateValues reverses it with Passwords.comingIn.
            params.put( "sys.password", "@" + Passwords.goingOut( password ) );

            params.put("installer", getProcessingType());

            m_prevConnUrl = url;
            m_prevUserInfo = usr + "." + new String(m_dbPassword.getPassword());
            m_prevUserInfo = Passwords.goingOut( m_prevUserInfo );
            m_prevProdVer = params.get("product.version");
        } else if (context.getDirection() == TraversableContext.BACKWARD_TRAVERSAL) {
            Map<String, Object> controller = (Map<String, Object>)context.get("ORDS_PARAMS");
            Map<String, String> params = (Map<String, String>)controller.get("INSTALL_KEY_PARAMS");
            // Going back still records the current product version, so that checkConnPanel on the
            // next forward entry compares against the version this page last saw.
            m_prevProdVer = params.get( "product.version" );
        }
    }


    private String getProcessingType() {
        return _processType;
    }

    @Override
    public Object getExitTransition() {
        if (m_isCDB) {
            return "Transition.CdbOptions";
        } else {
            return "Transition.Finish";
        }
    }

}
