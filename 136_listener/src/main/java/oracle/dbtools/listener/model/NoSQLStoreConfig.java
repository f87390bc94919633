/*
 * Holds the settings of one NoSQL store as a mutable bean: connection data (store name, alias,
 * host:port list, roles, page size, credentials and security file paths) plus runtime fields used
 * during export. NoSQLExportStores reads these values to build the nosql.properties and
 * client.security entries it writes to the zip, branching on the store mode and the two secure
 * flags. The setters assign what they are given without checks, so the lists are shared with the
 * caller.
 */
package oracle.dbtools.listener.model;

import java.util.List;

import oracle.dbtools.listener.nosql.NoSQLConstants;

public class NoSQLStoreConfig
{
  private String          m_storeName;
  private String          m_alias;
  private List<String>    m_hostPortList;
  private List<String>    m_rolesList;
  /**
   * Page size, written as the page-limit property. Export writes it only when the value is above
   * zero, so 0 or a negative value leaves the property out.
   */
  private int             m_maxItems       = DEFAULT_MAX_ITEMS_PER_PAGE;
  private boolean         m_secureStore;
  private String          m_username;
  private String          m_password;
  /**
   * When this is non-blank, export writes it as the wallet property and drops the password
   * property. When it is blank, the password is written instead and any wallet folder in the store
   * directory is deleted.
   */
  private String          m_walletDirectory;
  private String          m_clientSecurityFile;
  private String          m_clientTrustFile;
  
  // runtime info
  private int             m_id             = 0;
  /**
   * Directory on disk that holds the store's files. Export wraps it in a File, deletes security
   * files the settings no longer need, and zips what remains for secure stores.
   */
  private String          m_storePath;
  /**
   * Starts as ADD, so export builds properties from this object alone. UPDATE makes export fetch
   * the previously imported store's saved properties by alias.
   */
  private NoSQLConstants.StoreMode m_storeMode = NoSQLConstants.StoreMode.ADD;
  /**
   * Secure flag of the store as it was imported. In UPDATE mode, if this and the current secure
   * flag are both set, the saved client.security values are kept and only the username is
   * replaced.
   */
  private boolean         m_origsSecureStore;
  
  public static final int DEFAULT_MAX_ITEMS_PER_PAGE = 25;
  
  public int getId()
  {
    return m_id;
  }
  
  public void setId(int id)
  {
    m_id = id;
  }
  
  public String getStoreName()
  {
    return m_storeName;
  }
  
  public void setStoreName(String storeName)
  {
    m_storeName = storeName;
  }
  
  public String getStoreAlias()
  {
    return m_alias;
  }
  
  public void setStoreAlias(String alias)
  {
    m_alias = alias;
  }
  
  public List<String> getHostPortList()
  {
    return m_hostPortList;
  }
  
  public void setHostPortList(List<String> hostPortList)
  {
    m_hostPortList = hostPortList;
  }
  
  public List<String> getRolesList()
  {
    return m_rolesList;
  }
  
  public void setRolesList(List<String> rolesList)
  {
    m_rolesList = rolesList;
  }
  
  public boolean isSecureStore()
  {
    return m_secureStore;
  }
  
  public void setSecureStore(boolean secureStore)
  {
    m_secureStore = secureStore;
  }

  public boolean isOrigSecureStore()
  {
    return m_origsSecureStore;
  }

  public void setOrigSecureStore(boolean origsSecureStore)
  {
    m_origsSecureStore = origsSecureStore;
  }
  
  public String getUsername()
  {
    return m_username;
  }
  
  public void setUsername(String username)
  {
    m_username = username;
  }

  public int getMaxItems()
  {
    return m_maxItems;
  }
  
  public void setMaxItems(int maxItems)
  {
    m_maxItems = maxItems;
  }

  public String getPassword()
  {
    return m_password;
  }
  
  public void setPassword(String password)
  {
    m_password = password;
  }

  public String getWalletDirectory()
  {
    return m_walletDirectory;
  }
  
  public void setWalletDir(String walletDirectory)
  {
    m_walletDirectory = walletDirectory;
  }
  
  public String getClientSecurityFile()
  {
    return m_clientSecurityFile;
  }
  public void setClientSecurityFile(String securityFile)
  {
    m_clientSecurityFile = securityFile;
  }

  public String getClientTrustFile()
  {
    return m_clientTrustFile;
  }
  
  public void setClientTrustFile(String trustFile)
  {
    m_clientTrustFile = trustFile;
  }
  

  public String getStorePath()
  {
    return m_storePath;
  }

  public void setStorePath(String storePath)
  {
    m_storePath = storePath;
  }

  public NoSQLConstants.StoreMode getStoreMode()
  {
    return m_storeMode;
  }

  public void setStoreMode(NoSQLConstants.StoreMode mode)
  {
    m_storeMode = mode;
  }
}
