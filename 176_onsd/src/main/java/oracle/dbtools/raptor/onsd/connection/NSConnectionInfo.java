package oracle.dbtools.raptor.onsd.connection;

import java.net.URL;

import oracle.dbtools.connections.ConnectionReference;
import oracle.dbtools.connections.ConnectionReferenceable;
import oracle.dbtools.raptor.utils.persistence.ConnectionReferenceFactory;
import oracle.javatools.util.ModelUtil;

/**
 * Objects used to define a NoSQL database connection. <code> NSConnectionInfo </code> objects
 * are defined by name, hosts, store name, and, optionally, a user name and password, transport
 * info, and security info.
 * The hosts element is a list of host/port pairs that connect to Oracle NoSQL, formatted as: 
 * <code>"hostname1:port1,hostname2:port2"</code>.
 * The store name is the name of the store running on the specified hosts/ports.
 * The user and password are used if the store is secured. A password, if provided as 
 * part of a <code> NSConnectionInfo </code>, is held in a transient field.
 * Transport info holds SSL-related properties of the client/server conversation.
 * Security info holds client side configuration files for accessing the store in a secure 
 * fashion.
 */
public final class NSConnectionInfo implements ConnectionReferenceable


  {

    // Name of the connection
    private String m_name;
    
    // NoSQL host information. Format: host1:port1,host2:port2
    private String m_hosts;
    
    // NoSQL store name
    private String m_storeName;

    // Name of user connecting to the NoSQL store
    private String m_user;
    
    // Password of user connecting to the NoSQL store.
    private transient char[] m_pwd;

    /**
     * Null when the connection carries no SSL settings; getReference then writes no transport
     * entries.
     */
    private TransportInfo m_transportInfo;
    /**
     * Null when no client security files are configured; getReference then skips every security
     * entry.
     */
    private SecurityInfo m_securityInfo;

    /**
     * Class defining transport-related properties.
     */
    public static final class TransportInfo
      {
        /**
         * A Boolean rather than a boolean, so null can mean the choice was never made, apart from
         * an explicit false.
         */
        private Boolean m_useSSL;
        private URL m_keyFile;
        
        /**
         * 
         * @param useSSL Whether to use SSL.
         * @param keyFile The truststore file to use.
         */
        public TransportInfo(Boolean useSSL, URL keyFile)
          {
            m_useSSL = useSSL;
            m_keyFile = keyFile;
          }
      
        /**
         * Gets whether to use SSL.
         * @return Whether to use SSL.
         */
        public Boolean getUseSSL()
          {
            return m_useSSL;
          }
        
        /**
         * Gets the truststore file to use.
         * @return The truststore file to use.
         */
        public URL getKeyFile()
          {
            return m_keyFile;
          }
        
        public int hashCode()
          {
            int hash = 7;
            // Null fields add 0, so two instances with both fields null hash alike, matching
            // equals, which treats two nulls as equal.
            hash = 31 * hash + (m_useSSL != null ? m_useSSL.hashCode() : 0);
            hash = 31 * hash + (m_keyFile != null ? m_keyFile.hashCode() : 0);
            
            return hash;
          }
        
        public boolean equals(Object obj)
          {
            // Uses the same two fields as hashCode; a field added to one of the two must also be
            // added to the other.
            return obj == this ||
                    (obj instanceof TransportInfo) &&
                    ModelUtil.areEqual(m_useSSL, ((TransportInfo)obj).m_useSSL) &&
                    ModelUtil.areEqual(m_keyFile, ((TransportInfo)obj).m_keyFile);
          }
        
        /**
         * Null fields print as "null", so an instance with no values gives "null#null".
         */
        public String toString()
          {
            StringBuilder builder = new StringBuilder();
            builder.append(m_useSSL);
            builder.append("#");
            builder.append(m_keyFile);
            
            return builder.toString();
          }
      }
    
    
    /**
     * Class defining security-related properties: the client security properties file,
     * the client wallet directory and the client keystore password file.
     */
    public static final class SecurityInfo
      {
        private URL m_propertyFile;
        private URL m_walletDir;
        private URL m_pwdFile;
        
        /**
         * 
         * @param propFile Client security properties file.
         * @param walletDir Directory containing client SSO wallet.
         * @param pwdFile Client keystore password file.
         */
        public SecurityInfo(URL propFile, URL walletDir, URL pwdFile)
          {
            m_propertyFile = propFile;
            m_walletDir = walletDir;
            m_pwdFile = pwdFile;
          }
      
        /**
         * Gets the client security properties file.
         * @return The client security properties file.
         */
        public URL getPropertyFile()
          {
            return m_propertyFile;
          }
        
        /**
         * Gets the directory containing the client SSO wallet.
         * @return The directory containing the client SSO wallet.
         */
        public URL getWalletDir()
          {
            return m_walletDir;
          }
        
        /**
         * Gets the client keystore password file.
         * @return The client keystore password file.
         */
        public URL getPWDFile()
          {
            return m_pwdFile;
          }
        
        public int hashCode()
          {
            int hash = 7;
            // The fields are hashed in declaration order, so swapping two URLs between fields
            // changes the hash.
            hash = 31 * hash + (m_propertyFile != null ? m_propertyFile.hashCode() : 0);
            hash = 31 * hash + (m_walletDir != null ? m_walletDir.hashCode() : 0);
            hash = 31 * hash + (m_pwdFile != null ? m_pwdFile.hashCode() : 0);
            
            return hash;
          }
        
        public boolean equals(Object obj)
          {
            // Compares the same three fields that hashCode uses, so equal objects always hash
            // alike.
            return obj == this ||
                    (obj instanceof SecurityInfo) &&
                    ModelUtil.areEqual(m_propertyFile, ((SecurityInfo)obj).m_propertyFile) &&
                    ModelUtil.areEqual(m_walletDir, ((SecurityInfo)obj).m_walletDir) &&
                    ModelUtil.areEqual(m_pwdFile, ((SecurityInfo)obj).m_pwdFile);
          }
        
        /**
         * Fields are joined with "#" in declaration order, for example
         * "file:/a.props#file:/wallet#null".
         */
        public String toString()
          {
            StringBuilder builder = new StringBuilder();
            builder.append(m_propertyFile);
            builder.append("#");
            builder.append(m_walletDir);
            builder.append("#");
            builder.append(m_pwdFile);
            
            return builder.toString();
          }
      }

    
    /**
     * Creates a <code> NSConnectionInfo </code> object described by <code> name </code>. The name
     * is a user-defined, semi-human-readable name. <code> hosts </code> is a NoSQL
     * connection specifier as described above. <code> storeName </code> is
     * the NoSQL store name. <code> user </code> is the user. <code> pwd </code> is the password
     * to the <em> user </em> user account in the NoSQL store.
     * <code> transportInfo </code> is a set of transport configuration properties.
     * <code> securityInfo </code> is a set of security configuration properties to use for
     * NoSQL connectivity.
     * @param name The connection name.
     * @param hosts The host:port pairs defining the store.
     * @param storeName The store name.
     * @param user The user name.
     * @param pwd The password.
     * @param transportInfo The transport info.
     * @param securityInfo The security info.
     */
    public NSConnectionInfo(String name, String hosts, String storeName, String user,
                            char[] pwd, TransportInfo transportInfo, SecurityInfo securityInfo)
      {
        // The arrays and objects passed in are stored as given; a caller that later changes the
        // password array changes this object too.
        m_name = name;
        m_hosts = hosts;
        m_storeName = storeName;
        m_user = user;
        // The field is transient, so the password is dropped on Java serialization; it is stored
        // through getReference as a secure value instead.
        m_pwd = pwd;
        
        m_transportInfo = transportInfo;
        m_securityInfo = securityInfo;
      }
    
    /**
     * Creates a <code> NSConnectionInfo </code> object described by <code> name </code>. The name
     * is a user-defined, semi-human-readable name. <code> hosts </code> is a NoSQL
     * connection specifier as described above. <code> storeName </code> is
     * the NoSQL store name. <code> user </code> is the user. <code> pwd </code> is the password
     * to the <em> user </em> user account in the NoSQL store.
     * @param name The connection name.
     * @param hosts The host:port pairs defining the store.
     * @param storeName The store name.
     * @param user The user name.
     * @param pwd The password.
     */
    public NSConnectionInfo(String name, String hosts, String storeName, String user,
                            char[] pwd)
      {
        // With no transport or security info, getReference writes only host, store, user and
        // password entries.
        this(name, hosts, storeName, user, pwd, null, null);
      }

    /**
     * Creates a <code> NSConnectionInfo </code> object described by <code> name </code>. The name
     * is a user-defined, semi-human-readable name. <code> hosts </code> is a NoSQL
     * connection specifier as described above. <code> storeName </code> is
     * the NoSQL store name. <code> user </code> is the user.
     * <code> transportInfo </code> is a set of transport configuration properties.
     * <code> securityInfo </code> is a set of security configuration properties to use for
     * NoSQL connectivity.
     * @param name The connection name.
     * @param hosts The host:port pairs defining the store.
     * @param storeName The store name.
     * @param user The user name.
     * @param transportInfo The transport info.
     * @param securityInfo The security info.
     */
   
    public NSConnectionInfo(String name, String hosts, String storeName, String user,
                            TransportInfo transportInfo, SecurityInfo securityInfo)
      {
        // The cast picks the seven-argument constructor; the call is not ambiguous because the
        // other overloads have different arity.
        this(name, hosts, storeName, user, (char[])null, transportInfo, securityInfo);
      }

    /**
     * Creates a <code> NSConnectionInfo </code> object described by <code> name </code>. The name
     * is a user-defined, semi-human-readable name. <code> hosts </code> is a NoSQL
     * connection specifier as described above. <code> storeName </code> is
     * the NoSQL store name. <code> user </code> is the user.
     * @param name The connection name.
     * @param hosts The host:port pairs defining the store.
     * @param storeName The store name.
     * @param user The user name.
     */
    public NSConnectionInfo(String name, String hosts, String storeName, String user)
      {
        // The cast selects the six-argument constructor that takes a password, so the transport
        // info is null and the security info is null as well.
        this(name, hosts, storeName, user, (char[])null, null, null);
      }
    
    /**
     * Creates a <code> NSConnectionInfo </code> object described by <code> name </code>. The name
     * is a user-defined, semi-human-readable name. <code> hosts </code> is a NoSQL
     * connection specifier as described above. <code> storeName </code> is
     * the NoSQL store name.
     * <code> transportInfo </code> is a set of transport configuration properties.
     * <code> securityInfo </code> is a set of security configuration properties to use for
     * NoSQL connectivity.
     * @param name The connection name.
     * @param hosts The host:port pairs defining the store.
     * @param storeName The store name.
     * @param transportInfo The transport info.
     * @param securityInfo The security info.
     */
    public NSConnectionInfo(String name, String hosts, String storeName,
                            TransportInfo transportInfo, SecurityInfo securityInfo)
      {
        // The user is null, so the store is reached without credentials unless the security info
        // supplies them.
        this(name, hosts, storeName, null, (char[])null, transportInfo, securityInfo);
      }
 
    /**
     * Creates a <code> NSConnectionInfo </code> object described by <code> name </code>. The name
     * is a user-defined, semi-human-readable name. <code> hosts </code> is a NoSQL
     * connection specifier as described above. <code> storeName </code> is
     * the NoSQL store name.
     * @param name The connection name.
     * @param hosts The host:port pairs defining the store.
     * @param storeName The store name.
     */
    public NSConnectionInfo(String name, String hosts, String storeName)
      {
        this(name, hosts, storeName, null, (char[])null, null, null);
      }
    
    /**
     * Gets the connection name.
     * @return The connection name.
     */
    public String getName()
      {
        return m_name;
      }

    /**
     * Gets the hosts.
     * @return The hosts.
     */
    public String getHosts()
      {
        return m_hosts;
      }
    
    /**
     * Gets the store name.
     * @return The store name.
     */
    public String getStoreName()
      {
        return m_storeName;
      }

    /**
     * Gets the user name.
     * @return The user name.
     */
    public String getUsername()
      {
        return m_user;
      }
    
    /**
     * Gets the user's password.
     * @return The user's password.
     */
    public char[] getPassword()
      {
        // Returns the stored array itself, not a copy, so a caller that clears it also clears this
        // object's password.
        return m_pwd;
      }
    
    /**
     * Gets the transport info.
     * @return The transport info.
     */
    public TransportInfo getTransportInfo()
      {
        return m_transportInfo;
      }
    
    /**
     * Gets the security info.
     * @return The security info.
     */
    public SecurityInfo getSecurityInfo()
      {
        return m_securityInfo;
      }
    
    public int hashCode()
      {
        int hash = 7;
        hash = 31 * hash + (m_name != null ? m_name.hashCode() : 0);
        hash = 31 * hash + (m_hosts != null ? m_hosts.hashCode() : 0);
        hash = 31 * hash + (m_storeName != null ? m_storeName.hashCode() : 0);
        hash = 31 * hash + (m_user != null ? m_user.hashCode() : 0);
        // Hashes the array by identity, not by its contents, so two objects with equal passwords
        // in different arrays usually hash differently.
        hash = 31 * hash + (m_pwd != null ? m_pwd.hashCode() : 0);
        hash = 31 * hash + (m_transportInfo != null ? m_transportInfo.hashCode() : 0);
        hash = 31 * hash + (m_securityInfo != null ? m_securityInfo.hashCode() : 0);
        
        return hash;
      }
    
    /**
     * All seven fields take part, including the password, so objects that differ only in password
     * are not equal.
     */
    public boolean equals(Object obj)
      {
        return obj == this ||
                (obj instanceof NSConnectionInfo) &&
                ModelUtil.areEqual(m_name, ((NSConnectionInfo)obj).m_name) &&
                ModelUtil.areEqual(m_hosts, ((NSConnectionInfo)obj).m_hosts) &&
                ModelUtil.areEqual(m_storeName, ((NSConnectionInfo)obj).m_storeName) &&
                ModelUtil.areEqual(m_user, ((NSConnectionInfo)obj).m_user) &&
                ModelUtil.areEqual(m_pwd, ((NSConnectionInfo)obj).m_pwd) &&
                ModelUtil.areEqual(m_transportInfo, ((NSConnectionInfo)obj).m_transportInfo) &&
                ModelUtil.areEqual(m_securityInfo, ((NSConnectionInfo)obj).m_securityInfo);
      }
    
    public String toString()
    	{
        StringBuilder builder = new StringBuilder();
        builder.append(m_name);
        builder.append("#");
        builder.append(m_hosts);
        builder.append("#");
        builder.append(m_storeName);
        builder.append("#");
        builder.append(m_user);
        builder.append("#");
        // The password is always masked so toString output can be logged, even when no password is
        // set.
        builder.append("********");
        builder.append("#");
        builder.append(m_transportInfo);
        builder.append("#");
        builder.append(m_securityInfo);
        
        return builder.toString();
    	}

    /**
     * The connection name is not written as a string value; it is only passed as context for
     * storing the secure password.
     */
    public ConnectionReference getReference() 
      {
        ConnectionReference.ReferenceBuilder refBuilder =
          new ConnectionReference.ReferenceBuilder(NSConnectionInfo.class.getName());
        ConnectionReferenceFactory.setStringValue(refBuilder, "Hosts", m_hosts);
        ConnectionReferenceFactory.setStringValue(refBuilder, "StoreName", m_storeName);
        ConnectionReferenceFactory.setStringValue(refBuilder, "User", m_user);
        // The password goes through the secure setter, keyed by connection name, not through the
        // plain string setter.
        ConnectionReferenceFactory.setSecureValue(refBuilder, "Password", m_pwd, m_name);
       
        // Transport keys are written only when transport info exists, so a stored reference with
        // no TransportSSL entry means none was set.
        if (m_transportInfo != null)
          {
            ConnectionReferenceFactory.setBooleanValue(refBuilder, "TransportSSL", 
                                                       m_transportInfo.getUseSSL());
            ConnectionReferenceFactory.setURLValue(refBuilder, "TransportSSLKeyFile", 
                                                   m_transportInfo.getKeyFile());
          }
        if (m_securityInfo != null)
          {
            ConnectionReferenceFactory.setURLValue(refBuilder, "SecurityPropFile", 
                                                   m_securityInfo.getPropertyFile());
            ConnectionReferenceFactory.setURLValue(refBuilder, "SecurityWalletDir", 
                                                   m_securityInfo.getWalletDir());
            ConnectionReferenceFactory.setURLValue(refBuilder, "SecurityPWDFile", 
                                                   m_securityInfo.getPWDFile());
          }

        return refBuilder.build();
      }
 }
