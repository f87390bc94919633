/*
 * Asks the command engine which action an agent should run next, via
 * dbms_ra_cmd_engine.next_action. The Builder takes the connection, database unique name and agent
 * id. The constructor binds these and registers the action id and status outputs. execute()
 * returns the status with the action id as an Integer, which a caller can pass to GetActionRequest
 * together with the same agent id to fetch that action's script.
 */
package oracle.dbtools.extension.rcv.models.commandengine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NextActionRequest extends FleetEngineRequest
{


    private int agentId;
    /**
     * Five placeholders: database unique name and agent id in; action id, status code and status
     * message out.
     */
    private static final String NEXT_ACTION = "call dbms_ra_cmd_engine.next_action(?, ?, ?, ?, ?)";

    //----------------------------------------------------------
    // constructors
    //----------------------------------------------------------
    private NextActionRequest(Builder builder){
        super(builder);

        String dbUniqueName = super.getDbUniqueName();

        try {
            CallableStatement cs = super.getCallableStatement();

            this.agentId = builder.agentId;

            cs.setString("P_DB_UNIQUE_NAME", dbUniqueName.toUpperCase());
            cs.setInt("P_AGENT_ID", builder.agentId);
                        cs.registerOutParameter("O_ACTION_ID", Types.INTEGER);
            cs.registerOutParameter("O_STATUS_CODE", Types.INTEGER);
            cs.registerOutParameter("O_STATUS_MESG", Types.VARCHAR);

        } catch (SQLException e) {
            throw new RuntimeException("Failed to get task from Command Engine: "
                    + e.getMessage());
        }

    }


    //----------------------------------------------------------
    // class methods
    //----------------------------------------------------------
    public int getAgentId() {
        return agentId;
    }

    //----------------------------------------------------------
    // overriding abstract methods
    //----------------------------------------------------------
    @Override
    public FleetEngineResponse execute() throws SQLException {

        CallableStatement cs = super.getCallableStatement();
        cs.execute();

        // Per JDBC, getInt returns 0 for SQL NULL, so an action id of 0 cannot be told apart from
        // a missing one without the status code.
        int actionId = cs.getInt("O_ACTION_ID");
        int statusCode = cs.getInt("O_STATUS_CODE");
        String statusMessage = cs.getString("O_STATUS_MESG");

        // The action id is autoboxed into the data slot; callers cast getData() to Integer.
        return new FleetEngineResponse(statusCode, statusMessage, actionId);
    }


    //----------------------------------------------------------
    // static inner class Builder
    //----------------------------------------------------------
    public static class Builder extends FleetEngineRequest.Builder<Builder> {

        private int agentId;

        public Builder(Connection conn, String dbUniqueName, int agentId) {
            super(conn, dbUniqueName, NEXT_ACTION);
            this.agentId = agentId;
        }

        @Override
        public NextActionRequest build() {
            return new NextActionRequest(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }

}
