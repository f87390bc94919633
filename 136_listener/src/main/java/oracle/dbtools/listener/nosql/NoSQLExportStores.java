/*
 * Writes the configured NoSQL stores into a zip under nosql/<alias>/ entries and records the
 * properties written for each store. exportNoSQLStores creates an instance and runs exportStores.
 * For each store, exportStores deletes security files the settings make obsolete, builds
 * nosql.properties (and client.security for secure stores, merging previously imported values in
 * UPDATE mode), writes them, and copies the store directory's remaining files. The written
 * properties are kept per alias in the static _storeMap, which refreshStoreMap later hands to
 * ListenerImportAdmin, so it has an effect only after an export has run.
 */
package oracle.dbtools.listener.nosql;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.listener.model.NoSQLStoreConfig;
import oracle.dbtools.listener.ui.ListenerUIUtils;
import oracle.dbtools.listener.utils.ListenerUtils;
import oracle.dbtools.listener.utils.ListenerZipFileWriter;
import oracle.dbtools.listener.xml.ListenerImportAdmin;

public class NoSQLExportStores
{
  /**
   * Maps alias to (file name to properties) for the last export. It is static, so it is shared
   * across calls; it is replaced at the start of each export and set to null when the list is
   * null.
   */
  private static HashMap<String, HashMap<String, Properties>> _storeMap;

  public static boolean exportNoSQLStores(ListenerZipFileWriter zipFileWriter, List<NoSQLStoreConfig> storeList) throws IOException
  {
    // A null list clears the previous map, so a later refreshStoreMap does nothing.
    if (storeList == null) {
      _storeMap = null;
      return false;
    }
    return (new NoSQLExportStores()).exportStores(zipFileWriter, storeList);
  }
  
  public static void refreshStoreMap()
  {
    if (_storeMap != null) {
      ListenerImportAdmin.getInstance().updateNoSQLStoresProperties(_storeMap);
    }
  }

  private boolean exportStores(ListenerZipFileWriter zipFileWriter, List<NoSQLStoreConfig> storeList) throws IOException
  {
    _storeMap = new HashMap<String, HashMap<String, Properties>>();
    
    try {

      // save alias and store directory entries
      if (storeList.size() == 0) {
        zipFileWriter.addEntry(NoSQLConstants.NOSQL_FOLDER_NAME + "/");
      }
      else {
        for (NoSQLStoreConfig store : storeList) {
          
          String name = store.getStoreAlias();
          
          Properties props = null;
          
          // The store path must be set, because new File throws NullPointerException on null.
          File storeDirFile = new File(store.getStorePath());
        
          // remove secure files that are not required
          removeSecureFiles(storeDirFile, store);
          
          Properties snsProps = null;
          HashMap<String, Properties> snsStoresPropertyMap = null;
          
          // In UPDATE mode the map returned for this alias is used directly, so
          // ListenerImportAdmin must hold saved properties for the alias, including a
          // client.security entry when the store is secure.
          if (store.getStoreMode() == NoSQLConstants.StoreMode.ADD) {
            // new store so just add
            props = getNoSQLStoreProperties(store);
          }
          else {
            // get the properties of the previously imported store
            snsStoresPropertyMap = ListenerImportAdmin.getInstance().getNoSQLStoresProperties(name);
            
            snsProps = snsStoresPropertyMap.get(NoSQLConstants.NOSQL_PROPERTY_FILE);
            
            props = getNoSQLStoreProperties(snsProps, store);
          }

          // now export
          // save nosql.properties
          String entryName = getEntryName(name, NoSQLConstants.NOSQL_PROPERTY_FILE);
          // The entry name is nosql/<alias>/nosql.properties; for example, alias sales gives
          // nosql/sales/nosql.properties.
          zipFileWriter.addEntry(entryName);
          zipFileWriter.write(props, null);

          // save secure property (client.security) file if required
          Properties securityFileProperties = null;
  
          if (store.isSecureStore()) {
       
            if (store.getStoreMode() == NoSQLConstants.StoreMode.ADD) {
              // new store so just add
              securityFileProperties = getSecurityFileProperites(store);
            }
            else {
              // check for previously imported store with secure files and merge properties
              Properties secSnsProps = snsStoresPropertyMap.get(NoSQLConstants.CLIENT_SECURITY_FILE);
              securityFileProperties = getSecurityFileWithOrigProperites(secSnsProps, store); 
            }
          
            // Path-valued keys are normalised to forward slashes before writing; for example, a
            // value dir\sub becomes dir/sub.
            cleanupFileNames(securityFileProperties);
            
            entryName = getEntryName(name, NoSQLConstants.CLIENT_SECURITY_FILE);         
            zipFileWriter.addEntry(entryName);
            zipFileWriter.write(securityFileProperties, null);
     
            // save additional secure store files
            String folderName = NoSQLConstants.NOSQL_FOLDER_NAME + "/" + store.getStoreAlias() + "/";
            // Copies the rest of the store directory recursively under nosql/<alias>/. Any
            // nosql.properties and client.security files there are skipped, because the generated
            // versions were just written.
            addFileToZip(zipFileWriter, folderName, storeDirFile);
          }
          
          // add property map to the store map
          if (props != null) {
            // The map stored per alias mirrors the entries written: nosql.properties always, and
            // client.security only for secure stores.
            HashMap<String, Properties> spm = new HashMap<String, Properties>();
            spm.put(NoSQLConstants.NOSQL_PROPERTY_FILE, props);
            
            if (securityFileProperties != null) {
              spm.put(NoSQLConstants.CLIENT_SECURITY_FILE, securityFileProperties);
            }
            
            _storeMap.put(name, spm);
          }
        }
      }
    }
    catch (Exception ex) {
      // Prints the stack trace and rethrows, so the caller gets the original exception. _storeMap
      // keeps the stores added before the failure.
      ex.printStackTrace();
      throw ex;
    }

    return true;
  }
  
