/*
 * Gives static access to the localized messages of the Data Pump extension. The public constants
 * are bundle keys, each equal to its own name, and callers pass them to getString, get, format or
 * getInteger. Every static method forwards to one private instance, created when the class
 * initializes. That instance extends MessagesBase with the bundle base name and this class's
 * loader, and the inherited getStringImpl, formatImpl and getIntegerImpl do the lookup and
 * formatting. DataPumpCommand uses DP and NO_EXEC with getString and DPCMPD_CONN with format.
 */
package oracle.dbtools.extension.datapump;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class DataPumpResources extends MessagesBase {
	
	/**
	 * The string value, not the Java name, is what the bundle is searched for, so a key changed
	 * here and not in the bundle, or the other way round, no longer resolves.
	 */
	public static final String DPPRE_INVALID_MAP_TABLESPACE
	            = "DPPRE_INVALID_MAP_TABLESPACE";
	public static final String DPEXEC_WAIT
	            = "DPEXEC_WAIT";
	public static final String DPPRE_INVALID_NAME_EXPR
	            = "DPPRE_INVALID_NAME_EXPR";
	public static final String DPPRE_URI_ERROR
	            = "DPPRE_URI_ERROR";
	public static final String DPEXEC_BINDS_BIND_SET
	            = "DPEXEC_BINDS_BIND_SET";
	/**
	 * Passed to logToolStart when a run starts in verbose or debug mode.
	 */
	public static final String DP
	            = "DP";
	public static final String DP_HELP
	            = "DP_HELP";
	public static final String DPEXEC_BINDS_PARSED_INDIVIDUAL
	            = "DPEXEC_BINDS_PARSED_INDIVIDUAL";
	public static final String DPPRE_OPTS_CONFLICT
	            = "DPPRE_OPTS_CONFLICT";
	public static final String DPTRANS_ACCESS_ERR
	            = "DPTRANS_ACCESS_ERR";
	public static final String DPEXEC_BINDS_OUTPUT_BIND_SET
	            = "DPEXEC_BINDS_OUTPUT_BIND_SET";
	public static final String DPEXEC_TIMEZONE_FILE_VERSION
	            = "DPEXEC_TIMEZONE_FILE_VERSION";
	public static final String DPPRE_URI_COPY_CLOUD_ERR
	            = "DPPRE_URI_COPY_CLOUD_ERR";
	public static final String DPPRE_CRED_ERROR
	            = "DPPRE_CRED_ERROR";
	public static final String DPPRE_INVALID_TABLESPACE
	            = "DPPRE_INVALID_TABLESPACE";
	/**
	 * Written in place of execution when the model reports noexec.
	 */
	public static final String NO_EXEC
	            = "NO_EXEC";
	public static final String DPPRE_INVALID_NAME_LIST
	            = "DPPRE_INVALID_NAME_LIST";
	public static final String DPPRE_OPTION_SETTINGS
	            = "DPPRE_OPTION_SETTINGS";
	public static final String DPEXEC_BINDS_TAG
	            = "DPEXEC_BINDS_TAG";
	public static final String DPPRE_INVALID_TABLE_EXIST
	            = "DPPRE_INVALID_TABLE_EXIST";
	public static final String DPPRE_INVALID_LIST
	            = "DPPRE_INVALID_LIST";
	public static final String DPTDE
	            = "DPTDE";
	public static final String DPPRE_URI_MISSING
	            = "DPPRE_URI_MISSING";
	public static final String DPEXEC_LAST_LINE
	            = "DPEXEC_LAST_LINE";
	public static final String DPEXEC_UTLFILE_ERROR
	            = "DPEXEC_UTLFILE_ERROR";
	public static final String DPPRE_INVALID_MAP_SCHEMA
	            = "DPPRE_INVALID_MAP_SCHEMA";
	public static final String DP_HELP_EXAMPLES
	            = "DP_HELP_EXAMPLES";
	public static final String DPSETINVALIDPARM
	            = "DPSETINVALIDPARM";
	
	public static final String DPPRE_URI_FILE_MISMATCH
	            = "DPPRE_URI_FILE_MISMATCH";
	public static final String DP_TRANS
	            = "DP_TRANS";
	public static final String DPPRE_NAME_VALUE
	            = "DPPRE_NAME_VALUE";
	public static final String DPPRE_VALUE
	            = "DPPRE_VALUE";
	public static final String DPPAR_INVALID_VALUE
	            = "DPPAR_INVALID_VALUE";
	public static final String DPPRE_INVALID_SCHEMA
	            = "DPPRE_INVALID_SCHEMA";
	public static final String DPEXEC_BINDS_PARSED_NOT_SET
	            = "DPEXEC_BINDS_PARSED_NOT_SET";
	public static final String DPTRANS_COPY_ERROR
	            = "DPTRANS_COPY_ERROR";
	public static final String DPPRE_INVALID_SCHEMA_NAME
	            = "DPPRE_INVALID_SCHEMA_NAME";
	public static final String DPEXEC_INVALID_OBJECT
	            = "DPEXEC_INVALID_OBJECT";
	public static final String DPEXEC_DATAPUMP_OPERATION_STATUS
	            = "DPEXEC_DATAPUMP_OPERATION_STATUS";
	public static final String DP_PARSE
	            = "DP_PARSE";
	public static final String DPTRANS_TRANSFER
	            = "DPTRANS_TRANSFER";
	public static final String DPPRE_DIR_ERROR
	            = "DPPRE_DIR_ERROR";
	public static final String DPEXEC_BINDS_PARSED
	            = "DPEXEC_BINDS_PARSED";
	public static final String DPEXEC_INFORMATIONAL_MESSAGE
	            = "DPEXEC_INFORMATIONAL_MESSAGE";
	public static final String DPPRE_PROFILE_ERR
	            = "DPPRE_PROFILE_ERR";
	public static final String DPTRANS_COPIED
	            = "DPTRANS_COPIED";
	public static final String DPTRANS_COPY_FAILED
	            = "DPTRANS_COPY_FAILED";
	/**
	 * Formatted with a single argument, the lowercased command name datapump, when no connection
	 * is open.
	 */
	public static final String DPCMPD_CONN
	            = "DPCMPD_CONN";
	public static final String DPPRE_INCLUDE_ERROR
	            = "DPPRE_INCLUDE_ERROR";
	public static final String DPEXEC_LOG_LOCATION
	            = "DPEXEC_LOG_LOCATION";
	public static final String DPPRE_NULL
	            = "DPPRE_NULL";
	public static final String DPEXEC_MASTER_TABLE
	            = "DPEXEC_MASTER_TABLE";
	public static final String DPPRE_URI_NAMESPACE_ERR
	            = "DPPRE_URI_NAMESPACE_ERR";
	public static final String DPPAR_MISSING_OPT_VALUE
	            = "DPPAR_MISSING_OPT_VALUE";
	public static final String DPPRE_INVALID_TABLESPACE_NAME
	            = "DPPRE_INVALID_TABLESPACE_NAME";
	public static final String DPEXEC_BINDS
	            = "DPEXEC_BINDS";
	public static final String DPEXEC_GET_PERCENT
	            = "DPEXEC_GET_PERCENT";
	public static final String DPEXEC_OUTPUT_BINDS
	            = "DPEXEC_OUTPUT_BINDS";
	public static final String DPPAR_INVALID_OPT_OPERATION
	            = "DPPAR_INVALID_OPT_OPERATION";
	public static final String DP_HELP_SYNTAX
	            = "DP_HELP_SYNTAX";
	public static final String DP_GEN
	            = "DP_GEN";
	public static final String DP_EXEC
	            = "DP_EXEC";
	public static final String DPEXEC_INITIATING
	            = "DPEXEC_INITIATING";
	public static final String DPEXEC_SUCCESS_WITH_INFO
	            = "DPEXEC_SUCCESS_WITH_INFO";
	public static final String DPPRE_EST_ERROR
	         = "DPPRE_EST_ERROR";
	public static final String DPPRE_NO_CRED
            = "DPPRE_NO_CRED";
	public static final String DP_PREPROCESS
            = "DP_PREPROCESS";
	public static final String DPEXEC_CHECK_STATUS
            = "DPEXEC_CHECK_STATUS";
	public static final String DPPAR_INVALID_OPT
            = "DPPAR_INVALID_OPT";
	public static final String DPEXEC_LOB_ERROR
            = "DPEXEC_LOB_ERROR";
	public static final String DPPAR_INVALID_OPT_VALUE
			= "DPPAR_INVALID_OPT_VALUE";
	public static final String DPPRE_OPERATION
			= "DPPRE_OPERATION";
	public static final String DPPAR_INVALID_CMD
			= "DPPAR_INVALID_CMD";
	public static final String DPPRE_INVALID_OBJECT_NAME
			= "DPPRE_INVALID_OBJECT_NAME";
	public static final String ARGS_CLEARED
			= "ARGS_CLEARED";
	public static final String DPEXEC_GENSQL
	        = "DPEXEC_GENSQL";
	
    /**
     * Base name given to MessagesBase; it matches this class's fully qualified name and is
     * resolved with the loader passed beside it.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.datapump.DataPumpResources"; //$NON-NLS-1$

    /**
     * Built during class initialization, before any static method can run, so every call shares
     * this one instance and its bundle.
     */
    private static final DataPumpResources INSTANCE = new DataPumpResources();

    /**
     * Private so INSTANCE stays the only instance of the class.
     */
    private DataPumpResources() {
		super(BUNDLE_NAME, DataPumpResources.class.getClassLoader());
	}

    /**
     * Returns the bundle held by the shared instance, for callers that need more than a single key
     * lookup.
     */
    public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Lookup is done by the inherited getStringImpl on the shared instance.
	 */
	public static String getString(final String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Alias of getString; gives the same result for the same key.
	 */
	public static String get(final String key) {
		return getString(key);
	}
	
	/**
	 * Looks up the pattern for key and fills in arguments through formatImpl; DPCMPD_CONN, for
	 * example, gets datapump as its only argument.
	 */
	public static String format(final String key, final Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	/**
	 * Reads the key's value as an Integer through the inherited getIntegerImpl.
	 */
	public static Integer getInteger(final String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
