package oracle.dbtools.rest.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads/Parses Rest Services configuration zip files.
 */
public class RestZipFileReader {
  private ZipFile _zipFile;
  private ZipEntry _modulesZipEntry;
  private ZipEntry _privilegesZipEntry;
  private List<String> _entries = new ArrayList<String>();
  private int _totalZipEntries = 0;

  /**
   * Opens the zip and parses it into entries.
   * @param fileName
   * @throws IOException
   */
  public void setEntriesFromZip(String fileName) throws IOException {
    // Any ZipFile already held is replaced without being closed; call closeZip first when reusing
    // this reader.
    _zipFile = new ZipFile(fileName);
    // The count restarts on each call, but _entries is never cleared, so calling this twice makes
    // the list keep names from the earlier zip while the count covers only the new one.
    _totalZipEntries = 0;
    Enumeration<?> enumeration = _zipFile.entries();
    while (enumeration.hasMoreElements()) {
      ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
      if (zipEntry != null)
        assignEntry(zipEntry);
    }
  }
  
  /**
   * Records the zipEntry if it is 'modules.xml' or 'privileges.json'
   * and adds its name to the list of known entries.
   * @param zipEntry
   */
  private void assignEntry(ZipEntry zipEntry) {
    // Only root-level names match, compared ignoring case; an entry such as "dir/modules.xml" is
    // skipped and not counted.
    if (zipEntry.getName().equalsIgnoreCase("modules.xml")) {
      // If the zip holds two names differing only in case, the later entry wins here but both are
      // listed and counted.
      setModulesZipEntry(zipEntry);
      _entries.add(zipEntry.getName());
      _totalZipEntries++;
    }
    else if (zipEntry.getName().equalsIgnoreCase("privileges.json")) {
      setPrivilegesZipEntry(zipEntry);
      _entries.add(zipEntry.getName());
      _totalZipEntries++;
    }
  }  
  
  /**
   * Store the 'modules.xml'
   * @param zipEntry
   */
  private void setModulesZipEntry(ZipEntry zipEntry) {
    _modulesZipEntry = zipEntry;
  }
  
  /**
   * Getter for modules xml
   * @return ZipEntry
   */  
  public ZipEntry getModulesZipEntry() {
    return _modulesZipEntry;
  }
  
  /**
   * Store the 'privileges.json'
   * @param zipEntry
   */
  private void setPrivilegesZipEntry(ZipEntry zipEntry) {
    _privilegesZipEntry = zipEntry;
  }  
  
  /**
   * Getter for privileges json
   * @return ZipEntry
   */  
  public ZipEntry getPrivilegesZipEntry() {
    return _privilegesZipEntry;
  }  

  /**
   * Returns an 'InputStream' for the 'ZipEntry'
   * @param zipEntry
   * @return InputStream
   * @throws IOException
   */
  public InputStream getInputStream(ZipEntry zipEntry) throws IOException {
    // Before setEntriesFromZip succeeds this returns null rather than throwing, so callers must
    // check the result.
    if (_zipFile != null)
      return _zipFile.getInputStream(zipEntry);
    
    return null;
  }
  
  /**
   * Be sure to close the zip
   * @throws IOException
   */
  public void closeZip() throws IOException {
    if (_zipFile != null) {
      _zipFile.close();
    }
  }
  
  /**
   * Returns the name of the zip
   * @return String
   * @throws IOException
   */
  public String getName() throws IOException {
    // An empty string, not null, signals that no zip has been opened.
    String name = "";
    if (_zipFile != null)
      name = _zipFile.getName();
    
    return name;
  }
  
  /**
   * Return the total number of zip entries
   * @return int
   */
  public int getTotalZipEntries() {
    return _totalZipEntries;
  }

}
