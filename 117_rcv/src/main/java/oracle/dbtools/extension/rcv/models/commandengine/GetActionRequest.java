/*
 * Asks the command engine's get_action procedure for one action of a session and turns its reply
 * into a TaskInfo. The constructor binds the session and action ids and registers four out
 * parameters: action type, script CLOB, status code and status message. execute runs the prepared
 * statement, reads those outputs, and derives the local script path from the database's
 * FleetAgentContext. Instances are made only through Builder.build, and binding errors are
 * rethrown through Result.fengDatabaseSqlException.
 */
package oracle.dbtools.extension.rcv.models.commandengine;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.task.TaskInfo;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.workflows.Result;

/**
 * A request to dbms_ra_cmd_engine.get_action
 */
public class GetActionRequest extends FleetEngineRequest {
    private int sessionId;
    private int actionId;

    /**
     * The six placeholders are two inputs and four outputs, bound by name in the constructor, so
     * those names must match the procedure's parameter names.
     */
    private final static String GET_ACTION = "call dbms_ra_cmd_engine.get_action(?, ?, ?, ?, ?, ?)";

    private GetActionRequest(GetActionRequest.Builder builder) {
        super(builder);
        String dbUniqueName = super.getDbUniqueName();
        // A null dbUniqueName throws a NullPointerException here, before any binding.
        getLogger().log(Level.FINE, "DbUniqueName: " + dbUniqueName.toUpperCase());
        getLogger().log(Level.FINE, "sessionId     : " + builder.sessionId);
        getLogger().log(Level.FINE, "ActionId    : " + builder.actionId);
        try {
            this.sessionId = builder.sessionId;
            this.actionId = builder.actionId;
            CallableStatement cs = super.getCallableStatement();
            // Binding by parameter name rather than position.
            cs.setInt("SESSION_ID", builder.sessionId);
            cs.setInt("ACTION_ID", builder.actionId);
            cs.registerOutParameter("ACTION_TYPE_OUT", Types.INTEGER);
            cs.registerOutParameter("CONTENT_SCRIPT_OUT", Types.CLOB);
            cs.registerOutParameter("STATUS_CODE_OUT", Types.INTEGER);
            cs.registerOutParameter("STATUS_MESG_OUT", Types.VARCHAR);
        } catch (SQLException e) {
            throw Result.fengDatabaseSqlException(RcvMessages.format("FENG_GET_TASK_ERROR_MSG"), e);
        }
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getActionId() {
        return actionId;
    }

    @Override
    public FleetEngineResponse<TaskInfo> execute() throws SQLException {
        TaskInfo taskInfo;
        String dbUniqueName = super.getDbUniqueName();
        CallableStatement cs = super.getCallableStatement();
        // Out parameters are readable only after this call.
        cs.execute();
        int statusCode = cs.getInt("STATUS_CODE_OUT");
        String statusMessage = cs.getString("STATUS_MESG_OUT");

        // The first lookup for a database creates and caches its FleetAgentContext.
        String scriptsDirectory = FleetAgentContext.get(dbUniqueName).getScriptsDirectory();
        Utils.getTimeStamp();
        // task_<actionId>
        String scriptName = String.format("task_%d", actionId);
        // With actionId 42 the script path is the scripts directory joined with task_42 by the
        // platform separator.
        String scriptPath = String.join(File.separator, scriptsDirectory, scriptName);
        // The status code is not checked here, so a TaskInfo is built for every reply and callers
        // must inspect the response status.
        taskInfo = new TaskInfo(actionId, cs.getInt("ACTION_TYPE_OUT"), dbUniqueName, cs.getClob("CONTENT_SCRIPT_OUT"), scriptPath);

        getLogger().log(Level.FINE, "StatusCode: " + statusCode);
        getLogger().log(Level.FINE, "StatusMesg: " + statusMessage);
        getLogger().log(Level.FINE, "ActionType: " + taskInfo.getType());
        return new FleetEngineResponse<>(statusCode, statusMessage, taskInfo);
    }

    public static class Builder extends FleetEngineRequest.Builder<Builder> {
        private int sessionId;
        private int actionId;

        public Builder(Connection conn, String dbUniqueName, int sessionId, int actionId, Logger logger) {
            // GET_ACTION becomes the call text that the base constructor prepares.
            super(conn, dbUniqueName, GET_ACTION, logger);

            this.sessionId = sessionId;
            this.actionId = actionId;
        }

        @Override
        public GetActionRequest build() {
            return new GetActionRequest(this);
        }

        /**
         * Replaces the logger given to the constructor; the request logs with whichever logger is
         * set when build runs.
         */
        public Builder logger(Logger logger) {
            super.setLogger(logger);
            return this;
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
