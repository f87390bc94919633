/*
 * Swing panel that gathers the TimesTen client/server connection fields, checks them, and writes
 * the resulting URL and cache settings into a Properties object. The constructor keeps the parent
 * TTConnectionPanel and builds the form through jbInit. populateComponent calls getDSNUrl, which
 * checks the DSN, host, port and timeout in that order. The first failed check is reported through
 * the parent's setErrorStatus and then thrown as a ConnectionException. A checkbox enables the
 * Oracle password and service name fields, and unchecking it empties them.
 */
package oracle.dbtools.raptor.timesten.connection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.ide.util.ResourceUtils;
import oracle.jdeveloper.db.ConnectionException;

/** TTCSPanel is the panel for the client/server connections for TimesTen databases. */
public class TTCSPanel extends JPanel implements TTComponentView {
    /**
     * Inclusive bounds for the optional timeout; getDSNUrl accepts 0 and 99999 but rejects 100000
     * or -1.
     */
    private static final int MIN_TIMEOUT_VALUE = 0;
    private static final int MAX_TIMEOUT_VALUE = 99999;

    /**
     * Messages are picked by position: 0 empty DSN, 1 empty host, 2 empty port, 3 non-numeric
     * port, 4 empty password with cache enabled, 5 non-numeric timeout, 6 timeout out of range;
     * reordering this array changes which message each check shows.
     */
    private static final String[] ERROR_STRINGS =
        { Messages.getString("TTConnectionPanel.DSNcannotBeNULL"),
          Messages.getString("TTConnectionPanel.hostnameCannotBeNULL"),
          Messages.getString("TTConnectionPanel.portCannotBeNULL"),
          Messages.getString("TTConnectionPanel.portCannotBeAString"),
          Messages.getString("TTConnectionPanel.OraclePwdnull"),
          Messages.getString("TTConnectionPanel.timeoutCannotBeAString"),
          Messages.getString("TTConnectionPanel.wrongTimeoutRange") };
    private JLabel theServerLbl = new JLabel();
    protected JTextField theServerJTF = new JTextField(15);
    private JLabel theDSNLbl = new JLabel();
    protected JTextField theDSNJTF = new JTextField(15);
    private JLabel thePortLbl = new JLabel();
    protected JTextField theTimeoutJTF = new JTextField(15);
    private JLabel theTimeoutLbl = new JLabel();
    protected JTextField thePortJTF = new JTextField(15);
    private JLabel cachePWDLabel =
        new JLabel(Messages.getString("TTConnectionPanel.oraclePassword"));
    /**
     * Editable only while theEnableOraclePwdJCB is selected; the item listener in jbInit toggles
     * it.
     */
    protected JPasswordField theCachePWDField = new JPasswordField(16);
    protected JCheckBox theEnableOraclePwdJCB = new JCheckBox();
    private JLabel theEnableOraclePwdLabel = new JLabel();
    /**
     * Property key under which populateComponent stores the Oracle password.
     */
    public static final String ORACLE_PWD = "oraclePassword";
    /**
     * Parent panel that receives validation messages and supplies the connection name appended at
     * the end of the URL.
     */
    private TTConnectionPanel theConnPanel;
    private JLabel theOraServiceNameLbl = new JLabel();
    protected JTextField theOraServiceNameJTF = new JTextField(15);


