/*
 * Sends one configuration setting, a name and value for a database and agent, to the
 * dbms_ra_cmd_engine.configure procedure. The Builder collects the connection, database unique
 * name, agent id, setting name and value, and build() runs the private constructor. There the base
 * class prepares the call, and this class binds the four inputs and registers the two status
 * outputs. execute() then runs the call and wraps the returned status code and message in a
 * FleetEngineResponse with no data. The public constants are setting names a caller can pass as
 * the name.
 */
package oracle.dbtools.extension.rcv.models.commandengine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class ConfigureRequest extends FleetEngineRequest {

    private int agentId;
    private String name;
    private String value;


    /**
     * Six placeholders: four inputs (database unique name, agent id, name, value) and two outputs
     * (status code, status message), all bound by parameter name in the constructor rather than by
     * position.
     */
    private static final String CONFIGURE = "call dbms_ra_cmd_engine.configure(?, ?, ?, ?, ?, ?)";


    /**
     * Setting names a caller can pass as the Builder's name; nothing here checks the name against
     * them, so a wrong one surfaces only in the returned status, where code 405 maps to
     * FAIL_INCORRECT_CONFIG_NAME and 406 to FAIL_INCORRECT_CONFIG_VALUE.
     */
    public static final String ARCHIVAL_BACKUP_INTERVAL = "archival_backup_interval";
    public static final String CLIENT_MAX_CHANNEL = "client_max_channel";
    public static final String COMPRESSION_ALGORITHM= "compression_algorithm";
    public static final String CREDENTIAL_ALIAS= "credential_alias";
    public static final String DB_VERSION="db_version";
    public static final String ENCRYPTION_ALGORITHM="encryption_algorithm";
    public static final String FLEET_AGENT_VERSION="fleet_agent_version";
    public static final String LEVEL_ONE_BACKUP="backup_level_one_database";
    public static final String LEVEL_ZERO_BACKUP="backup_level_zero_database";
    public static final String LIB_RA_LOCATION="lib_ra_location";
    public static final String NODE_COUNT="node_count";
    public static final String OCPU_PER_NODE="ocpu_per_node";
    public static final String PREFERRED_BACKUP_DB_UNIQUE_NAME="preferred_backup_db_unique_name";
    public static final String RMAN_VERSION="rman_version";
    public static final String UPLOAD_PERMISSION="upload_permission";
    public static final String WALLET_LOCATION="wallet_location";


    private ConfigureRequest(Builder builder) {
        super(builder);

        String dbUniqueName = super.getDbUniqueName();

        try {
            // The statement was already prepared by super(builder), which is why the base
            // constructor must run before any binding here.
            CallableStatement cs = super.getCallableStatement();

            this.agentId = builder.agentId;
            this.name = builder.name;
            this.value = builder.value;

            // The name is upper-cased before binding, so "orcl" and "ORCL" send the same value; a
            // null name throws NullPointerException here, which the SQLException catch does not
            // intercept.
            cs.setString("P_DB_UNIQUE_NAME", dbUniqueName.toUpperCase());
            cs.setInt("P_AGENT_ID", builder.agentId);
            cs.setString("P_NAME", builder.name);
            cs.setString("P_VALUE", builder.value);
            cs.registerOutParameter("O_STATUS_CODE", Types.INTEGER);
            cs.registerOutParameter("O_STATUS_MESG", Types.VARCHAR);

        } catch (SQLException e) {
            // Binding failures are rethrown unchecked, so Builder.build() declares no checked
            // exception.
            throw new RuntimeException(
                    "Failed to initiate session with Command Engine: " + e.getMessage());
        }
    }

    //----------------------------------------------------------
    // class methods
    //----------------------------------------------------------
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }


    //----------------------------------------------------------
    // overriding abstract methods
    //----------------------------------------------------------
    @Override
    public FleetEngineResponse execute() throws SQLException {

        CallableStatement cs = super.getCallableStatement();
        // Uses the values bound once in the constructor; the class offers only getters, so they
        // cannot change between construction and execution.
        cs.execute();

        int statusCode = cs.getInt("O_STATUS_CODE");
        String statusMessage = cs.getString("O_STATUS_MESG");

        // The integer code goes through Status.fromInt, e.g. 300 becomes SUCCESS and 406
        // FAIL_INCORRECT_CONFIG_VALUE; configure has no payload, hence null data.
        return new FleetEngineResponse(statusCode, statusMessage, null);

    }

    //----------------------------------------------------------
    // static inner class Builder
    //----------------------------------------------------------
    public static class Builder extends FleetEngineRequest.Builder<Builder> {

        private int agentId;
        private String name;
        private String value;

        /**
         * All five values are required up front and there are no optional setters, so build() can
         * follow the constructor directly.
         */
        public Builder(Connection conn, String dbUniqueName, int agentId, String name, String value) {
            super(conn, dbUniqueName, CONFIGURE);
            this.agentId = agentId;
            this.name = name;
            this.value = value;
        }

        @Override
        public ConfigureRequest build() {
            return new ConfigureRequest(this);
        }


        @Override
        public Builder self() {
            return this;
        }
    }

}
