/*
 * Shared names for NoSQL store export: file and folder names used to build zip entry paths, keys
 * written to nosql.properties, and keys read from or written to client.security. NOSQL_FILES lists
 * the keys whose values are file paths; export rewrites backslashes to forward slashes in those
 * values.
 */
package oracle.dbtools.listener.nosql;

import java.util.HashSet;

public class NoSQLConstants
{
  public static final String CLIENT_SECURITY_FILE     = "client.security";
  public static final String CLIENT_TRUST_FILE        = "client.trust";
  public static final String NOSQL_PROPERTY_FILE      = "nosql.properties";
  public static final String NOSQL_FOLDER_NAME        = "nosql";
  public static final String WALLET_FOLDER_NAME       = "wallet";
  
  // NoSQL property names  
  public static final String NOSQL_STORE_NAME            = "oracle.dbtools.kv.store.name";
  public static final String NOSQL_SECURITY_PROPERTIES   = "oracle.dbtools.kv.store.security.properties";
  public static final String NOSQL_PAGE_LIMIT            = "oracle.dbtools.kv.store.pagelimit";
  public static final String PAGE_LIMIT_DEFAULT          = "500";
  public static final String NOSQL_STORE_HOST_PORT_LIST  = "oracle.dbtools.kv.store.hosts";
  public static final String NOSQL_STORE_ROLE_LIST       = "oracle.dbtools.kv.store.requiredRoles";
  
  // property names from client.security
  public static final String NOSQL_WALLET_NAME        = "oracle.kv.auth.wallet.dir";
  public static final String NOSQL_USER_NAME          = "oracle.kv.auth.username";
  /**
   * Password key in client.security. Export writes either this or the wallet key, never both,
   * depending on whether a wallet directory is set.
   */
  public static final String NOSQL_AUTH_PASSWORD      = "oracle.dbtools.kv.store.auth.pwd";
  public static final String NOSQL_PWDFILE_NAME       = "oracle.kv.auth.pwdfile.file";
  public static final String NOSQL_TRUST_STORE        = "oracle.kv.ssl.trustStore";
  
  /**
   * Filled once by the static block below. Because the set is public and mutable, adding to it
   * changes which properties cleanupFileNames rewrites.
   */
  public static final HashSet<String> NOSQL_FILES     = new HashSet<String>(); 
  
  /**
   * ADD means the store's properties come only from its config. UPDATE means saved properties from
   * a previous import are looked up by alias and merged in.
   */
  public static enum StoreMode { ADD, UPDATE }
  
  static{
    NOSQL_FILES.add(NOSQL_SECURITY_PROPERTIES);
    NOSQL_FILES.add(NOSQL_TRUST_STORE);
    NOSQL_FILES.add(NOSQL_WALLET_NAME);
  }
}
