/*
 * Finds the folder that holds tnsnames files and parses those files into a sorted, cached list of
 * TCPTNSEntry objects. getTNSEntries asks getTNSFileContent for the folder. That method probes
 * candidate locations in a fixed order through checkForTns and records each one in
 * s_lookupLocations. It returns the folder when isDirty sees a changed file, or throws
 * NotDirtyException so the cached list is reused. The private getTNSEntries(File) parser reads
 * each file, follows IFILE includes, and then records file timestamps through updateTimeStamps so
 * the next call can tell whether anything changed. The lookup map and the cache are shared static
 * state, guarded by LOCK in getTNSEntries and getTNSLookupLocations.
 */
package oracle.dbtools.raptor.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.common.utils.UtilResources;
import oracle.dbtools.logging.Timer;

public class TNSHelper 
{
  public static final String  ENV_OH   = "ORACLE_HOME";
  public static final String  ENV_TA   = "TNS_ADMIN";    
  public static final String  ENV_LA   = "LDAP_ADMIN";    
  /**
   * Last-modified times keyed by file path, as seen when the files were last parsed; a file
   * missing here, or recorded with a different time, makes isDirty report a change.
   */
  private static HashMap<String,Long> lastModified = new HashMap<String,Long>();
  /**
   * Guards s_lookupLocations and s_entries in getTNSEntries and getTNSLookupLocations.
   */
  private static Object LOCK = new Object();
  public static final String    FILE_TNS = System.getProperty("file.separator")+"network"+System.getProperty("file.separator")+"admin"+System.getProperty("file.separator")+"tnsnames.ora";
  /**
   * Cached entries from the last parse; getTNSFileContent replaces it with an empty list when it
   * finds a change, and getTNSEntries then refills it.
   */
  private static ArrayList<TCPTNSEntry> s_entries = null;
  private static Logger logger = Logger.getLogger("oracle.dbtools.raptor.utils");  
  // Windows registry root handle for HKEY_LOCAL_MACHINE
  private static final int HKEY_LOCAL_MACHINE = 0x80000002;
// Clears the recorded timestamps so the tnsnames files are read again.
public static void     forceDirty()
{
  TNSHelper.lastModified = new HashMap<String,Long>();
}

/**
 * Thrown by getTNSFileContent when none of the folder's tnsnames files changed since the last
 * parse, which tells getTNSEntries to keep its cached list.
 */
private static class NotDirtyException extends Exception {}

// Filter for ".tnsnames" and tnsnames.* files
private static FilenameFilter filter = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      // Matching ignores case, so TNSNAMES.ORA and tnsnames.ora.bak both count, and every match is
      // parsed.
      if (name.equalsIgnoreCase(".tnsnames")) {
        return true;
      } else if (name.toLowerCase().startsWith("tnsnames.")) {
        return true;
      }
      return false;
    }
};

// The folders looked in for a tnsnames file, in order, by what named them: the last, "Actual", is the one used
private static final Map<String, String> s_lookupLocations = new LinkedHashMap<String, String>();

public static Map<String, String> getTNSLookupLocations() {
  synchronized (LOCK) {
    // An empty map means no lookup has run yet, so a full lookup is run just to fill it; its
    // NotDirtyException or I/O failure is ignored because only the recorded folders are wanted,
    // though the run affects the cached entries as any lookup does.
    if (s_lookupLocations.isEmpty()) {
      try {
        getTNSFileContent(false);
      } catch (Exception e) {
        // the folders looked in are recorded all the same
      }
    }
    // A copy is returned so callers cannot change the shared map.
    return new LinkedHashMap<String, String>(s_lookupLocations);
  }
}

// What names the folder: the user's home, TNS_ADMIN, ORACLE_HOME, jdbc.driver.home, else itself
private static String lookupName(String dir) {
  if (dir.equals(System.getProperty("user.home"))) return "USER Home dir";
  if (dir.equals(System.getenv(ENV_TA))) return ENV_TA;
  // ORACLE_HOME and jdbc.driver.home match by prefix because their candidates are the
  // network/admin folders under them; folders that get the same name overwrite each other's value
  // in the map but keep the first one's position.
  if (System.getenv(ENV_OH) != null && dir.startsWith(System.getenv(ENV_OH))) return ENV_OH;
  if (System.getProperty("jdbc.driver.home") != null && dir.startsWith(System.getProperty("jdbc.driver.home"))) return "jdbc.driver.home";
  return dir;
}