    /**
     * Exceptions from jbInit are logged at WARNING with the first stack frame as the message and
     * are not rethrown, so the panel can come back partly laid out.
     */
    public TTCSPanel(TTConnectionPanel theConnPanel) {
        super();
        try {
            this.theConnPanel = theConnPanel;
            jbInit();
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }


    @Override
    public void clear() {
        // Only these four fields are emptied; the timeout, password and checkbox keep their state.
        theServerJTF.setText("");
        theDSNJTF.setText("");
        thePortJTF.setText("");
        theOraServiceNameJTF.setText("");
    }


    /**
     * Puts the information needed for a client/server connection to TimesTen into the
     * given properties.
     * @param properties The Properties with the connection information.
     * @throws ConnectionException Thrown if not all the required information is available
     * to make the connection.
     */
    @Override
    public void populateComponent(Properties properties) throws ConnectionException {
        // getDSNUrl throws before anything is put, so a bad DSN, host, port or timeout leaves the
        // properties untouched; the same string is stored under both URL keys.
        String dsnUrl = getDSNUrl();
        properties.put("URL", dsnUrl);
        properties.put("customUrl", dsnUrl);
        // A password is required only when caching is enabled, and this check runs after the URL
        // keys have already been written.
        if (theEnableOraclePwdJCB.isSelected()) {
            String s = new String(theCachePWDField.getPassword());
            if (s.length() > 0) {
                properties.put(ORACLE_PWD, s);
                // The service name is stored only alongside a non-empty password, upper-cased and
                // then trimmed, so " orcl " becomes "ORCL".
                if (theOraServiceNameJTF.getText().length() > 0) {
                    properties.put("ORANETSERVICENAME",
                                   theOraServiceNameJTF.getText().toUpperCase().trim());
                }
            } else {
                theConnPanel.setErrorStatus(ERROR_STRINGS[4]);
                throw new ConnectionException(ERROR_STRINGS[4]);
            }
        }
        // Written on every successful call as "true" or "false", even when no password was given.
        properties.put("ENABLECACHE", Boolean.toString(theEnableOraclePwdJCB.isSelected()));
        properties.setProperty("TimesTenConnectionType",
                               TimesTenConnectionType.CLIENTSERVER.name());
    }

    /** Populate the GUI components with labels, layout, etc. */
    private void jbInit() throws Exception {
        // Rows 1 to 7 hold one label in column 0 with weightx 0 and one field in column 1 with
        // weightx 1.0, so only the fields take up extra width.
        setLayout(new GridBagLayout());
        ResourceUtils.resLabel(theServerLbl, theServerJTF,
                               Messages.getString("TTConnectionPanel.serverhostname"));
        ResourceUtils.resLabel(theDSNLbl, theDSNJTF,
                               Messages.getString("TTConnectionPanel.serverdsn"));
        ResourceUtils.resLabel(thePortLbl, thePortJTF,
                               Messages.getString("TTConnectionPanel.serverport"));
        ResourceUtils.resLabel(theTimeoutLbl, theTimeoutJTF,
                               Messages.getString("TTConnectionPanel.timeout"));
        Insets insets = new Insets(2, 2, 0, 0); // top, left, bottom, right to give padding around
                                                // labels and text fields
        add(theServerLbl, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, insets, 0, 0));
        add(theServerJTF, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
        add(theDSNLbl, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, insets, 0, 0));
        add(theDSNJTF, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
        add(thePortLbl, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, insets, 0, 0));
        add(thePortJTF, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
        add(theTimeoutLbl, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, insets, 0, 0));
        add(theTimeoutJTF, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
        ResourceUtils.resLabel(theEnableOraclePwdLabel, theEnableOraclePwdJCB,
                               Messages.getString("TTConnectionPanel.enableCacheFromOracle"));
        add(theEnableOraclePwdLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        add(theEnableOraclePwdJCB, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        ResourceUtils.resLabel(cachePWDLabel, theCachePWDField,
                               Messages.getString("TTConnectionPanel.oraclePassword"));
        add(cachePWDLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, insets, 0, 0));
        add(theCachePWDField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
        ResourceUtils.resLabel(theOraServiceNameLbl, theOraServiceNameJTF,
                               Messages.getString("TTConnectionPanel.oracleServiceName"));
        add(theOraServiceNameLbl, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        add(theOraServiceNameJTF, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        // Host and port start prefilled, and the timeout starts empty, so by default no
        // ttc_timeout attribute is added.
        theServerJTF.setText("localhost");
        thePortJTF.setText("6625");
        // Both cache fields start disabled to match the initially unchecked box.
        theCachePWDField.setEnabled(false);
        theOraServiceNameJTF.setEnabled(false);
        theEnableOraclePwdJCB.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent event) {
                    System.err.println(event.getStateChange());
                    // On deselection the fields are disabled and emptied, so a password typed
                    // earlier does not linger after caching is turned off.
                    if (event.getStateChange() == ItemEvent.SELECTED) {
                        theCachePWDField.setEnabled(true);
                        theOraServiceNameJTF.setEnabled(true);
                    } else {
                        theCachePWDField.setEnabled(false);
                        theOraServiceNameJTF.setEnabled(false);
                        cleanCacheParameters();
                    }
                }
            });
    }

    /**
     * Create the URL used to make the client/server connection from the information entered by the
     * user.
     * @return The URL.
     * @throws ConnectionException Thrown if not all the required information is available
     * to make the connection.
     */
    private String getDSNUrl() throws ConnectionException {
        // Composition of DSN
        boolean isClientServer = true;
        // Collects the semicolon-separated attributes; dsnURL below receives the scheme prefix
        // first and then this text.
        StringBuffer dsnBuffer = new StringBuffer(256);

        // Oracle parameters
        String oraServiceName = theOraServiceNameJTF.getText().toUpperCase().trim();
        String oraServiceNameString = "";
        // The service name attribute is produced only when caching is enabled and the trimmed text
        // is non-empty; otherwise it stays "" and adds nothing.
        if (theEnableOraclePwdJCB.isSelected()) {
            if ((oraServiceName != null) && (oraServiceName.length() > 0)) {
                oraServiceNameString = "OracleNetServiceName=" + oraServiceName + ";";
            }
        }
        // URL
        StringBuffer dsnURL = new StringBuffer(256);
        // Example with DSN sampledb, host localhost, port 6625, no timeout and cache service orcl:
        // jdbc:timesten:client:ttc_server_dsn=sampledb;ttc_server=localhost;tcp_port=6625;OracleNetServiceName=ORCL;ConnectionName=
        // followed by the parent's name.
        dsnURL.append("jdbc:timesten:");

        String dsnName = theDSNJTF.getText();
        String server = theServerJTF.getText();
        String port = thePortJTF.getText();
        String theSJVM_Time = theTimeoutJTF.getText();

        // Checks run in the order DSN, host, port, timeout, and only the first failure is shown;
        // the values are appended exactly as typed, without trimming.
        if ((dsnName == null) || (dsnName.length() < 1)) {
            theConnPanel.setErrorStatus(ERROR_STRINGS[0]);
            throw new ConnectionException(ERROR_STRINGS[0]);
        }

        // Command to connect to DSN
        dsnBuffer.append("ttc_server_dsn=" + dsnName);

        if ((server == null) || (server.length() < 1)) {
            theConnPanel.setErrorStatus(ERROR_STRINGS[1]);
            throw new ConnectionException(ERROR_STRINGS[1]);
        }
        dsnBuffer.append(";ttc_server=" + server);

        if ((port == null) || (port.length() < 1)) {
            theConnPanel.setErrorStatus(ERROR_STRINGS[2]);
            throw new ConnectionException(ERROR_STRINGS[2]);
        } else {
            // Make sure the port is a number so that there isn't a bad port number
            // in the connection string.
            try {
                // The parse only confirms that the text is an int; "66a5" fails with message 3,
                // while the accepted text is appended unchanged.
                new Integer(port);
                dsnBuffer.append(";tcp_port=" + port);
            } catch (NumberFormatException nfe) {
                theConnPanel.setErrorStatus(ERROR_STRINGS[3]);
                throw new ConnectionException(ERROR_STRINGS[3]);
            }
        }

        // The timeout is optional, so an empty field skips it. The ConnectionException thrown for
        // an out-of-range value is not a NumberFormatException, so it passes the catch below. Only
        // parse failures such as "abc" map to message 5.
        if ((theSJVM_Time != null) && !theSJVM_Time.isEmpty()) {
            try {
                int stj_timeout = Integer.parseInt(theSJVM_Time);
                if ((stj_timeout < MIN_TIMEOUT_VALUE) || (stj_timeout > MAX_TIMEOUT_VALUE)) {
                    theConnPanel.setErrorStatus(ERROR_STRINGS[6]);
                    throw new ConnectionException(ERROR_STRINGS[6]);
                } else {
                    dsnBuffer.append(";ttc_timeout=" + stj_timeout);
                }
            } catch (NumberFormatException nfe) {
                theConnPanel.setErrorStatus(ERROR_STRINGS[5]);
                throw new ConnectionException(ERROR_STRINGS[5]);
            }
        }

        // isClientServer is set true above and never changed, so the prefix produced here is
        // "client:".
        if (isClientServer) {
            dsnURL.append("client:");
        } else {
            dsnURL.append("direct:");
        }
        dsnURL.append(dsnBuffer.toString());
        // The buffer ends with a value rather than a separator, so this adds the ";" that must
        // come before the service name or ConnectionName.
        if (!dsnBuffer.toString().endsWith(";")) {
            dsnURL.append(";");
        }
        dsnURL.append(oraServiceNameString);
        dsnURL.append("ConnectionName=");
        // The parent's connection name is appended last without any check or escaping.
        dsnURL.append(theConnPanel.getConnectionName());
        return dsnURL.toString();
    }

    /** Set the default prompt strings in the panel. */
    @Override
    public void setDefaultPrompts() {
        // Clearing also empties the localhost and 6625 defaults set in jbInit.
        clear();
    }

    /**
     * Called by the checkbox listener on deselection; it empties the cache fields but leaves the
     * checkbox state alone.
     */
    public void cleanCacheParameters() {
        theCachePWDField.setText("");
        theOraServiceNameJTF.setText("");
    }

}
