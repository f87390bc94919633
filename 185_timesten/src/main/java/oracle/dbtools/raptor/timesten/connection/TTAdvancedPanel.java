/*
 * Builds a Swing form where a TimesTen connection is entered as a raw connection string, and turns
 * the form into connection properties. The constructor keeps the parent TTConnectionPanel and lays
 * out the controls through jbInit. The parent is used for error status, for detecting a password
 * in the string and for the connection name. populateComponent calls getDSNUrl to assemble a
 * jdbc:timesten URL from the driver choice, the typed string, an optional Oracle net service name
 * and the connection name, then adds cache properties when the cache checkbox is ticked. A
 * listener on that checkbox enables the password and service name fields only while it is ticked
 * and empties them when it is cleared.
 */
package oracle.dbtools.raptor.timesten.connection;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.ide.util.ResourceUtils;
import oracle.jdeveloper.db.ConnectionException;

public class TTAdvancedPanel extends JPanel implements TTComponentView
{
  /**
   * Messages are picked by position: populateComponent uses index 5 and getDSNUrl index 3, so
   * reordering the entries changes which message is shown.
   */
  private static final String[] ERROR_STRINGS =
  {
           Messages.getString("TTConnectionPanel.ConnectionCannotBeEmptyForUserSpecifiedDSN"), //$NON-NLS-1$
           Messages.getString("TTConnectionPanel.ConnectionStringNeedsToIncludeDSNAttribure"), //$NON-NLS-1$
           Messages.getString("TTConnectionPanel.ConnectionStringCannotContainDSNAttribute"), //$NON-NLS-1$
           Messages.getString("TTConnectionPanel.ConnectionStringCannotContainOraclePWD"),     //$NON-NLS-1$
           Messages.getString("TTConnectionPanel.AccessControlIsEnabledUsernameORPassword"),            //$NON-NLS-1$
           Messages.getString("TTConnectionPanel.OraclePwdnull"),            // oracle pwd null
  };

  /**
   * getDSNUrl compares the selected button's action command with this value to choose "client:"
   * rather than "direct:".
   */
  private static final String  CLIENT_SERVER_ACTION_COMMAND = "C/S";
  private static final String  DIRECT_ACTION_COMMAND = Messages.getString("TTConnectionPanel.Direct"); //$NON-NLS-1$


  protected ButtonGroup     theDriverButtonGroup;
  
  protected JRadioButton   theCSButton;
  
  protected JRadioButton   theDirectButton;

  protected JTextField      theConnStrField;
  
  protected JCheckBox       theEnableOraclePwdJCB = new JCheckBox();
  private JLabel             theEnableOraclePwdLabel = new JLabel();
  
  /**
   * Key under which populateComponent stores the cache password.
   */
  public static final String ORACLE_PWD = "oraclePassword";
  private JLabel             cachePWDLabel = new JLabel(Messages.getString("TTConnectionPanel.oraclePassword"));
  protected JPasswordField   theCachePWDField = new JPasswordField(16);

  /**
   * Must be non-null before populateComponent or getDSNUrl run, since both call into it.
   */
  private TTConnectionPanel theConnPanel = null;
  
  private JLabel theOraServiceNameLbl = new JLabel();
  protected JTextField theOraServiceNameJTF = new JTextField(15);
  

