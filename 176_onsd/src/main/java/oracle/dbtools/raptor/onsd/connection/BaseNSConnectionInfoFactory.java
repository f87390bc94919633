/*
 * Reads stored connection properties under fixed key names and assembles them into an
 * NSConnectionInfo. Hosts, store name, user and password are always read; the transport and
 * security groups are optional and built only when at least one of their values is present,
 * otherwise left null. Two overloads apply the same steps to a naming Reference and to a
 * ConnectionReference, so a change to one should be made to the other.
 */
package oracle.dbtools.raptor.onsd.connection;

import java.net.URL;

import javax.naming.Reference;

import oracle.dbtools.connections.ConnectionReference;
import oracle.dbtools.raptor.utils.persistence.ConnectionReferenceFactory;

public abstract class BaseNSConnectionInfoFactory extends ConnectionReferenceFactory
{
  /**
   * Connection type label this factory family handles.
   */
  public final static String TYPE = "NoSQL";
  /**
   * Property keys under which connection settings are stored and read back.
   */
  protected static final String HOSTS = "Hosts";
  protected static final String STORENAME = "StoreName";
  protected static final String USERNAME = "User";
  protected static final String PWD = "Password";
  protected static final String TRANSPORT_DETAILS = "TransportDetails";
  protected static final String TRANSPORT_SSL = "TransportSSL";
  protected static final String TRANSPORT_SSL_KEY_FILE = "TransportSSLKeyFile";
  protected static final String SECURITY_DETAILS = "SecurityDetails";
  protected static final String SECURITY_PROPERTY_FILE = "SecurityPropFile";
  protected static final String SECURITY_WALLET_DIR = "SecurityWalletDir";
  protected static final String SECURITY_PWD_FILE = "SecurityPWDFile";

  public BaseNSConnectionInfoFactory()
  {
    super();
  }

  /**
   * Combine the properties into a NSConnectionInfo instance
   * @param name The connection name
   * @param reference The connection properties
   * @return A populated NSConnectionInfo instances.
   */
  protected NSConnectionInfo createConnectionInfo(String name, Reference reference)
  {
    String hosts = getStringValue(reference, HOSTS);
    String storeName = getStringValue(reference, STORENAME);
    String username = getStringValue(reference, USERNAME);
    // The password comes back as a char array and is keyed by the connection name as well as the
    // property key.
    char[] password = getSecureValue(reference, PWD, name);
    // Optional
    NSConnectionInfo.TransportInfo httpInfo = null;
    Boolean useSSL = getBooleanValue(reference, TRANSPORT_SSL);
    URL keyFile = getURLValue(reference, TRANSPORT_SSL_KEY_FILE);
    // Transport details are built if either the SSL flag or the key file is set; with neither, the
    // transport info stays null.
    if (useSSL != null || keyFile != null) {
      httpInfo = new NSConnectionInfo.TransportInfo(useSSL, keyFile);
    }
    NSConnectionInfo.SecurityInfo securityInfo = null;
    URL securityPropertyFile = getURLValue(reference, SECURITY_PROPERTY_FILE);
    URL securityWalletDir = getURLValue(reference, SECURITY_WALLET_DIR);
    URL securityPWDFile = getURLValue(reference, SECURITY_PWD_FILE);
    // Security details are built if any one of the three file locations is set, so a lone wallet
    // directory is enough.
    if (securityPropertyFile != null || securityWalletDir != null || securityPWDFile != null) {
      securityInfo = new NSConnectionInfo.SecurityInfo(securityPropertyFile, securityWalletDir, securityPWDFile); 
    }
    // Null transport or security info here means the connection opens without those settings.
    return new NSConnectionInfo(name, hosts, storeName, username, password, httpInfo, securityInfo);
  }

  /**
   * Combine the properties into a NSConnectionInfo instance
   * @param name The connection name
   * @param reference The connection properties
   * @return A populated NSConnectionInfo instances.
   */
  protected NSConnectionInfo createConnectionInfo(String name, ConnectionReference reference)
  {
    // Same steps as the Reference overload, applied to a ConnectionReference.
    String hosts = getStringValue(reference, HOSTS);
    String storeName = getStringValue(reference, STORENAME);
    String username = getStringValue(reference, USERNAME);
    char[] password = getSecureValue(reference, PWD, name);
    // Optional
    NSConnectionInfo.TransportInfo httpInfo = null;
    Boolean useSSL = getBooleanValue(reference, TRANSPORT_SSL);
    URL keyFile = getURLValue(reference, TRANSPORT_SSL_KEY_FILE);
    // Same rule as above: either value present creates the transport info.
    if (useSSL != null || keyFile != null) {
      httpInfo = new NSConnectionInfo.TransportInfo(useSSL, keyFile);
    }
    NSConnectionInfo.SecurityInfo securityInfo = null;
    URL securityPropertyFile = getURLValue(reference, SECURITY_PROPERTY_FILE);
    URL securityWalletDir = getURLValue(reference, SECURITY_WALLET_DIR);
    URL securityPWDFile = getURLValue(reference, SECURITY_PWD_FILE);
    // Any one of the three locations present creates the security info.
    if (securityPropertyFile != null || securityWalletDir != null || securityPWDFile != null) {
      securityInfo = new NSConnectionInfo.SecurityInfo(securityPropertyFile, securityWalletDir, securityPWDFile); 
    }
    return new NSConnectionInfo(name, hosts, storeName, username, password, httpInfo, securityInfo);
  }

}
