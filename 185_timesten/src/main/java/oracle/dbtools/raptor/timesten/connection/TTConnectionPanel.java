/*
 * Builds the TimesTen connection form: a connection-type combo box and an auto-commit check box on
 * top, and below them a card layout holding a direct, a client/server and an advanced sub-panel,
 * with the card for the selected type shown. getConnectionProperties writes fixed keys and then
 * lets the selected sub-panel add its own entries. updatePrompts goes the other way, parsing a
 * stored URL and its properties back into the matching sub-panel's controls. testConnection opens
 * a connection from the rebuilt properties, checks Oracle through passthrough when an Oracle
 * password is stored, and reports the result through setStatus or setErrorStatus. Each time the
 * panel is shown, the shared TTInstanceInformation validates it.
 */
package oracle.dbtools.raptor.timesten.connection;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.connections.IConnectionPanel;
import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.commands.TTInstanceInformation;
import oracle.dbtools.raptor.timesten.utils.ConnectionStrParser;
import oracle.ide.util.ResourceUtils;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnections;

public class TTConnectionPanel extends IConnectionPanel {
  
  /**
   * Messages are picked by array index: testConnection uses index 4 for the access-control failure
   * and index 1 for a URL with no DSN, so reordering this array changes which message appears.
   */
  private static final String[] ERROR_STRINGS = {
    Messages.getString("TTConnectionPanel.ConnectionCannotBeEmptyForUserSpecifiedDSN"), //$NON-NLS-1$
    Messages.getString("TTConnectionPanel.ConnectionStringNeedsToIncludeDSNAttribure"), //$NON-NLS-1$
    Messages.getString("TTConnectionPanel.ConnectionStringCannotContainDSNAttribute"), //$NON-NLS-1$
    Messages.getString("TTConnectionPanel.ConnectionStringCannotContainOraclePWD"), //$NON-NLS-1$
    Messages.getString("TTConnectionPanel.AccessControlIsEnabledUsernameORPassword") //$NON-NLS-1$
  }; 
  
  /**
   * Matches an attribute that begins with PWD in any letter case, with optional whitespace before
   * the name and before the equals sign.
   */
  private static final String PWD_REGEX     = "\\s*[pP][wW][dD]\\s*=.*"; //$NON-NLS-1$

  /* Regular expression to determine if connection string contains the Oracle password.
   */
  private static final String ORACLE_PWD_REGEX     = "\\s*[oO][rR][aA][cC][lL][eE][pP][wW][dD]\\s*=.*"; //$NON-NLS-1$

  /* Property key holding the Oracle password of a Cache connection.
   */
  public static final String ORACLE_PWD  = "oraclePassword"; //$NON-NLS-1$

  /**
   * Property key whose value is the name of a TimesTenConnectionType constant; getTimesTenType
   * reads it to choose which sub-panel updatePrompts fills.
   */
  public static final String TIMESTEN_CONNECTION_PANEL_TYPE = "TimesTenConnectionType";

  private static final String TIMESTEN_DRIVERS_REGEX = TimesTenUtil.getRegExForSupportedDrivers();

  /**
   * Compiled once, case-insensitively, from the driver expression supplied by TimesTenUtil.
   */
  private static final Pattern TIMESTEN_DRIVERS_REGEX_PATTERN = Pattern.compile(TIMESTEN_DRIVERS_REGEX,Pattern.CASE_INSENSITIVE);  

  public static final String DIRECT_DRIVER_CLASSNAME = "com.timesten.jdbc.TimesTenDriver"; //$NON-NLS-1$
  
  /**
   * Lists every TimesTenConnectionType constant; the selection decides both the visible card and
   * which sub-panel supplies the connection properties.
   */
  private JComboBox theConnTypeJCB = new JComboBox(TimesTenConnectionType.values());
  private JLabel theConnTypeLabel = new JLabel();

  private JCheckBox theAutoCommitJChB = new JCheckBox();
  private JLabel theAutoCommitLabel = new JLabel();

  private static Logger theLogger = Logger
      .getLogger(TTConnectionPanel.class.getPackage()
          .getName());
  
  /**
   * Shared instance data: it validates this panel on show, is handed to the basic sub-panel, and
   * its accessControlEnabled flag drives suppressPasswordAndUserName.
   */
  private TTInstanceInformation theInstance = TTInstanceInformation.getInstance();
  
