package oracle.dbtools.raptor.scheduler.utils;

/**
 * Holds some global constants
 * 
 */
public final class Constants {
	
	/**
	 * The key of the conversion context in the ConversionManager. 
	 * This context is used by the rdbms/file converters.
	 */
	public static final String SCRIPT_RUNNER_CONTEXT ="runner";
	
	/**
	 * The query key used to get blob payload data. Also used as 
	 * the field name when returning a converted payload.
	 */
	public static final String PAYLOAD = "payload";
	
	/**
	 * The query key used to get connection for converters.
	 */
	public static final String CONNECTION = "connection";
	
    /**
     * The query key used to get job object for converters.
     */
    public static final String JOB = "job";
	
	
	/**
	 * Prevent the initialization of this class
	 */
    private Constants(){};
	
}
