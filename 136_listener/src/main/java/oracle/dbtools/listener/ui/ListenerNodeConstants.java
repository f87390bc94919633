/*
 * Defines the listener tree's node kinds as enums, one per parent node. Each constant pairs a
 * fixed type key with a display name looked up through ListenerArb. Panels compare against
 * getType() to tell nodes apart, as ListenerResetSettingsPanel and the user panels do, while
 * getName() gives the text shown. The display names are read once, when each enum class is first
 * initialized, so they keep whatever strings ListenerArb returned at that moment.
 */
package oracle.dbtools.listener.ui;

import oracle.dbtools.listener.ListenerArb;

/**
 * Node types and display names of the listener tree.
 */
public class ListenerNodeConstants {

    /**
     * Label of the tree's root, resolved once when this class is loaded.
     */
    public final static String ROOT_NODE_NAME = ListenerArb.getString("LISTENER_NODE");

    /**
     * Type keys of the three user and password settings nodes; each equals the type of ORDS_NODE,
     * PLSQL_GATEWAY_NODE or APEX_REST_NODE below, so this list must change along with them.
     */
    public static final String[] USERSLIST = new String[] { "ORDSConnections", "PLSQLGatewayConnections",
    "APEXRESTConnections" };

    /**
     * Children of the root node: administration and reports.
     */
    public static enum ROOT_CHILD_NODES {

        ADMIN_NODE("Administration", ListenerArb.getString("ADMINISTRATION_NODE")),
        REPORT_NODE("Reports", ListenerArb.getString("REPORT_NODE"));

        private String type;
        private String nodeName;

        private ROOT_CHILD_NODES(String type, String nodeName) {
            this.type = type;
            this.nodeName = nodeName;
        }

        /**
         * Fixed, unlocalized key used for comparisons.
         */
        public String getType() {
            return type;
        }

        /**
         * Returns the localized label, unlike Enum.name(), which gives the constant's identifier
         * such as ADMIN_NODE.
         */
        public String getName() {
            return nodeName;
        }
    };

    /**
     * Children of the administration node: the global settings and the database settings.
     */
    public static enum ADMIN_CHILD_NODES {

        GLOBAL_SETTINGS_NODE("GlobalSettings", ListenerArb.getString("GLOBAL_SETTINGS_NODE")),
        DB_SETTINGS_NODE("DBSettings", ListenerArb.getString("DATABASE_SETTINGS_NODE"));

        private String type;
        private String nodeName;

        private ADMIN_CHILD_NODES(String type, String nodeName) {
            this.type = type;
            this.nodeName = nodeName;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return nodeName;
        }
    };

    /**
     * Pages under a settings node; ORDS_NODE, PLSQL_GATEWAY_NODE and APEX_REST_NODE are the user
     * and password pages that ListenerResetSettingsPanel treats separately.
     */
    public static enum SETTING_CHILD_NODES {

        CONNECTION_NODE("Connections", ListenerArb.getString("CONNECTION_NODE")),
        FEATURES_NODE("Features", ListenerArb.getString("FEATURES_NODE")),
        ORDS_NODE("ORDSConnections", ListenerArb.getString("ORDS_PUBLIC_USER_NODE")),
        PLSQL_GATEWAY_NODE("PLSQLGatewayConnections", ListenerArb.getString("PLSQL_GATEWAY_USER_NODE")),
        APEX_REST_NODE("APEXRESTConnections", ListenerArb.getString("APEX_REST_USERS_NODE")),
        SECURITY_NODE("Security", ListenerArb.getString("SECURITY_NODE")),
        ENVIRONMENT_NODE("Environment", ListenerArb.getString("ENVIRONMENT_NODE")),
        EXCEL_NODE("Excel", ListenerArb.getString("EXCEL_NODE"));

        private String type;
        private String nodeName;

        private SETTING_CHILD_NODES(String type, String nodeName) {
            this.type = type;
            this.nodeName = nodeName;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return nodeName;
        }
    };

    /**
     * Children of the connection page.
     */
    public static enum CONNECTION_CHILD_NODES {

        JDBC_NODE("JDBC", ListenerArb.getString("JDBC_NODE")),
        URL_MAPPING_NODE("URLMapping", ListenerArb.getString("URL_MAPPING_NODE"));

        private String type;
        private String nodeName;

        private CONNECTION_CHILD_NODES(String type, String nodeName) {
            this.type = type;
            this.nodeName = nodeName;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return nodeName;
        }
    };

    /**
     * Children of the security page.
     */
    public static enum SECURITY_CHILD_NODES {

        ALLOWED_PROCEDURE_NODE("AllowedProcedures", ListenerArb.getString("ALLOWED_PROCEDURES_NODE")),
        BLOCKED_PROCEDURE_NODE("BlockedProcedures", ListenerArb.getString("BLOCKED_PROCEDURES_NODE")),
        VALIDATION_FUNCTION_NODE("ValidationFunction", ListenerArb.getString("VALIDATION_FUNCTION_NODE")),
        VIRUS_SCANNING_NODE("VirusScanning", ListenerArb.getString("VIRUS_SCANNING_NODE"));

        private String type;
        private String nodeName;

        private SECURITY_CHILD_NODES(String type, String nodeName) {
            this.type = type;
            this.nodeName = nodeName;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return nodeName;
        }
    };

    /**
     * Children of the environment page. Its LOGGING_NODE has type Logging, which differs from the
     * ReportLogging type of the report enums' LOGGING_NODE, so a type comparison tells the two
     * apart.
     */
    public static enum ENVIRONMENT_CHILD_NODES {

        ERROR_REPORTING_NODE("ErrorReporting", ListenerArb.getString("ERROR_REPORTING_NODE")),
        LOGGING_NODE("Logging", ListenerArb.getString("LOGGING_NODE")),
        PRE_PROCESS_NODE("PreProcessing", ListenerArb.getString("PRE_PROCESSING_NODE")),
        POST_PROCESS_NODE("PostProcessing", ListenerArb.getString("POST_PROCESSING_NODE"));

        private String type;
        private String nodeName;

        private ENVIRONMENT_CHILD_NODES(String type, String nodeName) {
            this.type = type;
            this.nodeName = nodeName;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return nodeName;
        }
    };

    /**
     * Children of the reports node.
     */
    public static enum REPORTING_CHILD_NODES {

        SUMMARY_STATISTICS_NODE("ReportSummaryStatistics", ListenerArb.getString("RPT_SUMMARY_STATISTICS_NODE")),
        ERROR_TRACKING_NODE("ErrorTracking", ListenerArb.getString("RPT_ERROR_TRACKING_NODE")),
        LOGGING_NODE("ReportLogging", ListenerArb.getString("RPT_LOGGING_NODE"));

        private String type;
        private String nodeName;

        private REPORTING_CHILD_NODES(String type, String nodeName) {
            this.type = type;
            this.nodeName = nodeName;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return nodeName;
        }
    };

    /**
     * Holds the same two constants as REPORTING_CHILD_NODES, with equal types and keys, but
     * without the summary statistics entry, so a type string from one enum also matches the other.
     */
    public static enum REPORT_SETTINGS_NODES {

        ERROR_TRACKING_NODE("ErrorTracking", ListenerArb.getString("RPT_ERROR_TRACKING_NODE")),
        LOGGING_NODE("ReportLogging", ListenerArb.getString("RPT_LOGGING_NODE"));

        private String type;
        private String nodeName;

        private REPORT_SETTINGS_NODES(String type, String nodeName) {
            this.type = type;
            this.nodeName = nodeName;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return nodeName;
        }
    };

}
