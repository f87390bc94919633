/*
 * Static file helpers for NoSQL store directories: renaming a store folder in place, locating a
 * store folder under a base path, and loading a properties file. Export uses getProperties to read
 * an existing client.security.
 */
package oracle.dbtools.listener.nosql;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;

public class NoSQLUtils
{

  /**
   * Renames the folder within its parent; for example, /base/nosql/a with newName b becomes
   * /base/nosql/b. Returns false if f is not an existing directory or if File.renameTo fails.
   */
  public static final boolean renameStore(File f, String newName)
  {
    boolean rname = false;
    if (f.exists() && f.isDirectory()) {
      String nname = f.getParent() + File.separator + newName;
      rname = f.renameTo(new File(nname));
    }
    
    return rname;
  }
  
  /**
   * Returns <storePath>/nosql/<storeName> without checking that the store folder exists, or null
   * when storePath is not an existing directory.
   */
  public static final File getStoreDirFile(String storePath, String storeName) 
  {
    File storeDirFile = new File(storePath);

    if (storeDirFile.exists() && storeDirFile.isDirectory()) {
      String name = NoSQLConstants.NOSQL_FOLDER_NAME + File.separator + storeName;
      return new File(storeDirFile, name);
    }

    return null;
  }
  
  /**
   * Throws IOException for a missing or non-regular file. The stream is passed to Closeables.close
   * in the finally block whether loading succeeds or fails.
   */
  public static final Properties getProperties(File propertyFile) throws IOException
  {
    Properties props = new Properties();
    InputStream is = null;
    try {
      if (!propertyFile.exists() || !propertyFile.isFile()) {
        throw new IOException("loadProperties(), Invalid file provided.");
      }
      is = Files.inputStream(propertyFile);
      props.load(is);
    }
    finally {
      Closeables.close(is);
    }
    
    return props;
  }
}
