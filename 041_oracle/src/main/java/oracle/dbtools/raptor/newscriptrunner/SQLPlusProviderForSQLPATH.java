package oracle.dbtools.raptor.newscriptrunner;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.common.utils.UtilResources;
import oracle.dbtools.raptor.utils.WindowsUtility;

/**
 * Builds the SQLPATH search list, joined with the platform path separator.
 */
public class SQLPlusProviderForSQLPATH implements ProviderForSQLPATH {

    private static final int HKEY_LOCAL_MACHINE = 0x80000002;

	/**
	 * If the SQLPATH environment variable is set, the result is "." plus that value, e.g.
	 * ".:/opt/sql", and startup.directory is not added. Otherwise the registry value is used. For
	 * example, with no env variable, registry "C:\s" and startup "D:\w", the result is
	 * "D:\w;.;C:\s".
	 */
	@Override
	public String getSQLPATHsetting() {
        // "." comes first, followed by SQLPATH from the environment or, failing that, from the registry
        String name = "SQLPATH";
        String result = ".";
        String value = null;

        // then env var.
        if (value == null || value.equals("")) {
                value = System.getenv(name);
                if (value == null || value.equals("")) {
                    value = null;
                }
                else {
                    if (result != null) {
                        result = result + File.pathSeparator + value;
                    }
                    return result;
                }


            // then default
            value = getOracleEnv(name);
        }
        String sqlpath = "";
        if (value != null) {
            sqlpath += value;
        }
        if (result != null) {
            if (sqlpath.length() > 0)
                sqlpath = result + File.pathSeparator + sqlpath;
            else
            	sqlpath += result;
        }

        // the startup directory, if set, goes in front
        String startup_directory = System.getProperties().getProperty("startup.directory");
        // A blank startup.directory is ignored.
        if(startup_directory!=null && startup_directory.trim().length()>0){
        	sqlpath = startup_directory+ File.pathSeparator+ sqlpath;
        }

        return sqlpath;

    }

    /**
     * Returns null off Windows. Every Oracle home under the key is visited, and a home without
     * the value does not replace one already found. The value from the last home in HashSet
     * order that defines it wins.
     */
    String getOracleEnv(String key) {
		String result = null;
		if (result == null && PlatformUtils.isWindows()) {
			 // read ORACLE_HOME_KEY of each Oracle home from the registry
            final String KEYNAME = "SOFTWARE\\ORACLE";
            try {
                // use registry
                List<String> keysList;
                Logger l = Logger.getLogger("");
                // The root logger level is restored in finally, so a failed registry read cannot
                // leave logging switched off.
                Level prior = l.getLevel();
                try {
                    // Switch off registry logging when getting registry keys
                    l.setLevel(Level.OFF);
                    keysList = WindowsUtility.readStringSubKeys(HKEY_LOCAL_MACHINE, KEYNAME);
                } finally {
                    l.setLevel(prior);
                }
                Set<String> ORACHandles = new HashSet<String>();
                if (keysList != null) {
                    ORACHandles.addAll(keysList);
                }
               
                if (!ORACHandles.isEmpty()) {
                    for (String keyHandle : ORACHandles) {
                        String rootPath = WindowsUtility.readString(HKEY_LOCAL_MACHINE, KEYNAME + "\\" + keyHandle, "ORACLE_HOME_KEY");
                        oracle.dbtools.util.Logger.info(getClass(), UtilResources.getString("TNSHelper.24") + rootPath); //$NON-NLS-1$

                        if (rootPath != null) {
                            String found = WindowsUtility.readString(HKEY_LOCAL_MACHINE, rootPath, key);
                            oracle.dbtools.util.Logger.info(getClass(), UtilResources.getString("TNSHelper.29") + found); //$NON-NLS-1$
                            if (found != null) {
                                result = found;
                            }
                        }


                    }
                }

           } catch (Exception e) {
            e.printStackTrace();
           }

		}
		return result;
	}

}
