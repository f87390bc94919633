/*
 * Supplies the Derby driver class name and JDBC URL for a DatabaseProvider whose subtype is derby,
 * plus the property names and JDBC parameters it accepts. Both lookups take the inherited result
 * first and build their own only when it has no length. The driver defaults to the embedded one.
 * The URL shape follows from the driver: the client driver gives a network URL from hostname and
 * port, and any other driver gives a local URL with an optional subprotocol. The dataSourceName
 * property always ends the built URL.
 */
package oracle.jdeveloper.db.adapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

/**
 * The Derby connection creator.
 */
public class DerbyConnectionCreator extends AbstractConnectionCreator {

  public static final String DERBY_EMBEDDED_DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";
  public static final String DERBY_CLIENT_DRIVER_CLASS = "org.apache.derby.jdbc.ClientDriver";
  public static final String SUBTYPE_DERBY = "derby";
  public static final String SUBPROTOCOL_CLASS_REFTYPE = "subprotocol";

  public DerbyConnectionCreator() {
  }

  /**
   * Valid subprotocol values. The constant names are the exact lowercase strings written into the
   * URL, so matching is case sensitive.
   */
  public enum DerbySubprotocol {
    directory, memory, classpath, jar;
  }

  public String getDriverClassName(Properties props) throws SQLException {
    String drvr = super.getDriverClassName(props);
    // With no driver from the base class, the embedded driver is used, which also sends
    // getConnectionURL down the local branch.
    if (!hasLength(drvr))
      drvr = DERBY_EMBEDDED_DRIVER_CLASS;
    return drvr;
  }

  public String getConnectionURL(Properties props) throws SQLException {
    String url = super.getConnectionURL(props);
    if (!hasLength(url)) {
      StringBuilder sb = new StringBuilder("jdbc:derby:");
      if (DERBY_CLIENT_DRIVER_CLASS.equals(getDriverClassName(props))) {
        sb.append("//").append(getPropertyOrThrow(props, DatabaseProvider.HOSTNAME_CLASS_REFTYPE));
        String port = props.getProperty(DatabaseProvider.PORT_CLASS_REFTYPE);
        if (hasLength(port))
          sb.append(":").append(port);
        sb.append("/");
      }
      else {
        String subprot = props.getProperty(SUBPROTOCOL_CLASS_REFTYPE);
        if (hasLength(subprot)) {
          try {
            // valueOf only validates the value. A name outside the enum, such as Memory, throws,
            // and its message is passed on as a SQLException; with memory and db the URL becomes
            // jdbc:derby:memory:db.
            DerbySubprotocol.valueOf(subprot);
            sb.append(subprot).append(":");
          }
          catch (IllegalArgumentException iae) {
            throw new SQLException(iae.getMessage());
          }
        }
      }
      sb.append(getPropertyOrThrow(props, DatabaseProvider.DSN_CLASS_REFTYPE));
      url = sb.toString();
    }
    return url;
  }

  public Collection<String> listAllowedProperties() {
    Collection<String> str = super.listAllowedProperties();
    str.add(SUBPROTOCOL_CLASS_REFTYPE);
    str.add(DatabaseProvider.DSN_CLASS_REFTYPE);
    return str;
  }

  /**
   * Only dataSourceName is listed, and the returned singleton set cannot be modified.
   */
  public Collection<String> listRequiredProperties() {
    return Collections.singleton(DatabaseProvider.DSN_CLASS_REFTYPE);
  }

  protected boolean allowNullPassword() {
    return true;
  }

  /**
   * Builds a new list on each call and ignores props. A null default means the parameter has no
   * preset value, while the others suggest true.
   */
  public Collection<JDBCParameterInfo> listJDBCParameterInfos(Properties props) throws SQLException {
    Collection<JDBCParameterInfo> ret = new ArrayList<JDBCParameterInfo>();
    ret.add(new JDBCParameterInfo("bootPassword", null));
    ret.add(new JDBCParameterInfo("collation", null));
    ret.add(new JDBCParameterInfo("create", "true"));
    ret.add(new JDBCParameterInfo("createFrom", null));
    ret.add(new JDBCParameterInfo("dataEncryption", "true"));
    ret.add(new JDBCParameterInfo("drop", "true"));
    ret.add(new JDBCParameterInfo("encryptionKey", null));
    ret.add(new JDBCParameterInfo("encryptionProvider", null));
    ret.add(new JDBCParameterInfo("encryptionAlgorithm", null));
    ret.add(new JDBCParameterInfo("failover", "true"));
    ret.add(new JDBCParameterInfo("logDevice", null));
    ret.add(new JDBCParameterInfo("newEncryptionKey", null));
    ret.add(new JDBCParameterInfo("newBootPassword", null));
    ret.add(new JDBCParameterInfo("restoreFrom", null));
    ret.add(new JDBCParameterInfo("rollForwardRecoveryFrom", null));
    ret.add(new JDBCParameterInfo("securityMechanism", null));
    ret.add(new JDBCParameterInfo("shutdown", "true"));
    ret.add(new JDBCParameterInfo("slaveHost", null));
    ret.add(new JDBCParameterInfo("slavePort", null));
    ret.add(new JDBCParameterInfo("ssl", null));
    ret.add(new JDBCParameterInfo("startMaster", "true"));    
    ret.add(new JDBCParameterInfo("startSlave", "true"));
    ret.add(new JDBCParameterInfo("stopMaster", "true"));
    ret.add(new JDBCParameterInfo("stopSlave", "true"));
    ret.add(new JDBCParameterInfo("territory", null));
    ret.add(new JDBCParameterInfo("traceDirectory", null));
    ret.add(new JDBCParameterInfo("traceFile", null));
    ret.add(new JDBCParameterInfo("traceFileAppend", "true"));
    ret.add(new JDBCParameterInfo("traceLevel", null));
    ret.add(new JDBCParameterInfo("upgrade", "true"));
    return ret;
  }

}