  private JPanel                thePanel;
  /**
   * Card names are the enum constant names, so togglePanels can show a card straight from the
   * selected type.
   */
  private CardLayout            theCLayout;
  private TTBasicPanel          theTTBasicPanel;
  private TTCSPanel             theTTCSPanel;
  private TTAdvancedPanel       theTTAdvacedPanel;
  
  private JPanel                theTopPanel;
  private JPanel                theBottomPanel;
  
  public static final String AUTOCOMMIT = "AUTOCOMMIT"; //$NON-NLS-1$
  public static final String CACHE_LOAD_ORACLE = "ENABLECACHE"; //$NON-NLS-1$
  
  public static final String TTORANETSERVICENAME = "ORANETSERVICENAME"; //$NON-NLS-1$

  public TTConnectionPanel() {
    super();
    // Validation runs on every show, not just once at construction, so the form is rechecked each
    // time the dialog displays it.
    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        theInstance.validate(TTConnectionPanel.this);
        super.componentShown(e);
      }
    });
    init();
  }
  

  private void init() {
    // Auto-commit defaults to on; updatePrompts changes it only when a stored AUTOCOMMIT value
    // exists.
    theAutoCommitJChB.setSelected(true);
    this.setLayout(new GridBagLayout());

    theCLayout = new CardLayout(0,0);
    thePanel = new JPanel(theCLayout);
    
    theTTBasicPanel = new TTBasicPanel(this, theInstance);
    theTTCSPanel = new TTCSPanel(this);  
    theTTAdvacedPanel = new TTAdvancedPanel(this);
    
    theTopPanel = new JPanel(new GridBagLayout());
    theBottomPanel = new JPanel(new GridBagLayout());
    
    theTopPanel.add(theConnTypeLabel,            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    theTopPanel.add(theConnTypeJCB,             new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    
    theTopPanel.add(theAutoCommitLabel,            new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // Only this cell has horizontal weight, so it takes the spare width and keeps the other
    // controls packed to the left.
    theTopPanel.add(theAutoCommitJChB,             new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    
    ResourceUtils.resLabel(theAutoCommitLabel, theAutoCommitJChB, Messages.getString("TTConnectionPanel.autocommit"));
    ResourceUtils.resLabel(theConnTypeLabel, theConnTypeJCB, ConnectionDialogArb.getString("CONNECTION_TYPE"));
    
    
    this.add(theTopPanel,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,  5,  5,  5), 0, 0));

    // The keys used here must match the name() strings that togglePanels passes to
    // CardLayout.show.
    thePanel.add(theTTBasicPanel, TimesTenConnectionType.DIRECT.name());
    thePanel.add(theTTCSPanel, TimesTenConnectionType.CLIENTSERVER.name());
    thePanel.add(theTTAdvacedPanel, TimesTenConnectionType.ADVANCED.name());

    
    // The card container sits on row 1 under the top bar and fills both directions of its cell.
    this.add(thePanel,        new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,  5,  5,  15), 0, 0));
    
    // switch the visible panel when the connection type changes
    theConnTypeJCB.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        togglePanels();
      }
    });
  }
  
  public void clear() {
  }
  
  /**
   * Starts from fixed driver and type keys, the base class's user name and password, and
   * AUTOCOMMIT as the string true or false, then lets the selected sub-panel add its entries.
   * testConnection later reads "URL" from the result, so the sub-panel is expected to put it
   * there. includeOraclePwd is only logged here.
   */
  public Properties getConnectionProperties(boolean includeOraclePwd)
    throws ConnectionException {
    theLogger.info("Include OraclePWD" + includeOraclePwd);
    Properties properties = new Properties();
    properties.put("RaptorConnectionType", "TimesTen"); //$NON-NLS-1$ //$NON-NLS-2$
    properties.put("driver", DIRECT_DRIVER_CLASSNAME); //$NON-NLS-1$
    properties.put("subtype", "TimesTen"); //$NON-NLS-1$ //$NON-NLS-2$
    properties.put("user", getUserName()); //$NON-NLS-1$
    properties.put("password", getPassword()); //$NON-NLS-1$
    properties.put(AUTOCOMMIT, Boolean.toString(theAutoCommitJChB.isSelected()));

    getPanel().populateComponent(properties);
    return properties;
  }
  
  /**
   * Maps the selected type to its card name; a selection matching none of the three constants
   * leaves the current card showing.
   */
  private void togglePanels() {
    if (theConnTypeJCB.getSelectedItem().equals(TimesTenConnectionType.DIRECT)) {
      theCLayout.show(thePanel, TimesTenConnectionType.DIRECT.name());
    } 
    else if (theConnTypeJCB.getSelectedItem().equals(TimesTenConnectionType.CLIENTSERVER)) {
      theCLayout.show(thePanel, TimesTenConnectionType.CLIENTSERVER.name());
    } 
    else if (theConnTypeJCB.getSelectedItem().equals(TimesTenConnectionType.ADVANCED)) {
      theCLayout.show(thePanel, TimesTenConnectionType.ADVANCED.name());
    } 
  }
  
  /**
   * Uses the same three-way choice as togglePanels, so properties always come from the sub-panel
   * the user is looking at; any other selection yields null.
   */
  private TTComponentView getPanel() {
    if (theConnTypeJCB.getSelectedItem().equals(TimesTenConnectionType.DIRECT)) { 
      return theTTBasicPanel;
    } 
    else if (theConnTypeJCB.getSelectedItem().equals(TimesTenConnectionType.CLIENTSERVER)) { 
      return theTTCSPanel;
    } 
    else if (theConnTypeJCB.getSelectedItem().equals(TimesTenConnectionType.ADVANCED)) { 
      return theTTAdvacedPanel;
    } 
    return null;
  }
  
  
  /**
   * Rebuilds properties from the form with the Oracle password included and uses p only for the
   * password-prompt check. The access-control check runs before the DSN check, and both fail
   * before any connection is attempted.
   */
  public void testConnection(Properties p) throws ConnectionException {
    Properties properties = getConnectionProperties(true);
    String url = properties.get("URL").toString(); //$NON-NLS-1$
    // When a password prompt would be needed, the failure is shown in the dialog status as well as
    // logged and thrown.
    if (TimesTenConnectionCreator.shouldPromptForPasswordImpl(p)) {
      setErrorStatus(ConnectionDialogArb.getString("CONNECTION_DIALOG_STATUS_FAILURE") + 
          ERROR_STRINGS[4]);
      theLogger.log(Level.SEVERE, ERROR_STRINGS[4]);
      throw new ConnectionException(ERROR_STRINGS[4]);
    } 
    // Case-insensitive substring test: a URL containing "TTC_SERVER_DSN=x" also passes, because
    // its lowercase form contains "dsn=". This path logs and throws but sets no dialog status.
    if (!url.toLowerCase().contains("dsn=")) {
      theLogger.log(Level.SEVERE, ERROR_STRINGS[1]);
      throw new ConnectionException(ERROR_STRINGS[1]);
    }
    
    theLogger.log(Level.INFO, "Testing TimesTen connection " + getConnectionName()); //$NON-NLS-1$
    Connection c = null;
    try{
      theLogger.log(Level.INFO, "Start testing TimesTen connection " + getConnectionName()); //$NON-NLS-1$
      c = DatabaseConnections.getInstance().getConnection(properties);
      // Warnings on the new connection are only logged; they do not fail the test.
      for (SQLWarning sw = c.getWarnings(); sw != null; sw = sw.getNextWarning()) {
        theLogger.log(Level.WARNING, sw.getLocalizedMessage());
      }
      
      // Reached only after the connection opened, with the password that was actually used.
      updatePassword(properties.getProperty("password"));
      
      // A failure here is thrown as a ConnectionException and caught below, so its message also
      // goes through tag stripping and a second setErrorStatus call.
      if(isCache(properties)) {
        testCacheConnection(c);        
      }
      
      theLogger.log(Level.INFO, "TimesTen connection to " + getConnectionName()+ " succeeded");
      
      setStatus(ConnectionDialogArb.getString("CONNECTION_DIALOG_STATUS_SUCCESS"));
    } catch (Exception e) {
      // The message logged is the exception's top stack frame, with the full exception attached.
      theLogger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      String s = e.getLocalizedMessage();
      // Strips every "[TimesTen...]" tag from the message shown to the user. Each pass removes
      // from the first "[TimesTen" to the first "]" after it; a tag with no closing "]" is left
      // in place and ends the loop.
      for (int i = s.indexOf("[TimesTen"); i != -1; i = s.indexOf("[TimesTen")) { //$NON-NLS-1$ //$NON-NLS-2$
        int j = s.indexOf("]", i); //$NON-NLS-1$
        if (j == -1) {
          break;
        }
        // Example: "[TimesTen][Driver]Bad DSN" becomes "[Driver]Bad DSN" after one pass, and the
        // loop stops because no "[TimesTen" remains.
        s = s.substring(0, i) + s.substring(j + 1, s.length());
      }
      setErrorStatus(ConnectionDialogArb.getString("CONNECTION_DIALOG_STATUS_FAILURE")+ s);
      theLogger.log(Level.SEVERE, e.getLocalizedMessage());
      throw new ConnectionException(s);
    } finally {
      // A close failure is only logged, so the success status or the exception already thrown
      // stays as the test's outcome.
      if (c != null) {
        try{
          c.close();
        }catch(SQLException closeException){
          theLogger.log(Level.SEVERE, "Can't close connection when test");
        }
      }
    }
}

  /**
   * Case-sensitive: "jdbc:timesten:client:..." returns true, while "jdbc:timesten:CLIENT:..."
   * returns false.
   */
  public static boolean isCSUrl(String url) {
    if (url.indexOf(":client:") == -1) { //$NON-NLS-1$
      return false;
    }
    return true;
  }
  
  /**
   * Removes only the password, and only when access control is on and the entered user name is
   * null or equals the operating-system login name; the user name itself stays in p.
   */
  protected void suppressPasswordAndUserName(Properties p, boolean includeOraclePwd) {
    if (theInstance.accessControlEnabled() && p != null) {
      String pUser = getUserName();
      if (pUser == null || pUser.equals(getCurrentUserName())) {
        theLogger.log(Level.INFO, "Access control enabled, suppress password for external user");
        p.remove("password"); //$NON-NLS-1$
      }
    }
  }
  
  /**
   * Reads the JVM's user.name property; if the lookup throws, the empty string set above is
   * returned.
   */
  private String getCurrentUserName() {
    String user = "";
    try {
      user = System.getProperty("user.name");
      theLogger.info("Current user name" + user);
    } catch (Exception e) {
      theLogger.log(Level.WARNING, "Cannot get login name", e);
    }
    return user;
  }
  
  /**
   * Restores the form from stored properties. The URL is expected to look like
   * "jdbc:timesten:<kind>:<attributes>ConnectionName=...". For
   * "jdbc:timesten:direct:DSN=sampledb;ConnectionName=x", u is
   * "direct:DSN=sampledb;ConnectionName=x", index is 6, nameindex is 20 and the attribute text is
   * "DSN=sampledb;".
   */
  public void updatePrompts(Properties p) {
    TimesTenConnectionType connType = getTimesTenType(p);
    String url = p.getProperty("URL"); //$NON-NLS-1$
    String autoc = p.getProperty(AUTOCOMMIT);
    if (autoc != null) {
      theAutoCommitJChB.setSelected(Boolean.parseBoolean(autoc));
    }
    // A wrong prefix is only logged; the next steps still strip that many characters from the
    // front.
    if (url.indexOf("jdbc:timesten:") == -1) { //$NON-NLS-1$
      theLogger.log(Level.SEVERE, "Poorly formed URL " + url); //$NON-NLS-1$
    }
    String cache = p.getProperty(CACHE_LOAD_ORACLE);
    String u = url.substring("jdbc:timesten:".length()); //$NON-NLS-1$
    
    if (connType == TimesTenConnectionType.DIRECT) { 
      theConnTypeJCB.setSelectedItem(TimesTenConnectionType.DIRECT);
      int index = u.indexOf(":"); //$NON-NLS-1$
      int nameindex = u.indexOf("ConnectionName="); //$NON-NLS-1$
      if (index == -1) {
        theLogger.log(Level.SEVERE, "Poorly formed URL " + url); //$NON-NLS-1$
      }
      // Needs a ':' and a later "ConnectionName=" in u for this range to be valid.
      String c = u.substring(index + 1, nameindex);
      try {
        Map m = ConnectionStrParser.getProperties(c);
        // The DSN is selected in the combo box only if the environment lists it, and it is then
        // removed so the attributes field does not repeat it. An unknown DSN is logged and stays
        // in the attribute text.
        if (m.containsKey(ConnectionStrParser.DSN_KEY) && theTTBasicPanel.theCompleteDSNList.contains(m.get(ConnectionStrParser.DSN_KEY))) {
            theTTBasicPanel.theDsnListJCB.setSelectedItem(m.get(ConnectionStrParser.DSN_KEY));
            m.remove(ConnectionStrParser.DSN_KEY);
        } else {
          theLogger.warning(MessageFormat.format(Messages.getString("TTConnectionPanel.DSNnotInEnvironment"),m.get(ConnectionStrParser.DSN_KEY)));
        }
        // The Oracle Net service name is removed from the attributes text; when cache is enabled
        // it is restored into its own field below from ORANETSERVICENAME.
        m.remove(ConnectionStrParser.ORACLE_NET_SERVICE_NAME_KEY);
        String connString = ConnectionStrParser.getConnString(m);
        theTTBasicPanel.theConnectionAttribJTF.setText(connString);
      } catch (ConnectionStrParser.ConnectionParsingException e) {
        theLogger.warning(e.getMessage());        
      }
      // ENABLECACHE sets the cache check box, and the service-name field is filled only when it
      // parses as true.
      if (cache != null) {
        theTTBasicPanel.theEnableOraclePwdJCB.setSelected(Boolean.parseBoolean(cache));
        if (Boolean.parseBoolean(cache)) {
          theTTBasicPanel.theOraServiceNameJTF.setText(p.getProperty(TTORANETSERVICENAME));
        }
      }
    } 
    else if (connType == TimesTenConnectionType.CLIENTSERVER) { 
      theConnTypeJCB.setSelectedItem(TimesTenConnectionType.CLIENTSERVER);
      // Cleared first, so a timeout from a previously loaded connection does not remain when the
      // stored string has none.
      theTTCSPanel.theTimeoutJTF.setText(""); //$NON-NLS-1$
      int index = u.indexOf(":"); //$NON-NLS-1$
      int nameindex = u.indexOf("ConnectionName="); //$NON-NLS-1$
      if (index == -1) {
        theLogger.log(Level.SEVERE, "Poorly formed URL " + url); //$NON-NLS-1$
      }
      String c = u.substring(index + 1, nameindex);
      try {
        Map m = ConnectionStrParser.getProperties(c);
        // Each field is written only when its key is present; fields whose keys are absent keep
        // their current text.
        if (m.containsKey(ConnectionStrParser.TTC_SERVER_DSN_KEY)) theTTCSPanel.theDSNJTF.setText((String)m.get(ConnectionStrParser.TTC_SERVER_DSN_KEY));
        if (m.containsKey(ConnectionStrParser.TTC_SERVER_KEY)) theTTCSPanel.theServerJTF.setText((String)m.get(ConnectionStrParser.TTC_SERVER_KEY));
        if (m.containsKey(ConnectionStrParser.TCP_PORT_KEY)) theTTCSPanel.thePortJTF.setText((String)m.get(ConnectionStrParser.TCP_PORT_KEY));
        if (m.containsKey(ConnectionStrParser.ORACLE_NET_SERVICE_NAME_KEY)) theTTCSPanel.theOraServiceNameJTF.setText((String)m.get(ConnectionStrParser.ORACLE_NET_SERVICE_NAME_KEY));
        if (m.containsKey(ConnectionStrParser.TTC_TIMEOUT_KEY)) theTTCSPanel.theTimeoutJTF.setText((String)m.get(ConnectionStrParser.TTC_TIMEOUT_KEY));
      } catch (ConnectionStrParser.ConnectionParsingException e) {
        theLogger.warning(e.getMessage());        
      }
      if (cache != null) {
        theTTCSPanel.theEnableOraclePwdJCB.setSelected(Boolean.parseBoolean(cache));
        if (Boolean.parseBoolean(cache)) {
          theTTCSPanel.theOraServiceNameJTF.setText(p.getProperty(TTORANETSERVICENAME));
        }
      }
    } 
    else if (connType == TimesTenConnectionType.ADVANCED) { 
      theConnTypeJCB.setSelectedItem(TimesTenConnectionType.ADVANCED);
      int index = u.indexOf(":"); //$NON-NLS-1$
      int nameindex = u.indexOf("ConnectionName="); //$NON-NLS-1$
      if (index == -1) {
        theLogger.log(Level.SEVERE, "Poorly formed URL " + url); //$NON-NLS-1$
      }
      // The part before the first ':', such as "client" or "direct"; only "client" in any case
      // selects the client/server radio button.
      String conn = u.substring(0, index);
      String OraNetServiceName = "";
      String c = u.substring(index + 1, nameindex);
      
      // if Cache, strip the Oracle Net Service name from the string before passing it to deleteExtraSemicolons
      String cNoServiceName;
      if (Boolean.parseBoolean(cache)) {
        // Case-sensitive cut that expects the service name to follow a semicolon:
        // "DSN=a;OracleNetServiceName=orcl;" becomes "DSN=a".
        cNoServiceName = c.substring(0, c.indexOf(";OracleNetServiceName="));
      } else {
        cNoServiceName = c;
      }
        
      // Rebuilt through ConnectionStrParser so the text shown is in the parser's normalised form.
      String c2 = deleteExtraSemicolons(cNoServiceName);
      if(conn.equalsIgnoreCase("CLIENT")){
        theTTAdvacedPanel.theCSButton.setSelected(true);
      } else {
        theTTAdvacedPanel.theDirectButton.setSelected(true);
      }
      theTTAdvacedPanel.theConnStrField.setText(c2);
      
      if (cache != null) {
        theTTAdvacedPanel.theEnableOraclePwdJCB.setSelected(Boolean.parseBoolean(cache));
        if (Boolean.parseBoolean(cache)) {
          theTTAdvacedPanel.theOraServiceNameJTF.setText(p.getProperty(TTORANETSERVICENAME));
        }
      }
      
    } else {
      // Any other type is shown as Advanced; unlike the Advanced branch, it neither strips the
      // service name nor fills the service-name field.
      theConnTypeJCB.setSelectedItem(TimesTenConnectionType.ADVANCED);
      int index = u.indexOf(":"); //$NON-NLS-1$
      int nameindex = u.indexOf("ConnectionName="); //$NON-NLS-1$
      if (index == -1) {
        theLogger.log(Level.SEVERE, "Poorly formed URL " + url); //$NON-NLS-1$
      }
      String conn = u.substring(0, index);
      String c = deleteExtraSemicolons(u.substring(index + 1, nameindex));
      if(conn.equalsIgnoreCase("CLIENT")){
        theTTAdvacedPanel.theCSButton.setSelected(true);
      } else {
        theTTAdvacedPanel.theDirectButton.setSelected(true);
      }
      theTTAdvacedPanel.theConnStrField.setText(c);
      if (cache != null) {
        theTTAdvacedPanel.theEnableOraclePwdJCB.setSelected(Boolean.parseBoolean(cache));
      }
    }
    
    // A stored Oracle password ticks the enable box and fills the password field of the matching
    // sub-panel, whatever ENABLECACHE says.
    String op = p.getProperty(ORACLE_PWD);
    if (op != null) {
      if (connType == TimesTenConnectionType.DIRECT) {
        theTTBasicPanel.theEnableOraclePwdJCB.setSelected(true);
        theTTBasicPanel.theCachePWDField.setText(op);
      } 
      else if (connType == TimesTenConnectionType.CLIENTSERVER) {
          theTTCSPanel.theEnableOraclePwdJCB.setSelected(true);
          theTTCSPanel.theCachePWDField.setText(op);
      } 
      else if (connType == TimesTenConnectionType.ADVANCED) {
          theTTAdvacedPanel.theEnableOraclePwdJCB.setSelected(true);
          theTTAdvacedPanel.theCachePWDField.setText(op);
      } else {
        theTTAdvacedPanel.theEnableOraclePwdJCB.setSelected(true);
        theTTAdvacedPanel.theCachePWDField.setText(op);
      }
    }
  }
  
  /**
   * Parses and rebuilds the attribute string with ConnectionStrParser; if parsing fails, the
   * warning is logged and the input is returned unchanged.
   */
  private String deleteExtraSemicolons(String c) {
    try {
      Map m = ConnectionStrParser.getProperties(c);
      String p = ConnectionStrParser.getConnString(m);
      return p;
    } catch (ConnectionStrParser.ConnectionParsingException e) {
      theLogger.warning(e.getMessage());        
    }
    return c;
  }
  
  public String getDriver() {
    return DIRECT_DRIVER_CLASSNAME;
  }
  
  /**
   * True when the parsed attributes contain a PWD or an OraclePWD key; a parse failure is logged
   * and treated as no password.
   */
  protected boolean hasPassword(String url) {
    try {
      Map m = ConnectionStrParser.getProperties(url);
      boolean password = m.containsKey(ConnectionStrParser.PWD_KEY) || m.containsKey(ConnectionStrParser.ORACLEPWD_KEY);
      return password;
    } catch (ConnectionStrParser.ConnectionParsingException e) {
      theLogger.warning(e.getMessage());        
    }    
    return false;
  }

  /**
   * Presence of the Oracle password key alone marks a cache connection; its value is not examined.
   */
  private boolean isCache(Properties p) {
    String ora = p.getProperty(ORACLE_PWD);
    if (ora != null) {
      return true;
    }
    return false;
  }

  // Checks for Oracle connectivity through an existing TimesTen connection.
  private boolean testCacheConnection(Connection theConn)
    throws ConnectionException {
    Statement stmt4CacheOracle =  null;
    PreparedStatement ps = null; 
    ResultSet resultSet = null;

    try {
      theLogger.info("Testing end-to-end Oracle connectivity for Cache connection");

      // Attempt to make a simple query against Oracle
      theConn.setAutoCommit(false);
      // Enable PassThrough
      ps = theConn.prepareStatement("call ttOptSetFlag('Passthrough',3)");
      ps.execute();
      stmt4CacheOracle = theConn.createStatement();
      // Success only requires that the query runs through passthrough; the result of next() is not
      // checked.
      resultSet = stmt4CacheOracle.executeQuery("select * from v$version"); 
      resultSet.next();
      resultSet.close();

      theLogger.info(
        "End-to-end Oracle connectivity for Cache connection succeeded."
      );
      return true;
    } catch (SQLException s) {
      setErrorStatus(Messages.getString("TTConnectionPanel.CannotConnectToOracle") +s.getMessage());
      theLogger.log(Level.SEVERE, "Cannot connect to Oracle " + s.getMessage());
      throw new ConnectionException(Messages.getString("TTConnectionPanel.CannotConnectToOracle") +s.getMessage());
    } finally {
      try {
        // Rollback ends the transaction opened by turning auto-commit off above. Any exception
        // during cleanup is ignored so the original result or exception goes through.
        theConn.rollback();
        if (stmt4CacheOracle != null) {
          stmt4CacheOracle.close();
        }
        if (ps != null) {
          ps.close();
        }
      } catch (Exception e) {
        // Do nothing
      }
    } 
  }

  public void setDefaultPrompts() {
  }
  
  /**
   * Adds this panel's properties, built without the Oracle password, into the caller's object; if
   * building them fails, p is returned as it was passed.
   */
  protected Properties getInput(Properties p) {
    try {
      p.putAll(getConnectionProperties(false));
    } catch (ConnectionException ex) {
      return p;
    }
    return p;
  }


  public String getConnectionType() {
    return "TimesTen"; //$NON-NLS-1$
  }
  /**
   * Missing or unrecognised names give ADVANCED, and matching is case-sensitive: "DIRECT" gives
   * DIRECT, while "direct" makes valueOf throw and falls back to ADVANCED.
   */
  private TimesTenConnectionType getTimesTenType(Properties p){
    String connect_type = p.getProperty(TIMESTEN_CONNECTION_PANEL_TYPE);
    if (connect_type != null){
      try {
        return TimesTenConnectionType.valueOf(connect_type);
      } catch (IllegalArgumentException e) {
      }
    }
    return TimesTenConnectionType.ADVANCED;
  } 
}
