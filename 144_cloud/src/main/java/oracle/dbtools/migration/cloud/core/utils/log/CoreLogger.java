/*
 * Holds one shared object that stores the folder where generated SQL scripts go.
 * setSqlScriptDirectory turns a base path into a new timestamped run folder with ddl and data
 * subfolders. Callers read that run folder back through getSqlScriptDirectory.
 */
package oracle.dbtools.migration.cloud.core.utils.log;

import java.io.File;
import java.nio.file.Path;
import java.time.Instant;
import java.util.logging.Logger;

public class CoreLogger {

	private final static boolean DEBUG = false;
	private Logger coreLoggerLogger = Logger.getLogger(CoreLogger.class.getName());
	
	
	  private String m_sqlScriptDirectory = null;

	
	/**
	 * Created lazily by getInstance and kept until removeInstance clears it.
	 */
	private static CoreLogger coreLogger = null; // singleton pattern
	
	Path newFile = null;
	
	// Factory Method
	public static CoreLogger getInstance() {
	 
		if (coreLogger == null) {
			coreLogger = new CoreLogger();
			return coreLogger;
		}
		else {
			return coreLogger;
		}
	
	}

	public void removeInstance() {
		// Clears only the static reference, so the next getInstance builds a fresh object with no
		// directory set.
		if (coreLogger != null) coreLogger = null;
		
	}

	public String getSqlScriptDirectory() {
		return m_sqlScriptDirectory;
	}

	public void setSqlScriptDirectory(String sqlScriptDirectory) {
        // A null path, or one whose trimmed length is 1 or less, is ignored and the previous value
        // is kept.
        if (sqlScriptDirectory != null && sqlScriptDirectory.trim().length() > 1) {
		Instant instant = Instant.now();
        // Instant.toString gives an ISO-8601 stamp with colons, which are swapped for hyphens so
        // the stamp can be used as a folder name.
        String instantString = instant.toString().replace(":","-"); 
        this.m_sqlScriptDirectory = sqlScriptDirectory + File.separator + instantString;
        
        File file = new File(this.m_sqlScriptDirectory);
        
        // The ddl and data subfolders are created only when the run folder does not exist yet.
        if (!file.exists()) {
            file.mkdir();
            
            // create sub-directory for DDL and SQLs
            File file2 = new File(this.m_sqlScriptDirectory + File.separator + "ddl");
            file2.mkdir();
            File file3 = new File(this.m_sqlScriptDirectory + File.separator + "data");
            file3.mkdir();
         }
        }
	}
}