  /**
   * Deletes files in the store directory that the current settings make obsolete. For a secure
   * store it deletes only the wallet folder, and only when no wallet directory is set. For a
   * non-secure store it deletes client.security, client.trust and the wallet folder. It runs
   * before the directory is zipped, so the deleted files are not exported.
   */
  private void removeSecureFiles(File storeDirFile, NoSQLStoreConfig store) throws IOException
  {
    if (store.isSecureStore()) {
      if (!hasValue(store.getWalletDirectory())) {
        File wfile = new File(storeDirFile, NoSQLConstants.WALLET_FOLDER_NAME);
        if (wfile.exists()) {
          ListenerUtils.delete(wfile);
        }
      }
    }
    else {
      // delete old files if they exist
      File pfile = new File(storeDirFile, NoSQLConstants.CLIENT_SECURITY_FILE);
      if (pfile.exists()) {
        ListenerUtils.delete(pfile);
      }
      pfile = new File(storeDirFile, NoSQLConstants.CLIENT_TRUST_FILE);
      if (pfile.exists()) {
        ListenerUtils.delete(pfile);
      }   
      
      File wfile = new File(storeDirFile, NoSQLConstants.WALLET_FOLDER_NAME);
      if (wfile.exists()) {
        ListenerUtils.delete(wfile);
      }
    }
  }
  
  /**
   * Builds client.security for an UPDATE-mode store. If the store was secure before, it starts
   * from the new username and fills every other key from the saved properties; otherwise it builds
   * the properties fresh from the store directory. It returns null for a non-secure store, but its
   * only caller invokes it for secure stores only.
   */
  private Properties getSecurityFileWithOrigProperites(Properties orig, NoSQLStoreConfig store) throws IOException
  {
    Properties props = null; 
    
    if (store.isSecureStore()) {
      if (store.isOrigSecureStore()) {
        props = new Properties();
        
        // The username is set first so the copy loop below keeps the new value rather than the
        // saved one; for example, saved username admin and new username app gives app.
        props.setProperty(NoSQLConstants.NOSQL_USER_NAME,     store.getUsername());
        
        // add any other saved props that are not already set
        for (String key : orig.stringPropertyNames()) {
          if (!props.containsKey(key)) {
            props.put(key, orig.get(key));
          }
        }
      }
      else {
        props = getSecurityFileProperites(store);
      }
      
      // if a pwdfile is configured, remove "oracle.dbtools.kv.store.security.properties"
      if (props.containsKey(NoSQLConstants.NOSQL_PWDFILE_NAME)) {
        props.remove(NoSQLConstants.NOSQL_SECURITY_PROPERTIES);
      }
    }
    
    return props; 
  }
  
  /**
   * Loads the existing client.security when the store path is a directory, throwing IOException if
   * that file is missing; otherwise it starts from empty properties. It then overwrites the trust
   * store and username, sets exactly one of wallet directory or password while removing the other,
   * and drops any pwdfile key.
   */
  private Properties getSecurityFileProperites(NoSQLStoreConfig store) throws IOException
  {
    Properties props = new Properties();
    
    File storeDirFile = new File(store.getStorePath());
    if (storeDirFile.isDirectory()) {
      File pfile = new File(storeDirFile, NoSQLConstants.CLIENT_SECURITY_FILE);
      if (!pfile.isFile()) {
        throw new IOException("Cannot get property file: " + pfile.getPath());
      }
      
      // get existing props
      props = NoSQLUtils.getProperties(pfile);
    }
    
    // set required props
    props.setProperty(NoSQLConstants.NOSQL_TRUST_STORE,   store.getClientTrustFile());
    // Properties rejects null values, so the trust file, the username and, when there is no
    // wallet, the password must be set, or these calls throw NullPointerException.
    props.setProperty(NoSQLConstants.NOSQL_USER_NAME,     store.getUsername());
    
    // client.security properties required to connect to store (using wallet or password properties)
    if (hasValue(store.getWalletDirectory())) {
      props.setProperty(NoSQLConstants.NOSQL_WALLET_NAME, store.getWalletDirectory());
      // remove duplicate property
      if (props.containsKey(NoSQLConstants.NOSQL_AUTH_PASSWORD)) {
        props.remove(NoSQLConstants.NOSQL_AUTH_PASSWORD);
      }
    }
    else {
      props.setProperty(NoSQLConstants.NOSQL_AUTH_PASSWORD, store.getPassword());
      // remove duplicate property
      if (props.containsKey(NoSQLConstants.NOSQL_WALLET_NAME)) {
        props.remove(NoSQLConstants.NOSQL_WALLET_NAME);
      }
    }
    
    // remove pwdfile prop (oracle.kv.auth.pwdfile.file)
    if (props.containsKey(NoSQLConstants.NOSQL_PWDFILE_NAME)) {
      props.remove(NoSQLConstants.NOSQL_PWDFILE_NAME);
    }
 
    return props; 
  }
  
