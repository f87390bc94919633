/*
 * Reports an action's outcome for an agent through dbms_ra_cmd_engine.action_status. The Builder
 * takes the connection, database unique name, agent id and action id, plus optional error text and
 * error number set by chained calls. The constructor binds all inputs, sending SQL NULL for
 * whichever error value was not given, and registers the status outputs. execute() runs the call
 * inside try-with-resources, so the statement is closed afterwards and the request can be executed
 * only once.
 */
package oracle.dbtools.extension.rcv.models.commandengine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class UpdateActionStatusRequest extends FleetEngineRequest
{
    private int agentId;
    private int actionId;
    private String errorString;
    private int errorNum;

    /**
     * Seven placeholders: database unique name, action id, agent id, error string and error number
     * in; status code and status message out.
     */
    private static final String ACTION_STATUS = "call dbms_ra_cmd_engine.action_status(?, ?, ?, ?, ?, ?, ?)";

    //----------------------------------------------------------
    // constructors
    //----------------------------------------------------------
    private UpdateActionStatusRequest(Builder builder){
        super(builder);

        String dbUniqueName = super.getDbUniqueName();

        try {

            this.errorString = builder.errorString;
            this.errorNum = builder.errorNum;
            this.actionId = builder.actionId;
            this.agentId = builder.agentId;

            CallableStatement cs = super.getCallableStatement();
            cs.setString("P_DB_UNIQUE_NAME", dbUniqueName.toUpperCase());
            cs.setInt("P_ACTION_ID", actionId);
            cs.setInt("P_AGENT_ID", agentId);
            cs.registerOutParameter("O_STATUS_CODE", Types.INTEGER);
            cs.registerOutParameter("O_STATUS_MESG", Types.VARCHAR);

            // A null error string, which is the default when errorString() is never called, is
            // sent as SQL NULL rather than as text.
            if(errorString == null){
                cs.setNull("P_ERROR_STRING", Types.VARCHAR);
            } else {
                cs.setString("P_ERROR_STRING", errorString);
            }

            // -1 is the sentinel for "no error number": the Builder starts at -1, so unless
            // errorNum(n) sets another value, P_ERROR_NUM is NULL; passing -1 explicitly also
            // gives NULL.
            if(errorNum == -1){
                cs.setNull("P_ERROR_NUM", Types.INTEGER);
            } else {
                cs.setInt("P_ERROR_NUM", errorNum);
            }



        } catch (SQLException e) {
            throw new RuntimeException("Failed to update task status: "
                    + e.getMessage());
        }

    }


    //----------------------------------------------------------
    // class methods
    //----------------------------------------------------------
    public int getAgentId() {
        return agentId;
    }

    public int getActionId() {
        return actionId;
    }

    public String getErrorString() {
        return errorString;
    }

    public int getErrorNum() {
        return errorNum;
    }

    //----------------------------------------------------------
    // overriding abstract methods
    //----------------------------------------------------------
    @Override
    public FleetEngineResponse execute() throws SQLException {

        // The statement comes from the base class, yet it is closed at the end of this block
        // whether the call succeeds or throws.
        try (CallableStatement cs = super.getCallableStatement()) {
            cs.execute();

            int statusCode = cs.getInt("O_STATUS_CODE");
            String statusMessage = cs.getString("O_STATUS_MESG");

            return new FleetEngineResponse(statusCode, statusMessage, null);
        }
    }

    //----------------------------------------------------------
    // static inner class Builder
    //----------------------------------------------------------
    public static class Builder extends FleetEngineRequest.Builder<Builder> {

        private int agentId;
        private int actionId;
        private String errorString;
        /**
         * Defaults to -1, which the request constructor turns into a NULL error number.
         */
        private int errorNum = -1;

        public Builder(Connection conn, String dbUniqueName, int agentId, int actionId) {
            super(conn, dbUniqueName, ACTION_STATUS);
            this.agentId = agentId;
            this.actionId = actionId;
        }


        /**
         * Optional; returns the builder so errorNum and errorString can chain in either order
         * before build(), e.g. new Builder(conn, db, agent,
         * action).errorNum(600).errorString(text).build().
         */
        public UpdateActionStatusRequest.Builder errorNum(int errorNum) {
            this.errorNum = errorNum;
            return self();
        }


        public UpdateActionStatusRequest.Builder errorString(String errorString) {
            this.errorString = errorString;
            return self();
        }


        @Override
        public UpdateActionStatusRequest build() {
            return new UpdateActionStatusRequest(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }

}