// Whether the directory exists and contains tnsnames files
private static boolean checkForTns(String x) {
    // Each probed folder is recorded before it is checked, whether or not it holds tnsnames files,
    // which is how getTNSLookupLocations can show the whole search.
    s_lookupLocations.put(lookupName(x), x);
    logger.info(UtilResources.getString("TNSHelper.12")+x);
    
    boolean b = false;
    File f = new File(x);
    if( f.exists()) { 
       // listFiles returns null when the path is not a readable folder, which counts as having no
       // files.
       File[] ff = f.listFiles(filter);
       if (ff != null && ff.length > 0) {
        b = true;
      }
    }
    return b;
}

private final static String  NETWORK_ADMIN_PATH = File.separator+"network"+File.separator+"admin"; 
/**
 * Probes folders in order and stops at the first that holds a matching file: the provider hook,
 * the user's home, /etc on non-Windows systems, TNS_ADMIN, jdbc.driver.home/network/admin,
 * ORACLE_HOME/network/admin, and finally on Windows the registry. Returns null when nothing is
 * found, returns the folder when isDirty sees a change, and otherwise throws NotDirtyException.
 */
private static File getTNSFileContent(boolean bTNS) throws IOException, NotDirtyException
{
  logger.finest("getTNSFileContent - START");
  String oracleHome   = System.getenv().get(ENV_OH);
  String tnsAdmin     = System.getenv().get(ENV_TA); 
  String jdbcDriverHome   = System.getProperty("jdbc.driver.home");
  String userHome = System.getProperty("user.home");
  
  String tnsDir = null;
  // Cleared on each run so the map shows only this search's folders, in probe order.
  s_lookupLocations.clear();
  final ProvideTnsnamesDir provideTnsnamesDir = getProvideTnsnamesDir();
  if (provideTnsnamesDir != null) {
      final File tnsnamesDir = provideTnsnamesDir.getTnsnamesDir();
      if (tnsnamesDir != null) {
          try {
              final String absolutePath = tnsnamesDir.getAbsolutePath();
              if (checkForTns(absolutePath)) {
                  tnsDir = absolutePath;
              }
          } catch (Throwable ignore) {
              tnsDir = null;
          }
      }
  }
  
  //check user HOME first
  if (tnsDir == null && checkForTns(userHome)){
        tnsDir = userHome;
  }
  
  boolean isWin = PlatformUtils.isWindows();
  
  if (!isWin && tnsDir == null && checkForTns("/etc")) {
      tnsDir = "/etc";
  }
  
  // 1. check TNS_ADMIN
  if ((tnsAdmin != null) && (tnsDir == null) && (checkForTns(tnsAdmin))) {
    tnsDir = tnsAdmin;
  }
  
  String win32_tns_admin = NETWORK_ADMIN_PATH;
  
  // 2. use JDBC if set
  if ((jdbcDriverHome != null) && (tnsDir == null) && (checkForTns(jdbcDriverHome+win32_tns_admin))) {
    tnsDir = jdbcDriverHome+win32_tns_admin;
  }
  // 3. try ORACLE_HOME
  if ((oracleHome != null) && (tnsDir == null) && (checkForTns(oracleHome+win32_tns_admin))) {
    tnsDir = oracleHome+win32_tns_admin;
  }

  // 4. default (if windows)
  if (tnsDir == null && isWin) {
     String lookin = null;
     String nt_oracle_home = null;
     String nt_tns_admin = null;
     
     logger.info(UtilResources.getString("TNSHelper.20"));
  
     String hklm = "SOFTWARE\\ORACLE";
     try {
       List<String> oracle_homes = WindowsUtility.readStringSubKeys(HKEY_LOCAL_MACHINE,hklm);
       String id = null;
       // The first subkey of SOFTWARE\ORACLE that has an ORACLE_HOME_KEY value wins; its TNS_ADMIN
       // value is read from the same subkey, and ORACLE_HOME is then read from the key that
       // ORACLE_HOME_KEY names.
       for (String oracle_home:oracle_homes) {
         lookin = hklm + "\\" + oracle_home;
         id = WindowsUtility.readString(HKEY_LOCAL_MACHINE,lookin,"ORACLE_HOME_KEY");
         if (id!=null) {
           logger.info(UtilResources.getString("TNSHelper.24")+id);
           nt_tns_admin = WindowsUtility.readString(HKEY_LOCAL_MACHINE,lookin,"TNS_ADMIN");
           logger.info(UtilResources.getString("TNSHelper.26")+nt_tns_admin);
           break;
         }
       }
       if (id!=null) {
         nt_oracle_home = WindowsUtility.readString(HKEY_LOCAL_MACHINE,id,"ORACLE_HOME");
         logger.info(UtilResources.getString("TNSHelper.29")+nt_oracle_home);
       }
     } catch(Exception e) {
       logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
     }
     // A registry TNS_ADMIN value takes precedence; the home's network/admin folder is used only
     // when no TNS_ADMIN value was found.
     if ((nt_oracle_home != null) && (nt_tns_admin == null)) {
       tnsDir = nt_oracle_home+win32_tns_admin;
     }
     if ((tnsDir == null) && (nt_tns_admin != null)) {
       tnsDir = nt_tns_admin; 
     }
  }
  
  if (tnsDir != null) s_lookupLocations.put("Actual", tnsDir); // the one used, last (the start page reads it by this key)
  if (tnsDir == null) {
    return null;
  } else if( isDirty(tnsDir)) {
    s_entries = new ArrayList<TCPTNSEntry>();
    logger.finest("getTNSFileContent - END");
    return new File(tnsDir);
  } else {
    throw new NotDirtyException();
  }
}

