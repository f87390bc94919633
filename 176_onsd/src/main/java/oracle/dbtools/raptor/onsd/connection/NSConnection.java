/*
 * Holds one NoSQL store connection described by an NSConnectionInfo and tracks whether it is open.
 * Opening turns the info into a KVStoreConfig: hosts are normalised to host:port, and SSL, user,
 * wallet, password-file and security-file settings become security properties only when given. The
 * open and close steps run under a lock and switch the state between CLOSED and OPEN; getStore
 * returns the store handle, which exists only once open has succeeded.
 */
package oracle.dbtools.raptor.onsd.connection;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import oracle.javatools.util.ModelUtil;
import oracle.kv.KVStore;
import oracle.kv.KVStoreConfig;
import oracle.kv.KVStoreFactory;
import oracle.kv.PasswordCredentials;
import oracle.kv.ReauthenticateHandler;

public class NSConnection
{
  public static final String DEFAULT_HOST_NAME = "localhost";
  /**
   * Port added to any host entry given without one.
   */
  public static final int DEFAULT_DB_PORT = 5000;

  // Friendly connection information
  private NSConnectionInfo m_info;

  // Enum of OPEN CLOSED state
  private static enum State {OPEN,CLOSED};
  // The connection state, defaults to CLOSED
  private State m_state = State.CLOSED;

  // The controlling lock
  private ReentrantLock m_lock;
  
  // The data store
  private KVStore m_store;
  
  /**
   * Package-private constructor; a new connection starts CLOSED and has no store until open is
   * called.
   */
  NSConnection(NSConnectionInfo info)
  {
    super();
    m_info = info;
    m_lock = new ReentrantLock();
  }

  public boolean isOpen()
  {
    return m_state == State.OPEN;
  }

  void open() throws NSConnectionException
  {
    // An already open connection is left as it is; this check runs before the lock is taken.
    if (m_state == State.OPEN) {
      // Nothing to do 
      return;
    }
    
    m_lock.lock();
    try {
      String username = m_info.getUsername();
      char[] password = m_info.getPassword();
      String hosts = m_info.getHosts();
      String storeName = m_info.getStoreName();
      NSConnectionInfo.TransportInfo transportInfo = m_info.getTransportInfo();
      NSConnectionInfo.SecurityInfo securityInfo = m_info.getSecurityInfo();
      
      Boolean transportSSL = null;
      URL transportSSLKeyFile = null;
      if (transportInfo != null) {
        transportSSL = transportInfo.getUseSSL();
        transportSSLKeyFile = transportInfo.getKeyFile();
      }
      
      URL walletDir = null;
      if (securityInfo != null) {
        walletDir = securityInfo.getWalletDir();
      }
      URL pwdFile = null;
      if (securityInfo != null) {
        pwdFile = securityInfo.getPWDFile();
      }
      URL propFile = null;
      if (securityInfo != null) {
        propFile = securityInfo.getPropertyFile();
      }
      
      // The host string is normalised into host:port entries before the store config is built.
      KVStoreConfig config = new KVStoreConfig(storeName, getHostsList(hosts));
      Properties properties = null;

      // Transport information
      if (transportSSL!=null && transportSSL) {
        // SSL adds transport, protocol and host name check properties; the trust store is set only
        // when a key file is given.
        properties = new Properties();
        properties.setProperty("oracle.kv.transport", "ssl");
        // Add key store file if specified
        if (transportSSLKeyFile != null) {
          properties.setProperty("oracle.kv.ssl.trustStore", getLocalFileName(transportSSLKeyFile));
        }
        properties.setProperty("oracle.kv.ssl.protocols", "TLSv1.2,TLSv1.1,TLSv1");
        properties.setProperty("oracle.kv.ssl.hostnameVerifier", "dnmatch(CN=NoSQL)");
      }

      // Security information
      PasswordCredentials credentials;
      // A non-empty password yields password credentials, with an empty user name if none is set.
      if (password!=null && password.length > 0) {
        credentials = new PasswordCredentials(ModelUtil.hasLength(username)?username:"", password);
      }
      else {// It's possible to specify username only
        // Without a password no credentials are passed; a user name alone goes into the properties
        // instead.
        credentials = null;
        if (ModelUtil.hasLength(username)) {
          if (properties == null) {
            properties = new Properties();
          }
          properties.setProperty("oracle.kv.auth.username", username);
        }
      }
      
      if (propFile != null) {
        if (properties == null) {
          properties = new Properties();
        }
        properties.setProperty("oracle.kv.security", getLocalFileName(propFile));
      }
      if (walletDir != null) {
        if (properties == null) {
          properties = new Properties();
        }
        properties.setProperty("oracle.kv.auth.wallet.dir", getLocalFileName(walletDir));
      }
      if (pwdFile != null) {
        if (properties == null) {
          properties = new Properties();
        }
        properties.setProperty("oracle.kv.auth.pwdfile.file", getLocalFileName(pwdFile));
      }
      
      // Security properties are attached only if at least one setting above created them.
      if (properties != null) {
        config.setSecurityProperties(properties);
      }
      // On a reauthentication request the store logs in again with the same credentials, which may
      // be null.
      m_store = KVStoreFactory.getStore(config, credentials, new ReauthenticateHandler() {
        @Override
        public void reauthenticate(KVStore store)
        {
          store.login(credentials);
        }
      });
      // State becomes OPEN only after the store is obtained; if getStore throws, it stays CLOSED
      // and the finally block still releases the lock.
      m_state = State.OPEN;
    } finally {
      m_lock.unlock();
    }
  }

