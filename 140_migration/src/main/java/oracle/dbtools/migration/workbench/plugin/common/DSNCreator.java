/*
 * Builds a Windows registry script (REGEDIT4 format) that adds or removes an ODBC data source,
 * named after the given database, which points at the given file path, then writes that script to
 * a .reg file. createDSN normalises the path, builds either the add or the remove script into a
 * field, and hands it to registrarODBC. registrarODBC writes the text to one fixed file that is
 * marked for deletion when the JVM exits.
 */
package oracle.dbtools.migration.workbench.plugin.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DSNCreator {

	/**
	 * Database Name
	 */
	private String m_databaseTemp = "";
	
	/**
	 * Route
	 */
	private String m_routeODBC = "";
	
	/**
	 * Strings for Migration DSN.
	 */
	private String startR4 = "";
	
	private String removeR4 = "";

	
    public DSNCreator()
    {
    }

    /**
     * Returns true on the adding path whatever the write does; on the removal path it returns the
     * result of registrarODBC.
     */
    public boolean createDSN(String databaseTemp, String routeODBC, boolean isAdding)
    {
    	m_databaseTemp = databaseTemp;
    	m_routeODBC = routeODBC;
    	
    	boolean blnReturn = true;
    	boolean blnEnd = false;
    	
        // Registry paths use backslashes, so forward slashes are converted first, before the
        // doubling step below runs.
        m_routeODBC = m_routeODBC.replace('/', '\\');
    	
        // Replaces each "%20" with a space until none is left, so "C:/my%20db.mdb" becomes "C:\my
        // db.mdb".
        while (!blnEnd){
        	if (m_routeODBC.indexOf("%20") > -1){
        		m_routeODBC = m_routeODBC.substring(0, m_routeODBC.indexOf("%20")) + " " + m_routeODBC.substring(m_routeODBC.indexOf("%20") + 3);
        	} else {
        		blnEnd = true;
        	}
        }

        // Doubles every backslash, because backslash is the escape character inside .reg string
        // values; "C:\a" becomes "C:\\a".
        for (int j = 0; j < m_routeODBC.length(); j++) {
    		if (m_routeODBC.charAt(j) == '\\') {
    			m_routeODBC = m_routeODBC.substring(0, j) + "\\" + m_routeODBC.substring(j);
    			// Skips the backslash just inserted, so it is not doubled again and the loop moves
    			// past it.
    			j++;
    		}
    	}

    	if (isAdding) {
    		startR4 = "REGEDIT4\n" + "\n" + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI]\n" + "\n" + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\ODBC Data Sources]\n" + "\"" + m_databaseTemp + "\"=\"Driver do Microsoft Access (*.mdb)\"\n" + "\n" + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\" + m_databaseTemp + "]\n" + "\"Driver\"=\"C:\\\\WINNT\\\\System32\\\\odbcjt32.dll\"\n" + "\"DBQ\"=\"" + m_routeODBC + "\"\n" + "\"DriverId\"=dword:00000019\n" + "\"FIL\"=\"MS Access;\"\n" + "\"SafeTransactions\"=dword:00000000\n" + "\"UID\"=\"\"\n" + "\n" + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\" + m_databaseTemp + "\\Engines]\n" + "\n" + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\" + m_databaseTemp + "\\Engines\\Jet]\n" + "\"ImplicitCommitSync\"=\"\"\n" + "\"MaxBufferSize\"=dword:00000800\n" + "\"PageTimeout\"=dword:00000005\n" + "\"Threads\"=dword:00000003\n" + "\"UserCommitSync\"=\"Yes\"\n" + "";
    		registrarODBC(startR4);
    	} else {
    		// In the removal script, "=-" deletes the data-source value and a "[-" prefix on a
    		// section header deletes that whole key.
    		removeR4 = "REGEDIT4\n" + "\n" + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI]\n" + "\n" + "[HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\ODBC Data Sources]\n" + "\"" + m_databaseTemp + "\"=-\n" + "\n" + "[-HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\" + m_databaseTemp + "]\n" + "\"Driver\"=\"C:\\\\WINNT\\\\System32\\\\odbcjt32.dll\"\n" + "\"DBQ\"=" + m_routeODBC + "\n" + "\"DriverId\"=dword:00000019\n" + "\"FIL\"=\"MS Access;\"\n" + "\"SafeTransactions\"=dword:00000000\n" + "\"UID\"=\"\"\n" + "\n" + "[-HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\" + m_databaseTemp + "\\Engines]\n" + "\n" + "[-HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\" + m_databaseTemp + "\\Engines\\Jet]\n" + "\"ImplicitCommitSync\"=\"\"\n" + "\"MaxBufferSize\"=dword:00000800\n" + "\"PageTimeout\"=dword:00000005\n" + "\"Threads\"=dword:00000003\n" + "\"UserCommitSync\"=\"Yes\"\n" + "";
    		blnReturn = registrarODBC(removeR4);
    	}

        return (blnReturn);
    }
    
	/**
	 * Writes the given registry script to a temporary .reg file.
	 * 
	 * @param m_dsnREG registry script contents
	 * @return true if the file was written, false on I/O error
	 */
	public boolean registrarODBC(String m_dsnREG)
	{
		try {
			// Uses one fixed path, so each call overwrites the script written by the previous
			// call.
			File m_regFile = new File("c:/temp.reg");
			
			m_regFile.createNewFile();
			// The file is removed only when the JVM exits normally.
			m_regFile.deleteOnExit(); // Set to Temp File.
			m_regFile.isHidden();
			
		    FileOutputStream out = new FileOutputStream(m_regFile);
		    // getBytes() encodes with the platform default charset.
		    out.write(m_dsnREG.getBytes());
		    out.close();
		    
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
			return (false);
		}
		return (true);
	}
    
    public static void main(String[] args) {
    	DSNCreator dsnCreator = new DSNCreator();
    	dsnCreator.createDSN("StringA", "StringB", true); 	
    }
}