/**
 * Returns ORACLE_HOME from the environment, else on Windows from the registry, else null. Unlike
 * the lookup in getTNSFileContent, every subkey is visited, and the last one with an
 * ORACLE_HOME_KEY value names the key that ORACLE_HOME is read from.
 */
public static String getOracleHome() {
  String oracleHome   = System.getenv().get(ENV_OH);
  if (oracleHome == null) {
     if (PlatformUtils.isWindows()) {
       String lookin = null;
       
       String hklm = "SOFTWARE\\ORACLE";
       try {
           List<String> oracle_homes = WindowsUtility.readStringSubKeys(HKEY_LOCAL_MACHINE,hklm);
           String id = null;
           if (oracle_homes != null && !oracle_homes.isEmpty()) {
             for (String oracle_home:oracle_homes) {
               lookin = hklm + "\\" + oracle_home;
               String key = WindowsUtility.readString(HKEY_LOCAL_MACHINE,lookin,"ORACLE_HOME_KEY");
               if (key != null) id = key;
               logger.info(UtilResources.getString("TNSHelper.24")+key);
             }
             if (id!=null) {
               oracleHome = WindowsUtility.readString(HKEY_LOCAL_MACHINE,id,"ORACLE_HOME");
               logger.info(UtilResources.getString("TNSHelper.29")+oracleHome);
             }
           }
         } catch(Exception e1) {
           e1.printStackTrace();
         }
       }
   }
  return oracleHome;
}

/**
 * True when any matching file in the folder has no recorded time or a different one; only files
 * present now are compared, so a file that was only removed leaves the result false.
 */
public static boolean isDirty(String x)
{
  boolean bDirty = false;
  File f = new File(x);   
  for( File ff : f.listFiles(filter))  
  {
  	if (TNSHelper.lastModified.get(ff.toString()) == null || TNSHelper.lastModified.get(ff.toString()).longValue() !=(Long)ff.lastModified()) {
      bDirty = true;
    }
  }
  return bDirty;    
}

/**
 * Records the current time of every matching file in the folder; it is called after parsing so
 * that isDirty compares against what was read.
 */