  private Properties getNoSQLStoreProperties(Properties orig, NoSQLStoreConfig store)
  {
    Properties props = getNoSQLStoreProperties(store);
    
    // remove the security property for non-secure stores
    if (!store.isSecureStore() && props.containsKey(NoSQLConstants.NOSQL_SECURITY_PROPERTIES)) {
      props.remove(NoSQLConstants.NOSQL_SECURITY_PROPERTIES);
    }
    
    return props; 
  }
  
  /**
   * Joins the host:port and role lists with ListenerUIUtils.getCommaDelimited. The role key is
   * omitted for a null or empty list, and the security key points at client.security only for
   * secure stores. The page limit is written only when max items is positive; for example, 25
   * gives a page-limit value of 25.
   */
  private Properties getNoSQLStoreProperties(NoSQLStoreConfig store)
  {
    Properties props = new Properties();
    props.setProperty(NoSQLConstants.NOSQL_STORE_NAME, store.getStoreName());
    props.setProperty(NoSQLConstants.NOSQL_STORE_HOST_PORT_LIST, ListenerUIUtils.getCommaDelimited(store.getHostPortList()));
    if (store.getRolesList() != null && !store.getRolesList().isEmpty()) {
      props.setProperty(NoSQLConstants.NOSQL_STORE_ROLE_LIST, ListenerUIUtils.getCommaDelimited(store.getRolesList()));
    }
    if (store.isSecureStore()) {
      props.setProperty(NoSQLConstants.NOSQL_SECURITY_PROPERTIES, NoSQLConstants.CLIENT_SECURITY_FILE);
    }
    if (store.getMaxItems() > 0) {
      props.setProperty(NoSQLConstants.NOSQL_PAGE_LIMIT, String.valueOf(store.getMaxItems()));
    }
    
    return props; 
  }
  
  /**
   * Walks the directory recursively. fileName is the zip path prefix ending in /, and each
   * subfolder extends it; for example, folder wallet under nosql/sales/ becomes
   * nosql/sales/wallet/. listFiles returns null when the path is not a readable directory, so file
   * must be an existing directory.
   */
  private void addFileToZip(ListenerZipFileWriter zipFileWriter, String fileName, File file) throws IOException
  {
    File[] children = file.listFiles();
    
    for (int i = 0; i < children.length; ++i) {
      if (children[i].isDirectory()) {
        // add folder contents
        StringBuilder sb = new StringBuilder();
        sb.append(fileName).append(children[i].getName()).append("/");
        addFileToZip(zipFileWriter, sb.toString(), children[i]);
      }
      else {
        // exclude nosql property files, the client.security file is saved separately
        if (!children[i].getName().equals(NoSQLConstants.NOSQL_PROPERTY_FILE) &&
            !children[i].getName().equals(NoSQLConstants.CLIENT_SECURITY_FILE)) {
          StringBuilder sb = new StringBuilder();
          sb.append(fileName).append(children[i].getName());
          zipFileWriter.addFile(sb.toString(), children[i]);
        }
      }
    }
  }

  private String getEntryName(String storeAlias, String fileName)
  {
    // nosql/<alias>/<fileName>
    return NoSQLConstants.NOSQL_FOLDER_NAME + "/" + storeAlias + "/" + fileName;
  }
  
  /**
   * Only the keys in NOSQL_FILES are touched, and blank values are left unchanged.
   */
  private void cleanupFileNames(Properties props)
  {
    for (String name : NoSQLConstants.NOSQL_FILES) {
      if (props.containsKey(name)) {
        String prop = (String)props.get(name);
        if (hasValue(prop)) {
          props.put(name, prop.replace('\\', '/'));
        }
      }
    }
  }
  
  /**
   * Returns true only for a non-null string containing a non-whitespace character, so null, empty
   * and all-blank strings count as unset.
   */
  private boolean hasValue(String s)
  {
    return (s != null && s.trim().length() > 0);
  }
}
