package oracle.dbtools.migration.workbench.plugin.jdao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class of the DAO wrapper classes.
 */

public class JDaoObject {
	/* error messages shared by all subclasses */
	static ResourceBundle s_res=JDaoErrorRes.getBundle("oracle.dbtools.migration.workbench.plugin.jdao.JDaoErrorRes");
	/**
	 * cObjectID
	 * <p>
	 * Handle of the native object, -1 when there is none.
	 */
	protected int cObjectID = -1;
	/**
	 * The body tests this flag but does nothing, so println never prints.
	 */
	protected boolean DEBUG_ON = false;
	protected static final boolean STATIC_DEBUG_ON = false;

	public void deinit() {
		cObjectID = -1;
	}

	public int getCObjectID()	{
		
		return cObjectID;
		
	}

	/** 
	 * finalize method
	 * <p>
	 * Resets the native object handle.
	 * <p>
	 */
	@Override
	protected void finalize() {
		
		// Clears only the Java field; the native object is not freed here, so callers must call
		// deinit.
		cObjectID = -1;
		
	}	

	protected String getErrorMessage(String lpszErrCode)
	{
		Object obj = null;
		// Throws MissingResourceException for codes absent from JDaoErrorRes; obj is not used.
		return s_res.getString(lpszErrCode);
	}

	protected static void pause() {
	
		// Blocks until a line is read from standard input.
		BufferedReader reader=new BufferedReader(new InputStreamReader(System.in));
		try
		{
			reader.readLine();
		}
		catch (IOException e)
		{
			Logger.getLogger(JDaoObject.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	protected void println(String s) {
		
		if (DEBUG_ON) {
		}
			
	}

	/**
	 * Only prints when the compile-time flag is true, which it is not.
	 */
	protected static void sprintln(String s) {
		
		if (STATIC_DEBUG_ON)
			System.out.println(s);
			
	}
}