  /**
   * Failures while building the layout are logged, not thrown, so the constructor can return a
   * partly built panel.
   */
  public TTAdvancedPanel(TTConnectionPanel connPanel)
  {
    try
    {
      theConnPanel = connPanel;
      jbInit();
    }
    catch (Exception e)
    {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);        
    }
  }

  @Override
  public void populateComponent(final Properties connProps) throws ConnectionException
  {
    // The URL is built first, so a password found in the connection string throws before any
    // property is written.
    String dsnUrl = getDSNUrl();
    connProps.put( "URL", dsnUrl );
    // Both keys receive the same URL string.
    connProps.put( "customUrl", dsnUrl );
    
    if(theEnableOraclePwdJCB.isSelected()) {
      String pwd = new String(theCachePWDField.getPassword()) ;
      // With caching ticked, an empty password sets the parent's error status and throws; URL and
      // customUrl are already in connProps at that point, but ENABLECACHE and the connection type
      // are not.
      if(pwd.length()>0){
        connProps.put( ORACLE_PWD , pwd) ;
      } else{
        theConnPanel.setErrorStatus(ERROR_STRINGS[5]);
        throw new ConnectionException(ERROR_STRINGS[5]);
      }
      // ora service name
      if (theOraServiceNameJTF.getText().length() > 0){
        // Added only when the field has text, and stored upper-cased and trimmed, matching the
        // value getDSNUrl puts into the URL.
        connProps.put("ORANETSERVICENAME" , theOraServiceNameJTF.getText().toUpperCase().trim());
      }
    }
    // Written in every case, as "true" or "false" from the checkbox state.
    connProps.put( "ENABLECACHE" , Boolean.toString(theEnableOraclePwdJCB.isSelected()) );

    // Tags the property set as coming from this advanced form.
    connProps.setProperty( "TimesTenConnectionType", TimesTenConnectionType.ADVANCED.name() );
  }

  private void jbInit() throws Exception
  {
    setLayout(new GridBagLayout());

    // Radio Buttons
    theDriverButtonGroup = new ButtonGroup();
    
    // Selected at start; because the group keeps one button selected afterwards, getDSNUrl reads
    // getSelection without a null check.
    theCSButton = new JRadioButton(Messages.getString("TTConnectionPanel.clientServer"), true); //$NON-NLS-1$
    theCSButton.setActionCommand(CLIENT_SERVER_ACTION_COMMAND);
    
    theDirectButton = new JRadioButton( Messages.getString("TTConnectionPanel.direct")); //$NON-NLS-1$
    theDirectButton.setActionCommand(DIRECT_ACTION_COMMAND);
         
    theDriverButtonGroup.add( theCSButton );
    theDriverButtonGroup.add( theDirectButton );

    // Driver Type Radio Buttons
    Insets insetsLftTop = new Insets(2, 2, 0, 0);
    int anchor = GridBagConstraints.FIRST_LINE_START;
    JLabel tmpLabel = new JLabel(Messages.getString("TTConnectionPanel.DriverType")); //$NON-NLS-1$
    // Labels go in grid column 0 and their controls in column 1, on rows 1 to 5 from top to
    // bottom.
    GridBagConstraints gbc = new GridBagConstraints( 0, 1, 1, 1, 0, 0, anchor, GridBagConstraints.NONE, insetsLftTop, 0, 0 );
    add( tmpLabel, gbc);

    JPanel tmpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    tmpPanel.add( theCSButton );
    tmpPanel.add( theDirectButton );
    gbc = new GridBagConstraints( 1, 1, 1, 1, 0, 0.1, anchor, GridBagConstraints.NONE,                                                     insetsLftTop, 0, 0 );
    add( tmpPanel, gbc );

    // ConnStr label and text field
    tmpLabel = new JLabel(Messages.getString("TTConnectionPanel.connectionString")); //$NON-NLS-1$
    gbc = new GridBagConstraints( 0, 2, 1, 1, 0, 0,  anchor, GridBagConstraints.NONE,  insetsLftTop, 0, 0 );
    add( tmpLabel, gbc);
    theConnStrField  = new JTextField(" ", 32); //$NON-NLS-1$
    // Weight 1 with horizontal fill gives the connection string field the spare width.
    gbc = new GridBagConstraints( 1, 2, 1, 1, 1, 0,  anchor, GridBagConstraints.HORIZONTAL, insetsLftTop, 0, 0 );
    add( theConnStrField, gbc);
    

    ResourceUtils.resLabel( theEnableOraclePwdLabel, theEnableOraclePwdJCB, Messages.getString("TTConnectionPanel.enableCacheFromOracle") ); //$NON-NLS-1$

    gbc = new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insetsLftTop, 0, 0);
    add( theEnableOraclePwdLabel, gbc);
    gbc = new GridBagConstraints( 1, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsLftTop, 0, 0);
    add( theEnableOraclePwdJCB, gbc);
    
    ResourceUtils.resLabel( cachePWDLabel, theCachePWDField, Messages.getString("TTConnectionPanel.oraclePassword"));
    
    gbc = new GridBagConstraints( 0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insetsLftTop, 0, 0);
    add( cachePWDLabel, gbc);
    gbc = new GridBagConstraints( 1, 4, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsLftTop, 0, 0);
    add( theCachePWDField, gbc);

    // ora service name
    ResourceUtils.resLabel( theOraServiceNameLbl, theOraServiceNameJTF, Messages.getString("TTConnectionPanel.oracleServiceName"));
    
    gbc = new GridBagConstraints( 0, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insetsLftTop, 0, 0);
    add( theOraServiceNameLbl, gbc);
    gbc = new GridBagConstraints( 1, 5, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsLftTop, 0, 0);
    add( theOraServiceNameJTF, gbc);
    
    // Both cache fields start disabled to match the initially unticked checkbox.
    theCachePWDField.setEnabled(false);
    theOraServiceNameJTF.setEnabled(false);
    theEnableOraclePwdJCB.addItemListener(new ItemListener() {
      
      @Override
      public void itemStateChanged(ItemEvent e) {
        System.err.println(e.getStateChange());
        // Ticking enables the two cache fields; unticking disables them and calls
        // cleanCacheParameters, so earlier entries are not kept.
        if(e.getStateChange()==ItemEvent.SELECTED){
          theCachePWDField.setEnabled(true);
          theOraServiceNameJTF.setEnabled(true);
        } else{
          theCachePWDField.setEnabled(false);
          theOraServiceNameJTF.setEnabled(false);
          cleanCacheParameters();
        }
      }
    });
  }

  /**
   * Worked example: text " dsn=mydb " with client/server chosen, caching ticked, service "orcl"
   * and connection name Conn1 gives
   * jdbc:timesten:client:DSN=MYDB;OracleNetServiceName=ORCL;ConnectionName=Conn1.
   */
  private String getDSNUrl() throws ConnectionException
  {
    boolean clientServer = false;
    // The whole string is upper-cased and trimmed before the password check and before it is
    // appended.
    String conString = theConnStrField.getText().toUpperCase().trim();
    StringBuffer url = new StringBuffer(256);
    String orasrvName = theOraServiceNameJTF.getText().toUpperCase().trim();
    
    String orasrvNameLine = "";
    
    // The service name part is used only while caching is ticked and the trimmed name is
    // non-empty; otherwise it stays empty and adds nothing.
    if ( theEnableOraclePwdJCB.isSelected() && (orasrvName != null && orasrvName.length() > 0)){
      orasrvNameLine = "OracleNetServiceName=" + orasrvName + ";" ;
    }

    url.append("jdbc:timesten:"); //$NON-NLS-1$
    

    // The parent decides whether the string carries a password; if it does, error status is set
    // and the build stops with an exception.
    if ( theConnPanel.hasPassword(conString) ) 
    {
      theConnPanel.setErrorStatus(ERROR_STRINGS[3]);
      throw new ConnectionException(ERROR_STRINGS[3]);
    }
    if ( theDriverButtonGroup.getSelection().getActionCommand().equals( CLIENT_SERVER_ACTION_COMMAND ) )
      clientServer = true;
    url.append(((clientServer)?"client:":"direct:")); //$NON-NLS-1$ //$NON-NLS-2$
    url.append(conString);
    // A semicolon is appended only when the string lacks a trailing one, so the attributes that
    // follow stay separated.
    if ( !conString.endsWith(";") ){ //$NON-NLS-1$
    url.append(";"); //$NON-NLS-1$
    }
    url.append(orasrvNameLine);
    url.append("ConnectionName="); //$NON-NLS-1$
    // The connection name is taken from the parent as is, without upper-casing.
    url.append(theConnPanel.getConnectionName());

    return url.toString();
  }

  @Override
  public void clear()
  {
  }

  @Override
  public void setDefaultPrompts()
  {
    clear();
  }

  /**
   * Empties both cache fields; also called from the checkbox listener whenever the box is
   * unticked.
   */
  public void cleanCacheParameters(){
    theCachePWDField.setText("");
    theOraServiceNameJTF.setText("");
  }
}