public static void updateTimeStamps(String x)
{
  File f = new File(x);
  for( File ff : f.listFiles(filter))  
  {
    TNSHelper.lastModified.put(ff.toString(),new Long(ff.lastModified()));
  }    
}

/**
 * Looks up a name ignoring case through getTNSEntries, so the files may be reparsed first; returns
 * the first match in sorted order, or null.
 */
public static TCPTNSEntry getEntry(String x)
{
  for( TCPTNSEntry tns : TNSHelper.getTNSEntries())  
  {
  	if (tns.getName().equalsIgnoreCase(x)) 
      return tns;
  }    
  return null;
}


/** The entries of one tnsnames file (or of the tnsnames files of a folder). */
public static ArrayList<TCPTNSEntry> parseTnsFile(File f) throws IOException {
  return getTNSEntries(f);
}

/**
 * Parses a folder file by file through recursion, and parses a file line by line, gathering text
 * until a complete NAME = descriptor has been read. Returns an empty list when f is null or does
 * not exist.
 */
private static ArrayList<TCPTNSEntry> getTNSEntries(File f) throws IOException {
		logger.finest("getTNSItems - START");
    ArrayList<TCPTNSEntry> tnsEntries = new ArrayList<TCPTNSEntry>();
    
    if( f != null && f.exists() && f.isDirectory())
    {
      File[] ff = f.listFiles(filter);
      for( File fff : ff) 
      {
        tnsEntries.addAll(getTNSEntries(fff));
      }
      // Timestamps are recorded only after all of the folder's files have been parsed.
      updateTimeStamps(f.toString());
    }
    else if( f != null && f.exists())
    {
      
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
      try {
      
      logger.finest("getTNSItems - OPEN: "+f.getPath());
      
      String tmp = null;
      StringBuilder sb = new StringBuilder();
      int braket = 0;
      // read the whole tnsnames file and construct a 
      // list of the entries listed
      while ((tmp = br.readLine()) != null) {
      	// Text from a '#' onwards is dropped, and a line that starts with '#' is skipped entirely.
      	if (tmp.indexOf("#") > 0) {
      		tmp = tmp.substring(0,tmp.indexOf("#"));
      	}
        if (tmp.indexOf('#') == 0)
          continue;
        // braket holds the running parenthesis depth across all lines of the entry being gathered.
        for (int r=0; r<tmp.length(); r++) {
		      if (tmp.charAt(r) == '(') 
		        braket++;
		      else if (tmp.charAt(r) == ')') 
		        braket--;
		    }
        sb.append(tmp);
        // An entry is complete when the depth of all gathered text equals the depth of the part
        // before the first '=', meaning the descriptor's parentheses are balanced. For example,
        // "ORCL = (DESCRIPTION =" gives 1 against 0, so more lines are read, and the line with the
        // last ')' brings the total back to 0, so the entry is taken.
        if (sb.indexOf("=") > 0) {
        	String seg = sb.substring(0,sb.indexOf("=")).trim();
          int braket2 = 0;
			    for (int r=0; r<seg.length(); r++) {
			      if (seg.charAt(r) == '(') 
			        braket2++;
			      else if (seg.charAt(r) == ')') 
			        braket2--;
			    }
          // has to be equal
	        if (braket != braket2)
	          continue;        	
        	try {
	        	String name = sb.substring(0,sb.indexOf("=")).trim();
			      String desc = sb.substring(sb.indexOf("=")+1).trim();
			      // An IFILE entry names another file, looked for first relative to this file's
			      // folder and then as given; its entries are added and the gathered text is
			      // dropped.
			      if (name.trim().toLowerCase().equals("ifile")) {
			      	try {
			      		String parent = f.getParent() + File.separator;
			      		// support IFILE=tnsnames_ccat.ora
			      		File parentdir_some_place = new File(parent+desc);
			      		if (!parentdir_some_place.exists()) {
			      			parentdir_some_place = new File(desc);			      			
			      		}
		      			if (parentdir_some_place.exists())
		      				tnsEntries.addAll(getTNSEntries(parentdir_some_place));
		      			else 
			      		  logger.severe(UtilResources.getString("TNSHelper.38")+desc);
			      	} 
			      	catch(Exception e) { logger.log(Level.WARNING, desc, e); }
			      	sb.setLength(0);
			      	continue;
			      }
	
		        // With an empty value, as in a line holding only "X =", the text is kept and the
		        // following lines are appended to it.
		        if (name.length()>0 && desc.trim().length()>0) {
		          TCPTNSEntry tcp = null;
		          // A value equal to the name of an earlier entry, ignoring case, makes this name
		          // an alias that shares that entry's descriptor; the last such match wins.
		          for (TCPTNSEntry te : tnsEntries) {
		            if (te.getName().equalsIgnoreCase(desc)) {
		              tcp = te;
		            }
		          }
		          if (tcp != null) {
		            tcp = new TCPTNSEntry(name,tcp.getDescriptor());
		          } else {
	              tcp = new TCPTNSEntry(name,desc);
		          }
		          tnsEntries.add(tcp);
		          sb.setLength(0);
              logger.fine(UtilResources.getString("TNSHelper.39")+name);
              // The depth restarts at zero for the next entry.
              braket = 0;
		        }
        	}
          catch(Exception e) {}
          
        }
      }
      logger.finest("getTNSItems - CLOSE: "+f.getPath());
      } finally {
        br.close();
      }
      // After a single file is parsed, the times of all matching files in its folder are recorded.
      updateTimeStamps(f.getParent());
      logger.finest("getTNSItems - END");
    }       
    return tnsEntries;
}

