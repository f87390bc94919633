/*
 * Fetches the script for one action assigned to an agent by calling dbms_ra_cmd_engine.get_action,
 * and packages it as a Task. The Builder takes the connection, database unique name, agent id and
 * action id. The constructor binds these three inputs and registers the action type, script and
 * status outputs. execute() runs the call, builds a local script path under the database's scripts
 * directory, and returns the status with the Task as data.
 */
package oracle.dbtools.extension.rcv.models.commandengine;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.common.Utils;
import oracle.dbtools.extension.rcv.models.task.Task;

public class GetActionRequest extends FleetEngineRequest
{
    private int agentId;
    private int actionId;

    /**
     * Seven placeholders: three inputs (database unique name, agent id, action id) and four
     * outputs (action type, script, status code, status message).
     */
    private static final String GET_ACTION = "call dbms_ra_cmd_engine.get_action(?, ?, ?, ?, ?, ?, ?)";

    //----------------------------------------------------------
    // constructors
    //----------------------------------------------------------
    private GetActionRequest(Builder builder){
        super(builder);

        String dbUniqueName = super.getDbUniqueName();

        try {
            this.agentId = builder.agentId;
            this.actionId = builder.actionId;

            CallableStatement cs = super.getCallableStatement();
            cs.setString("P_DB_UNIQUE_NAME", dbUniqueName.toUpperCase());
            cs.setInt("P_AGENT_ID", builder.agentId);
            cs.setInt("P_ACTION_ID", builder.actionId);
            cs.registerOutParameter("O_ACTION_TYPE", Types.INTEGER);
            // The script is registered as a CLOB, so execute reads it with getClob and hands the
            // Clob object itself to Task.
            cs.registerOutParameter("O_CONTENT_SCRIPT", Types.CLOB);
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


    public int getActionId() {
        return actionId;
    }

    //----------------------------------------------------------
    // overriding abstract methods
    //----------------------------------------------------------
    @Override
    public FleetEngineResponse execute() throws SQLException {

        String dbUniqueName = super.getDbUniqueName();

        CallableStatement cs = super.getCallableStatement();
        cs.execute();

        int statusCode = cs.getInt("O_STATUS_CODE");
        String statusMessage = cs.getString("O_STATUS_MESG");

        // The directory is looked up per database unique name, so actions for different databases
        // land in different folders.
        String scriptsDirectory = RCVCommand.getScriptsDirectory(dbUniqueName);
        Utils.getTimeStamp();
        // The file name depends only on the action id, e.g. action 42 gives task_42 inside that
        // directory, so fetching the same action twice yields the same path.
        String scriptName = String.format("task_%d", actionId);
        String scriptPath = String.join(File.separator, scriptsDirectory, scriptName);

        // The Task is built whatever the status code, so the response carries one even on failure;
        // check getStatus before relying on its contents.
        Task task = new Task(actionId,
                cs.getInt("O_ACTION_TYPE"),
                dbUniqueName,
                cs.getClob("O_CONTENT_SCRIPT"),
                scriptPath);

        return new FleetEngineResponse(statusCode, statusMessage, task);

    }

    //----------------------------------------------------------
    // static inner class Builder
    //----------------------------------------------------------
    public static class Builder extends FleetEngineRequest.Builder<Builder> {

        private int agentId;
        private int actionId;


        public Builder(Connection conn, String dbUniqueName,
                       int agentId, int actionId) {
            super(conn, dbUniqueName, GET_ACTION);
            this.agentId = agentId;
            this.actionId = actionId;
        }

        @Override
        public GetActionRequest build() {
            return new GetActionRequest(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }

}
