package oracle.dbtools.raptor.connections;

import java.util.Properties;

import javax.swing.JPanel;

import oracle.jdeveloper.db.ConnectionException;

/**
 * The panel of one connection type in the connection dialog. The dialog keeps the fields every
 * type shares (the connection's name, user and password) and the status line; the panel reads
 * them, builds the connection's properties from its own fields, fills its fields from a stored
 * connection's properties and tests a connection.
 */
public abstract class IConnectionPanel extends JPanel {
  private String connectionName;
  private String userName;
  private String password;
  private String status;
  private boolean errorStatus;

  /** The dialog's shared fields, as the dialog hands them to the panel. */
  public void setConnectionInfo(String connectionName, String userName, String password) {
    this.connectionName = connectionName;
    this.userName = userName;
    this.password = password;
  }

  public String getConnectionName() {
    return connectionName;
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }

  /** The password a test connected with, back into the dialog's password field. */
  public void updatePassword(String password) {
    this.password = password;
  }

  /** The status line's text; an error status when isErrorStatus(). */
  public String getStatus() {
    return status;
  }

  public boolean isErrorStatus() {
    return errorStatus;
  }

  public void setStatus(String status) {
    this.status = status;
    this.errorStatus = false;
  }

  public void setErrorStatus(String status) {
    this.status = status;
    this.errorStatus = true;
  }

  public abstract void clear();

  public abstract Properties getConnectionProperties(boolean includeOraclePwd) throws ConnectionException;

  public abstract void testConnection(Properties properties) throws ConnectionException;

  public abstract void updatePrompts(Properties properties);

  public abstract void setDefaultPrompts();

  public abstract String getDriver();

  /** The driver classes the type can connect with (its driver, unless a type knows several). */
  public String[] getSupportedDrivers() {
    return new String[] { getDriver() };
  }

  public abstract String getConnectionType();
}