/**
 * Returns the sorted entries and parses again only when getTNSFileContent reports a change. When
 * nothing changed, no folder was found, or an error occurs, the cached s_entries list itself is
 * sorted and returned.
 */
public static ArrayList<TCPTNSEntry> getTNSEntries()
{
	synchronized(LOCK ) {
	  logger.finest("getTNSEntries - START");
		Timer t = new Timer();
	  t.start();
    if (s_entries == null) {
      s_entries = new ArrayList<TCPTNSEntry>();
    }
    ArrayList<TCPTNSEntry> tnsEntries = s_entries;
    try {
      File f = getTNSFileContent(false);
      if (f!=null) {
        logger.info(UtilResources.getString("TNSHelper.43")+f.toString());
        tnsEntries = getTNSEntries(f);
      }
    }
    catch(Exception e) {}
    
    // Entries are ordered by their toString text using the default locale's Collator.
    Collections.sort(tnsEntries, new Comparator<Object>() {
      public int compare(Object o1, Object o2)
      {
          TCPTNSEntry tcp1 = (TCPTNSEntry)o1;
          TCPTNSEntry tcp2 = (TCPTNSEntry)o2;

          Collator collator = Collator.getInstance();
          return collator.compare(tcp1.toString(), tcp2.toString());
      }
    });    
    logger.finest("Finished Parsing TNS in"+t.durationInSecs());
    logger.finest("getTNSEntries - END");
    // After a fresh parse, s_entries is the empty list set by getTNSFileContent, so it receives a
    // copy of the new entries while the new list is returned.
    if (s_entries != tnsEntries) {
    	s_entries.addAll(tnsEntries);
    } 
    return tnsEntries;
	}
}

  public static ProvideTnsnamesDir getProvideTnsnamesDir() {
      return getProvideTnsnamesDir;
  }

  public static void setProvideTnsnamesDir(final ProvideTnsnamesDir provideTnsnamesDir) {
      getProvideTnsnamesDir = provideTnsnamesDir;
  }

  /**
   * Optional hook that supplies a folder probed before all others; when null, that step is
   * skipped.
   */
  private static ProvideTnsnamesDir getProvideTnsnamesDir = null;
  
  /**
   * Logs the environment variables and every entry found, then exits the JVM.
   */
  public static void main(String[] args) throws Exception
  {
    logger.info("OH="+System.getenv("ORACLE_HOME"));
    logger.info("TA="+System.getenv("TNS_ADMIN"));
    
    for(TCPTNSEntry entry : TNSHelper.getTNSEntries()) {
      logger.info(entry.toString());
    }
    System.exit(0);
  }     
}