  /**
   * Splits on commas, trims each entry and appends the default port to entries without a colon;
   * e.g. " alpha , beta:6000" gives alpha:5000 and beta:6000. Empty entries stay empty, and a null
   * or empty input yields one empty entry.
   */
  private String[] getHostsList(String commaSeparatedHosts)
  {
    String[] hosts;
    if (commaSeparatedHosts!=null && commaSeparatedHosts.length()>0) {
      hosts = commaSeparatedHosts.split("[,]");
      if (hosts != null) {
        for (int index=0; index<hosts.length; index++) {
          String host = hosts[index];
          if (host != null) {
            if (host.length()>0) {
              hosts[index] = host = host.trim();
              String[] pair = host.split("[:]");
              if (pair != null) {
                //Trim the pair
                for(int subIndex=0; subIndex<pair.length; subIndex++) {
                  if (pair[subIndex]!=null) {
                    pair[subIndex] = pair[subIndex].trim();
                  }
                }
                // An entry that has a port is kept as the trimmed entry rather than rebuilt from
                // the trimmed pair.
                if (pair.length == 1) {
                  // No port number, assign the default
                  hosts[index] = new StringBuilder().append(pair[0]).append(":").append(DEFAULT_DB_PORT).toString();
                }

              }
              else {
                // Unrecognized input
                hosts[index] = "";
              }
            }
          }
          else {
            // Unrecognized input
            hosts[index] = "";
          }
        }
      }
      else {
        //No input
        hosts = new String[1];
        hosts[0] = "";
      }
    }
    else {
      //No input
      hosts = new String[1];
      hosts[0] = "";
    }
    return hosts;
  }

  /**
   * Does nothing unless open; otherwise closes the store and marks the connection CLOSED under the
   * lock.
   */
  void close()
  {
    if (isOpen()) {
      m_lock.lock();
      try {
        m_store.close();
        m_state = State.CLOSED;
      }
      finally {
        m_lock.unlock();
      }
    }
  }
  
  public KVStore getStore()
  {
    return m_store;
  }
  
  public NSConnectionInfo getConnectionInfo()
  {
    return m_info;
  }
  
  /**
   * Turns a URL into a local path: its path is percent-decoded as UTF-8, e.g. %20 becomes a space,
   * then passed through File. A null URL gives null.
   */
  private String getLocalFileName(URL url)
  {
    String propertyFileName = null;
    if (url != null) {
      propertyFileName = url.getPath();
      try {
        propertyFileName = URLDecoder.decode(propertyFileName, "utf-8");
        File file = new File(propertyFileName); 
        propertyFileName = file.getPath();
      }
      catch (UnsupportedEncodingException ex) {
        // UTF-8 is always supported
      }
    }
    return propertyFileName;
  }
}
