package oracle.dbtools.listener.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The class is responsible for opening an existing zip file. It maintains a list of entries
 * for the files contained by the zip. The files can be requested to be extracted out of
 * the zip file. The closeFile() method will close the zip file.
 * NOTE: The class doesn't create a zip file, just uses one.
 */
public class ListenerZipFileReader
{
  
  /** Directory name containing database's settings files */
  private static final String CONF_DIR = "conf/";
    
  /** Zip file obj */
  private ZipFile _zipFile;
  
  /** Zip entry (defaults.xml) */
  private ZipEntry _globalSettingsZipEntry;
  
  /** Zip entry (url-mapping.xml) */
  private ZipEntry _urlMappingsZipEntry;
  
  /** Zip entry (listener_report.xml) */
  private ZipEntry _reportsZipEntry;
  
  /** Zip entrys list for database settings files */
  private HashMap<String,ZipEntry> _dbSettingsZipEntryList = new HashMap<String,ZipEntry>();
  
  /** Zip entrys list for REST user setting files */
  private HashMap<String,ZipEntry> _restUsersZipEntryList = new HashMap<String,ZipEntry>();
  
  /** Configured database names from settings file name */
  private LinkedHashSet<String> _dbSettingNames = new LinkedHashSet<String>();
  
  /** List of zip entries */
  private ArrayList<String> _entries = new ArrayList<String>();
  
