/*
 * Holds the connection, database unique name, logger and a CallableStatement that the constructor
 * prepares from the PL/SQL call text given to the builder. A subclass passes its own self-typed
 * Builder to super, binds its parameters in its own constructor, and runs the statement in execute
 * to produce a FleetEngineResponse. A failure to prepare the statement is rethrown as the
 * exception built by Result.fengDatabaseSqlException.
 */
package oracle.dbtools.extension.rcv.models.commandengine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.workflows.Result;

/**
 * Base class to encapsulate information needed to access the Fleet Agent command engine
 */
public abstract class FleetEngineRequest {
    private Connection conn;
    private String dbUniqueName;
    private CallableStatement cs;
    private Logger logger;

    protected FleetEngineRequest(Builder<?> builder) {
        this.conn = builder.conn;
        this.dbUniqueName = builder.dbUniqueName;
        this.logger = builder.logger;
        try {
            // Preparing here means a subclass constructor can bind parameters as soon as
            // super(builder) returns; a null builder connection fails here with a
            // NullPointerException rather than the wrapped error.
            this.cs = conn.prepareCall(builder.plsqlCall);
        } catch (SQLException e) {
            throw Result.fengDatabaseSqlException(RcvMessages.format("FENG_PREPARE_STMT_ERROR_MSG"), e);
        }
    }

    public Connection getFleetEngineConnection() {
        return conn;
    }

    public CallableStatement getCallableStatement() {
        return cs;
    }

    public String getDbUniqueName() {
        return dbUniqueName;
    }

    protected Logger getLogger() {
        return logger;
    }

    public abstract <R> FleetEngineResponse<R> execute() throws SQLException;

    /**
     * The self type T lets fluent methods in a subclass builder return that subclass builder.
     */
    public abstract static class Builder<T extends Builder<T>> {
        private Connection conn;
        private String dbUniqueName;
        private String plsqlCall;
        private Logger logger;

        public Builder(Connection conn, String dbUniqueName, String plsqlCall, Logger logger) {
            this.conn = conn;
            this.dbUniqueName = dbUniqueName;
            this.plsqlCall = plsqlCall;
            this.logger = logger;
        }

        /**
         * Changes only the builder, so it must be called before build copies the logger into the
         * request.
         */
        protected void setLogger(Logger logger) {
            this.logger = logger;
        }

        public abstract FleetEngineRequest build();

        public abstract T self();
    }
}
