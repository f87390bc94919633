/*
 * String keys that name the sections of the listener settings, such as connections, security,
 * environment and reports. Panels pass one to initSettings to say which section they edit; for
 * example, the connection panel passes CONNECTIONS. The values are compared as exact strings, so
 * changing one changes the key itself.
 */
package oracle.dbtools.listener.ui;

/**
 * Holds only constants; nothing here is ever instantiated or changed.
 */
public class ListenerConstants {

	public static final String LISTENER = "Listener";

	public static final String ADMINISTRATION = "Administration";
	
	public static final String GLOBAL_SETTINGS = "GlobalSettings";
	
	public static final String DB_SETTINGS = "DBSettings";
	public static final String DB_SETTINGS_NAME = "DBSettingsName";

	/**
	 * The key ListenerConnectionPanel passes to initSettings.
	 */
	public static final String CONNECTIONS = "Connections";
	public static final String DEFAULT_PASSWORD = "DefaultPassword";
	public static final String JDBC = "JDBC";
	public static final String ORDS_CONN = "ORDSConnections";
	public static final String PLSQL_GATEWAY_CONN = "PLSQLGatewayConnections";
	public static final String APEX_REST_CONN = "APEXRESTConnections";
	public static final String URL_MAPPING = "URLMapping";

	public static final String FEATURES = "Features";
	
	public static final String SECURITY = "Security";
	public static final String ALLOWED_PROCEDURES = "AllowedProcedures";
	public static final String BLOCKED_PROCEDURES = "BlockedProcedures";
	public static final String VALIDATION_FUNCTION = "ValidationFunction";
	public static final String VIRUS_SCANNING = "VirusScanning";
	public static final String PREPOST_PROCESSING = "PrePostProcessing";
	public static final String PRE_PROCESSING = "PreProcessing";
	public static final String POST_PROCESSING = "PostProcessing";
	
	public static final String REPORTSETTINGS = "ReportSetttings";
	
	/**
	 * The key ListenerErrorOptionsPanel passes to initSettings, even though that panel reads and
	 * writes the model's report settings.
	 */
	public static final String ENVIRONMENT = "Environment";
	public static final String ERROR_REPORTING = "ErrorReporting";
	public static final String LOGGING = "Logging";
	public static final String EXCEL = "Excel";
	
	public static final String REPORTS = "Reports";
	public static final String REPORT_ERRORS = "ErrorTracking";
	public static final String REPORT_LOGGING = "ReportLogging";
	public static final String REPORT_SUMMARY_STATISTICS = "ReportSummaryStatistics";
	public static final String REPORT_SETTINGS_STATISTICS = "ReportSettingsStatistics";
	
}
