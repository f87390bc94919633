/*
 * Finds an Oracle home directory and its JDBC driver folder. getOH reads the ORACLE_HOME
 * environment variable and, only on Windows when that is unset, falls back to the registry.
 * isOHReal adds an existence check that the oracle.sqlcl.skipOracleHome system property switches
 * off. getOHJDBCLib and the two existence checks build on isOHReal, so each call reads the
 * environment, and on Windows the registry, again.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.raptor.utils.WindowsUtility;

class JDBCHelper {

	public static final String ENV_OH = "ORACLE_HOME";
	private static final String JDBCJAR8 = "ojdbc8.jar";
	private static final String JDBCJAR11 = "ojdbc11.jar";
	private static Logger logger = Logger.getLogger("oracle.dbtools.plusplus"); 
	
	/**
	 * Unlike isOHReal, this ignores the skip property and does not check that the directory
	 * exists.
	 */
	public static boolean isOHSet() {
		String oh = getOH();
		if (oh!=null) {
			return true;
		}
		return false;
	}
	
	public static boolean isOHReal() {
		if (!Boolean.getBoolean("oracle.sqlcl.skipOracleHome")) {
			String oh = getOH();
			if (oh!=null) {
				File d = new File(oh);
				if (d.exists()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static String getOH() {
		boolean isWindows = PlatformUtils.isWindows();
		String oh = System.getenv().get(ENV_OH);
		if(oh == null && isWindows){
			try {
				String key = "SOFTWARE\\ORACLE";
				// -2147483646 is the HKEY_LOCAL_MACHINE registry root
				List<String> oracle_keys = WindowsUtility.readStringSubKeys(-2147483646, key);
				String temp;
				String homeKey = null;
				if(oracle_keys != null){
					// Each subkey that carries an ORACLE_HOME_KEY overwrites oh, so the last such
					// subkey in the returned order decides the home.
					for (String oracle_key : oracle_keys) {
						temp = key + "\\" + oracle_key ;
						homeKey = WindowsUtility.readString(-2147483646, temp, "ORACLE_HOME_KEY");
						
						if(homeKey != null){
							oh = WindowsUtility.readString(-2147483646, homeKey, "ORACLE_HOME");
						}
					}
				}			
			}
			catch (Exception e) {
				logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		} 
		return oh;
	}
	
	/**
	 * Array is ordered Descending so we can start with the best.
	 */
	private static final String[] JDBC_DRIVERS = { JDBCJAR11, JDBCJAR8 };
	
	/**
	 * Returns false when there is no real home. Otherwise it is true as soon as either jar is a
	 * regular file in the library folder.
	 */
	public static boolean doesOHJDBCExist() {
		if (!isOHReal()) {
			return false;
		}
		File libDir = new File(getOHJDBCLib());	
		boolean found = false;
		for (String jarname: JDBC_DRIVERS) {
			File jarfile = new File(libDir, jarname);
			if (jarfile.exists() && jarfile.isFile()) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static String getOHJDBCLib() {
		if (isOHReal()) {
			// With home /u01/oh on Unix this is /u01/oh/jdbc/lib; if that folder is missing, the
			// home itself is returned instead.
			String lib = getOH()+File.separator+"jdbc"+File.separator+"lib";
			File f = new File(lib);
			if (f.exists()) {
				return lib;
			} else {
				return getOH();
			}
		}
		return null;
	}


	public static boolean doesOHJDBCLibExist() {
		String lib = getOHJDBCLib();
		if (lib == null) {
			return false;
		}
		File jdbclib = new File(lib);
		
		if (jdbclib.exists()) {
			return true;
		}
		return false;
	}


	
	
}