  /** Total number of zip entries */
  private int _totalZipEntries = 0;
  
  
  /**
   * Will go through the zip file and assign the entries to the appropriate zip entry obj.
   * @param fileName - Zip file name.
   * @throws IOException 
   */
  public void setEntriesFromZip(String fileName) throws IOException 
  {
    // Opens the archive and keeps it open until closeFile(); entries found by this call are only
    // readable through getInputStream while it stays open.
    closeFile();
    _zipFile = new ZipFile(fileName);
    // The counter, entry lists and names are reset, so each call reflects only this archive.
    _totalZipEntries = 0;
    _dbSettingsZipEntryList = new HashMap<String,ZipEntry>();
    _restUsersZipEntryList = new HashMap<String,ZipEntry>();
    _dbSettingNames = new LinkedHashSet<String>();
    _entries = new ArrayList<String>();
    
    for (Enumeration entries = _zipFile.entries(); entries.hasMoreElements();) 
    {
      ZipEntry entry = (ZipEntry) entries.nextElement();
      if(entry != null) 
      {
        assignEntry(entry);
      }
    }    
  }
  
  
  /** 
   * Depending on the name of the entry, it will assign it to the appropriate ZipEntry object.
   * @param entry - Zip entry obj.
   */
  private void assignEntry(ZipEntry entry)
  {
    // Assign global setting zip entry
    String entryName = entry.getName();
    // Matches only at the archive root: "defaults.xml" nested in a folder falls through and is not
    // recorded, while "listener_report.xml" below matches by suffix anywhere.
    if(entryName.equals("defaults.xml")) {
      setGlobalSettingsZipEntry(entry);
      _entries.add(entryName);
      _totalZipEntries++;
    } else if(entryName.equals("url-mapping.xml")) {
      setURLMappingsZipEntry(entry);
      _entries.add(entryName);
      _totalZipEntries++;
    } else if(entryName.endsWith("listener_report.xml")) {
	      setReportsZipEntry(entry);
	      _entries.add(entryName);
	      _totalZipEntries++;
	}else if(isExistConfFolder(entryName) && !entry.isDirectory()) {
      // Assign database setting or REST user zip entry
      if(isRestUser(entryName)) {
        addRESTUserZipEntry(entry);
        _entries.add(entryName);
        _totalZipEntries++;
      } else {
        addDBSettingsZipEntry(entry);
        _entries.add(entryName);
        _totalZipEntries++;
      }
      // Runs for both kinds, so a database that has only REST user files still gets its name
      // listed.
      addDBSettingName(entryName);
    }
  }
  
  
  /**
   * Derives the database name from a settings entry name (without folder, REST user
   * suffix or extension) and adds it to the configured database names.
   * @param entryName - Zip entry name.
   */
  private void addDBSettingName(String entryName)
  {
    String name = entryName;
    if(name != null) {
      // Backslashes are normalised first so the folder prefix and separators are found the same
      // way for either path style.
      name = name.replace("\\", "/");
      if(name.contains(CONF_DIR)) {
        // Strips everything up to the first "/", e.g. "conf/sales_pu.xml" becomes "sales_pu.xml";
        // only one folder level is removed.
        name = name.substring(name.indexOf("/")+1);
      }

      int lastIndexOfSeperator = -1;      
      if(isRestUserFile(name)) {
        // For REST user files the last "_" ends the name, so "sales_db_pu.xml" gives "sales_db"
        // and keeps underscores inside the database name.
        lastIndexOfSeperator = name.lastIndexOf("_");
      } else {
        // Other files are cut at the first ".", so "sales.v2.xml" gives "sales"; a name without
        // "." is skipped.
        lastIndexOfSeperator = name.indexOf(".");
      }
      
      // A separator at index 0 gives an empty name, which is still added.
      if(lastIndexOfSeperator != -1) {
        name = name.substring(0,lastIndexOfSeperator);
        // The set already ignores duplicates; insertion order follows the archive's entry order.
        if(!_dbSettingNames.contains(name)) {
          _dbSettingNames.add(name);
        }
      }          
    }
  }
  
  
  /**
   * Verify if the file is inside the {CONF_DIR} folder.
   * @param fileName
   * @return True of conf folder exist
   */
  private boolean isExistConfFolder(String fileName)
  {
    return fileName.startsWith(CONF_DIR);
  }
  
  
  /**
   * Validate if it's a REST user file (inside {CONF_DIR} folder and with specific suffix)
   * @param fileName
   * @return True if is a REST user xml.
   */
  private boolean isRestUser(String fileName)
  {
     // Checks the folder too, so a REST-style suffix outside "conf/" is not counted as a REST user
     // file.
     return isExistConfFolder(fileName) && isRestUserFile(fileName);
  }
  
  
  /**
   * Validate that's a REST user file
   * @param fileName
   * @return True if is a REST user xml.
   */
  private boolean isRestUserFile(String fileName)
  {
     return fileName.endsWith("_pu.xml") ||
            fileName.endsWith("_rt.xml") || 
            fileName.endsWith("_al.xml");
  }
  
  
  /**
   * Will assign the param to the global setting zip entry object.
   * @param entry - Zip entry obj.
   */
  private void setGlobalSettingsZipEntry(ZipEntry entry)
  {
    _globalSettingsZipEntry = entry;
    
  }
  
  
  /**
   * Will return the global setting zip entry object.
   * @return ZipEntry - Zip entry obj.
   */
  public ZipEntry getGlobalSettingsZipEntry()
  {
    return _globalSettingsZipEntry;
  }
  
  
  /**
   * Will add the entry to the list which contains the database's settings.
   * @param entry
   */
  private void addDBSettingsZipEntry(ZipEntry entry)
  {
    // Keyed by full entry name, so an entry repeated in the archive keeps only the last one.
    _dbSettingsZipEntryList.put(entry.getName(), entry);
  }
  
  
  /**
   * Will return the list of entries which are for databases settings.
   * @return
   */
  public HashMap<String,ZipEntry> getDBSettingsZipEntryList()
  {
    return _dbSettingsZipEntryList;
  }
  
  
    /**
   * Will assign the param to the url mappings zip entry object.
   * @param entry - Zip entry obj.
   */
  private void setURLMappingsZipEntry(ZipEntry entry)
  {
    _urlMappingsZipEntry = entry;
    
  }
  
  
  /**
   * Will return the url mappings zip entry object.
   * @return ZipEntry - Zip entry obj.
   */
  public ZipEntry getURLMappingsZipEntry()
  {
    return _urlMappingsZipEntry;
  }
  
  
  /**
   * Will assign the param to the reports zip entry object.
   * @param entry - Zip entry obj.
   */
  private void setReportsZipEntry(ZipEntry entry)
  {
    _reportsZipEntry = entry;
    
  }
  
  
  /**
   * Will return the reports zip entry object.
   * @return ZipEntry - Zip entry obj.
   */
  public ZipEntry getReportsZipEntry()
  {
    return _reportsZipEntry;
  }
  
  
  /**
   * Will add the entry to the list which contains the REST users settings.
   * @param entry - ZipEntry obj
   */
  private void addRESTUserZipEntry(ZipEntry entry)
  {
    // closeFile() sets this map to null; rebuilding it here lets entries be added again after a
    // close.
    if(_restUsersZipEntryList == null)
      _restUsersZipEntryList = new HashMap<String,ZipEntry>();
    
    _restUsersZipEntryList.put(entry.getName(), entry);   
  }
  
  
  /**
   * Will return the list of entries which are for REST users settings.
   * @return HashMap<String,ZipEntry> - 
   */
  public HashMap<String,ZipEntry> getRESTUserZipEntryList()
  {
    return _restUsersZipEntryList;
  }
  
  
  /**
   * Will return REST entry.
   * @param suffix - _al / _pu / _rt
   * @return
   */
  public ZipEntry getRESTUserZipEntry(String suffix)
  {
    // HashMap iteration order is unspecified, so if several databases have a file with the same
    // suffix, which one is returned is arbitrary. Fails with NullPointerException after
    // closeFile().
    for (String fileName : _restUsersZipEntryList.keySet()) {        
        if (fileName.endsWith(suffix)) {
            return _restUsersZipEntryList.get(fileName); 
        }
    }

    return null;
  }   
  
  
  /**
   * Returns an input stream for the specified zip file entry.
   * @param entry A zip file entry.
   * @return The input stream for reading the contents of the specified zip file entry.
   * @throws IOException 
   */
  public InputStream getInputStream(ZipEntry entry) throws IOException 
  { 
    // Returns null, not an exception, when no archive has been opened.
    if(_zipFile != null) 
    {
      return _zipFile.getInputStream(entry);
    }
    
    return null;
  }
  
  
  /** 
   * Will close the zip file opened by the obj.
   * @throws IOException  
   */
  public void closeFile() throws IOException
  {
    if(_zipFile != null)
    {
      try
      {
        _zipFile.close();
      }
      catch(Exception e)
      {
          // A failure to close is logged and swallowed, so the caller's throws clause never fires
          // from here; the fields below are cleared regardless.
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      
      _globalSettingsZipEntry = null;
      _urlMappingsZipEntry = null;
      _reportsZipEntry = null;
      // The lists become null after closing, so their getters return null, while names, counts and
      // _entries keep their values.
      _dbSettingsZipEntryList = null;
      _restUsersZipEntryList = null;
    }
  }
  
  
  /**
   * Will return the name of the assigned zip file.
   * @return String 
   * @throws IOException  
   */
  public String getName() throws IOException
  {
    // An empty string stands for "no archive opened".
    String zipFileName = "";
    if(_zipFile != null)
    {
      zipFileName = _zipFile.getName();
    }
    
    return zipFileName;
  }
  
  
  /**
   * Returns total number of zip entries.
   * @return int - total entries.
   */
  public int getTotalZipEntries()
  {
    return _totalZipEntries;
  }
  
  
  /**
   * Returns list with configured database names in the settings dir.
   * @return LinkedHashSet<String>
   */
  public LinkedHashSet<String> getDBSettingNames()
  {
    return _dbSettingNames;
  }
  
}
