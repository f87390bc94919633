/*
 * Names the five migration phases and provides, for each one, a LogInfo and a one-element
 * parameter array holding it.
 */
package oracle.dbtools.migration.workbench.core.logging;

public class MigrationLogPhase {
	public static String CAPTURESTR = "Capture";
	public static String CONVERTSTR = "Convert";
	public static String TRANSLATESTR = "Translate";
	public static String GENERATESTR = "Generate";
	public static String DATAMOVESTR = "DataMove";
	public static LogInfo CAPTURE = new LogInfo(CAPTURESTR);
	public static LogInfo CONVERT = new LogInfo(CONVERTSTR);
	public static LogInfo TRANSLATE = new LogInfo(TRANSLATESTR);	
	public static LogInfo GENERATE = new LogInfo(GENERATESTR);	
	public static LogInfo DATAMOVE = new LogInfo(DATAMOVESTR);	
	/**
	 * Passing one of these arrays as a record's parameters gives exactly one LogInfo, which
	 * MigrationLogPersistenceHandler.getPhase needs to read a phase.
	 */
	public static Object[] CAPTURE_PHASE={CAPTURE};
	public static Object[] CONVERT_PHASE={CONVERT};
	public static Object[] TRANSLATE_PHASE={TRANSLATE};
	public static Object[] GENERATE_PHASE={GENERATE};
	public static Object[] DATAMOVE_PHASE={DATAMOVE};
}
