/*
 * Swing panel for choosing a cloud connection, a schema and a deployment title, and for holding
 * the connection and transfer-server details that the choice implies. getPanel builds the layout
 * and wires the connection combo so that each newly selected name goes through
 * updateConnectionDetails. That method reads object-storage or SFTP info for user, server, port
 * and password. For a PDB cloud connection it opens a cloned connection and shows a schema combo;
 * otherwise it takes the shared connection and hides the schema controls. The panel owns the
 * clone, flagged by _isConnClone, and closes it in closeConnectionClone and resetClonedConnection.
 * Call getPanel before getConnName or getConnJCombo, which dereference _cloudConns.
 */
package oracle.dbtools.dbcart;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.border.TitledPane;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.raptor.cloud.controls.CloudConnectionComboBox;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Logger;
import oracle.ide.util.ResourceUtils;
import oracle.jdbc.OracleConnection;

public class DbCartDeployAuthPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Usage modes; the no-argument constructor picks WIZARD, and the value is only stored and
     * returned by getUsage.
     */
    public static int PREFERENCES = 0;
    public static int WIZARD = 1;

    /**
     * The labels are read from resources when the class loads; AUTHS holds them in the order user,
     * key file.
     */
    public static String USER = DbCartAddinArb.getString("USER_AUTH");
    
    public static String KEY_FILE = DbCartAddinArb.getString("KEY_FILE_AUTH");
    public static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    
    public static String[] AUTHS = {USER, KEY_FILE};
    
    private JPanel _authPanel;
    
    // User Auth
    private JPanel _userPanel;
    
    CloudConnectionComboBox _cloudConns;
    JLabel _lblSchema = new JLabel();
    JComboBox<String> _cmbSchema = new JComboBox<String>();
    
    // Cloud Name
    private JLabel _labelTitle = new JLabel();
    private JTextField _textTitle = new JTextField();

    private int m_usage;

    /**
     * Either a clone owned by this panel (_isConnClone true) or a connection from Connections that
     * this class never closes.
     */
    private Connection _conn;
    /**
     * Name of the last connection processed; updateConnectionDetails skips a name equal to it, and
     * "" makes the first non-empty name always count.
     */
    private String _connName = "";
    private boolean _isConnClone;
    private String _user;
    private String _server;
    private int _port;
    /**
     * Set only when SFTP info is used; other branches leave the previous value in place.
     */
    char[] _sftpPass;

    public DbCartDeployAuthPanel() {
          this(WIZARD);
    }
  
    public DbCartDeployAuthPanel(int usage) {
          super();
          m_usage = usage;
    }

    /**
     * Get the prompt/property panel.
     *
     * @return the panel
     */
    public  JPanel getPanel() {
      
        // Resets the tracked connection so that the call on the current name below is processed
        // again for the new components.
        _connName = "";
        _conn = null;
        _isConnClone = false;
        // _authPanel must exist before updateConnectionDetails runs, because its PDB branch
        // removes and re-adds the schema combo in this panel.
        _authPanel = new JPanel(new GridBagLayout());
        _userPanel = new JPanel(new GridBagLayout());
       

        JPanel userAuthPanel = _userPanel;
        
        _cloudConns = new CloudConnectionComboBox();
        final JComboBox connCombo = _cloudConns.getComboBox();
        connCombo.setToolTipText(DbCartAddinArb.getString("CLOUD_CONNECTION_TIP"));
        JLabel lblConn = new JLabel();
        ResourceUtils.resLabel(lblConn, connCombo, DbCartAddinArb.getString("CLOUD_CONNECTION"));
        connCombo.addItemListener(new ItemListener() {
          @Override
          public void itemStateChanged(ItemEvent e) {
            // Only selection events are handled; the deselect event of the previous item is
            // ignored.
            if (e.getStateChange() == ItemEvent.SELECTED) {
              updateConnectionDetails((String)e.getItem());
            }
          }
        });
        updateConnectionDetails(_cloudConns.getCurrentConnectionName());
        
        ResourceUtils.resLabel(_lblSchema, _cmbSchema, ControlsArb.getString("_LABEL_SCHEMA"));
        _cmbSchema.getAccessibleContext().setAccessibleName(ControlsArb.getString("LABEL_SCHEMA"));

        // Place the Conn Combo - First row
        _authPanel.add(lblConn, new GridBagConstraints(0, 0, 1, 1, 0.0,
          0.0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL,
          new Insets(8, 8, 0, 8), 0,
          0));
        _authPanel.add(connCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(8, 8, 0, 8), 0,0));

        // Place the Schema ComboBox - First row
        _authPanel.add(_lblSchema, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8), 0,0));
        // If updateConnectionDetails already placed _cmbSchema here, Swing removes and re-adds it,
        // so these constraints with fill NONE replace the HORIZONTAL ones set there.
        _authPanel.add(_cmbSchema, new GridBagConstraints(3, 0, 1, 1, 0.5, 0.5, GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(8, 8, 0, 8), 0,0));
        
        // Cloud Name - second row - first column
        _labelTitle.setText(StringUtils.stripMnemonic(DbCartAddinArb.getString("DEPLOY_TITLE")));
        _labelTitle.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DbCartAddinArb.getString("DEPLOY_TITLE")));
        _labelTitle.setLabelFor(_textTitle);
        _textTitle.setDocument(new JTextFieldLimit(30));
        // The title defaults to the current cart tab page name.
        _textTitle.setText(DbCartUtil.getTabPageName());
        _authPanel.add(_labelTitle, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8), 0,0));
        // The title field spans columns 1 to 3, under the connection, schema label and schema
        // combo.
        _authPanel.add(_textTitle, new GridBagConstraints(1, 2, 3, 1, 1.0, 1.0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0,0));
        
        JPanel headerPanel = new JPanel(new GridBagLayout());

        headerPanel.add(_authPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0));
        headerPanel.add(userAuthPanel, new GridBagConstraints(0, 1, 1, 1,0,0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0));
        

        JPanel scrollPanel = new JPanel(new BorderLayout());
        scrollPanel.add(headerPanel, BorderLayout.CENTER);

        JLabel titleLabel = new JLabel(DbCartAddinArb.getString("CLOUD"));
        TitledPane titlePane = new TitledPane(titleLabel, scrollPanel);
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(titlePane, BorderLayout.CENTER);
        return panel;
      }

      public int getUsage() {
        return m_usage;
      }

      public String getUser() {
        return _user;
      }
      
      public String getTitle() {
        return _textTitle.getText();
      }
      
      public void setTitle(String Title) {
        _textTitle.setText(Title);
      }
      
      public char[] getPass() {
        return _sftpPass;
      }
      
      public String getConnName() {
        // Refreshes the details first, so the user, server, port and connection match the current
        // selection; this does nothing when the name is unchanged.
        updateConnectionDetails(_cloudConns.getCurrentConnectionName());
        return _cloudConns.getCurrentConnectionName();
      }
      

      public Connection getConnection() {
        return _conn;
      }
      
      public boolean isCloneConn() {
        return _isConnClone;
      }

      public JComboBox getConnJCombo() {
        return _cloudConns.getComboBox();
      }

      /**
       * False before getPanel has run or when no connection is selected.
       */
      public boolean isPdbCloud() {
        if (_cloudConns != null && _cloudConns.getCurrentConnectionName() != null) {
          return DbCartDeployCloudUtil.isPdbCloud(_cloudConns.getCurrentConnectionName());
        } else {
          return false; 
        }
      }
      
      /**
       * Returns null when the schema combo is hidden, that is for non-PDB or empty selections.
       * With no item selected it falls back to the connection's own schema. Any exception, such as
       * a null connection, is logged and yields null.
       */
      public String getSchema() {
        try {
          if (_cmbSchema.isVisible()) {
            if( _cmbSchema.getSelectedItem() == null) {
              return getConnection().getSchema();
            } else {
              return (String) _cmbSchema.getSelectedItem();
            }
          } else {
            return null;
          }
        } catch (Exception e) {
          Logger.warn(getClass(), e);
        }
        return null;
      }
      
      public JComboBox getSchemaJCombo() {
        return _cmbSchema;
      }
      
      public  String getServer() {
        return _server;
      }

      public int getPort() {
        return _port;
      }

      /**
       * Does nothing when conn equals the last name handled; for example, reselecting the same
       * name twice skips the second call. A null or empty name only hides the schema controls and
       * leaves _conn and the server fields as they were.
       */
      public void updateConnectionDetails(String conn) {
        if (conn != null && ! conn.isEmpty() && !_connName.equals(conn)) { 
          _connName = conn;
          SessionInfo.SftpInfo sftpInfo = DbCartDeployCloudUtil.getSftpInfo(conn);
          SessionInfo.OssInfo ossInfo = DbCartDeployCloudUtil.getOssInfo(conn);

          // Object storage wins over SFTP when it is enabled and reports port 0. With no SFTP info
          // either, user and server become "", port becomes 22, and the password keeps its
          // previous value.
          if (ossInfo != null && ossInfo.isOssEnabled()) {
              _user = ossInfo.getOssUserName();
              _server = ossInfo.getOssServiceUrl();
              _port = 0;            
            } else {
              if (sftpInfo != null) {
                _user = sftpInfo.getSftpUser();
                _server = sftpInfo.getSftpHost();
                _port = sftpInfo.getSftpPort();
                _sftpPass = sftpInfo.getSftpPass();
              } else {
                _user = "";
                _server = "";
                _port = 22;
              }
          }
          if (DbCartDeployCloudUtil.isPdbCloud(conn)) {
              try {
                  // Closes only a clone made by this panel before replacing it; a shared
                  // connection is just dropped from the field.
                  if (_conn != null && _isConnClone) {
                      _conn.close();
                  }
                   // Failures here are only logged, and the schema combo is still rebuilt from
                   // whatever _conn then holds.
                   _conn = Connections.getInstance().cloneConnection(conn);
                   _isConnClone = true;
              } catch (Exception e) {
                Logger.warn(getClass(), e);
              }
              // A new combo instance replaces the old one; when no model can be built, the old
              // combo is re-added and shown again.
              _authPanel.remove(_cmbSchema);
              
              // update schemas
              
              SQLComboxModel model = getSchemaModel(_conn);
              if (model != null) {
                // Clears the delayed flag that getSchemaModel set before the model is handed to
                // the combo.
                model.setDelayed(false);
                _cmbSchema = new JComboBox<String>(model);
                _cmbSchema.setEnabled(true);
                _lblSchema.setEnabled(true);
              }
              _lblSchema.setVisible(true);
              _cmbSchema.setVisible(true);
              // Place the Schema ComboBox - First row
              _authPanel.add(_cmbSchema, new GridBagConstraints(3, 0, 1, 1, 0.5, 0.5, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8), 0,0));
          } else {
              try {
                // Closes any clone left from an earlier PDB selection before switching to the
                // shared connection.
                closeConnectionClone();
                _conn = Connections.getInstance().getConnection(conn);
                _isConnClone = false;
              } catch (Exception e) {
                Logger.warn(getClass(), e);
              }
              
              _lblSchema.setVisible(false);
              _cmbSchema.setVisible(false);
          }
        } else if (conn == null || conn.isEmpty()) {
          _lblSchema.setVisible(false);
          _cmbSchema.setVisible(false);
        }
      }
      
      /**
       * Returns null for a null connection. The query lists every username plus a literal 'ALL'
       * row, sorted, with the session user from getSchemaName as the fourth argument.
       */
      private SQLComboxModel getSchemaModel(Connection conn) {
        SQLComboxModel rv = null;
        if (conn != null) {
          rv = new SQLComboxModel(conn, "select username from sys.all_users union select 'ALL' from dual order by username", null, getSchemaName(conn));
          rv.setDelayed(true);
        }
        return rv;
      }
      
      /**
       * get DB schemaName
       * 
       * @param conn the connection
       * @return schemaName
       */
      protected String getSchemaName(Connection conn) {
        // For an Oracle connection it first asks the database for USER. If that gives null, or for
        // other drivers, it uses the JDBC metadata user name. Any exception, or a null connection,
        // yields null.
        if (conn != null ) {
          try {
            if (conn != null && conn instanceof OracleConnection) {
              DBUtil db = DBUtil.getInstance(conn);
              db.setRaiseError(false);
              String user = db.executeReturnOneCol("select USER from dual");
        
              if (user != null) {
                return user;
              }
            }
            return conn.getMetaData().getUserName();
          } catch (Exception e) {
            return null;
          }
        } else {
          return null;
        }
      }
      
      /**
       * Creates a clone db connection from _connName (might be the same as _conn) and stores it in _conn
       * @return cloned connection
       */
      public Connection resetClonedConnection() {
        // Closes the current clone, but not a shared connection, and clones _connName again. On
        // failure it logs and reports the error and leaves _conn null, so _isConnClone is true
        // only when a clone was made.
        closeConnectionClone();
        try {
          // create another clone
          _conn = Connections.getInstance().cloneConnection(_connName);
        } catch (Exception e) {
          Logger.warn(getClass(), e);
          ExceptionHandler.handleException(e);
          _conn = null;
        }
        _isConnClone = (_conn != null);
        return _conn;
      }

      /**
       * Closes only a connection this panel cloned; a shared connection stays referenced and open.
       * If close throws, the fields keep their values and the error is only logged.
       */
      public void closeConnectionClone() {
        try {
          if (_conn != null && _isConnClone) {
            _conn.close();
            _conn = null;
            _isConnClone = false;
          }
        } catch (Exception e) {
          Logger.warn(getClass(), e);
        }
      }
}
