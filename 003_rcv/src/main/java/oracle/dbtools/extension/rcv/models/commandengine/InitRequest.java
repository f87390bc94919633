/*
 * Opens an agent session with the command engine through dbms_ra_cmd_engine.init and obtains the
 * agent id that the other requests' Builders take. The constructor binds the upper-cased database
 * unique name, the agent version from RCVCommand.AGENT_VERSION and the instance id, and registers
 * the agent id and status outputs. execute() returns the status with the agent id as data.
 */
package oracle.dbtools.extension.rcv.models.commandengine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.extension.rcv.commands.RCVCommand;

public class InitRequest extends FleetEngineRequest {

    /**
     * Six placeholders: database unique name, agent version and instance id in; agent id, status
     * code and status message out.
     */
    private static final String INIT = "call dbms_ra_cmd_engine.init(?, ?, ?, ?, ?, ?)";
    private int instanceId;


    //----------------------------------------------------------
    // constructors
    //----------------------------------------------------------
    private InitRequest(Builder builder){
        super(builder);

        String dbUniqueName = super.getDbUniqueName();

        this.instanceId = builder.instanceId;

        try {
            CallableStatement cs = super.getCallableStatement();

            cs.setString("p_db_unique_name", dbUniqueName.toUpperCase());
            // Concatenating with an empty string turns AGENT_VERSION into its string form whatever
            // its declared type, since the parameter is bound with setString.
            cs.setString("p_agent_version", ""+ RCVCommand.AGENT_VERSION);
            cs.setInt("p_instance_id", instanceId);
            cs.registerOutParameter("o_agent_id", Types.INTEGER);
            cs.registerOutParameter("o_status_code", Types.INTEGER);
            cs.registerOutParameter("o_status_mesg", Types.VARCHAR);

        } catch (SQLException e) {
            System.out.println(e);
            throw new RuntimeException(
                    "Failed to initiate session with Command Engine: " + e.getMessage());

        }
    }


    //----------------------------------------------------------
    // overriding abstract methods
    //----------------------------------------------------------
    @Override
    public FleetEngineResponse execute() throws SQLException {

        CallableStatement cs = super.getCallableStatement();
        cs.execute();

        int returnCode = cs.getInt("O_STATUS_CODE");
        String statusMessage = cs.getString("O_STATUS_MESG");
        // Per JDBC, getInt returns 0 when the output is SQL NULL, so on a failed init the agent id
        // reads as 0 rather than failing.
        int agentId = cs.getInt("O_AGENT_ID");

        // The int agent id is autoboxed to an Integer in the data slot, so callers cast getData()
        // to Integer.
        return new FleetEngineResponse(returnCode, statusMessage, agentId);
    }


    //----------------------------------------------------------
    // static inner class Builder
    //----------------------------------------------------------
    public static class Builder extends FleetEngineRequest.Builder<Builder> {

        private int instanceId;

        public Builder(Connection conn, String dbUniqueName, int instanceId) {
            super(conn, dbUniqueName, INIT);
            this.instanceId = instanceId;
        }

        @Override
        public InitRequest build() {
            return new InitRequest(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }

}
