/*
 * Base for the command-engine requests: holds the connection, the database unique name and a
 * CallableStatement prepared from the PL/SQL call text that each subclass Builder supplies.
 * Subclass constructors call super(builder) first, so the statement exists before they bind
 * parameters to it, and their execute() runs it and reads the outputs.
 */
package oracle.dbtools.extension.rcv.models.commandengine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public abstract class FleetEngineRequest {

    private Connection conn;
    private CallableStatement cs;
    private String dbUniqueName;


    protected FleetEngineRequest(Builder<?> builder){
        this.conn = builder.conn;
        this.dbUniqueName = builder.dbUniqueName;

        try {
            // Prepared eagerly, so building any request needs an open connection, and a prepare
            // failure surfaces from build() as an unchecked exception.
            this.cs = conn.prepareCall(builder.plsqlCall);
        } catch(SQLException e){
            throw new RuntimeException(e.getMessage());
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


    //abstract methods
    public abstract FleetEngineResponse execute() throws SQLException;

    // Abstract Builder class
    public abstract static class Builder<T extends Builder<T>> {
        private Connection conn;
        private String dbUniqueName;
        private String plsqlCall;

        public Builder(Connection conn, String dbUniqueName, String plsqlCall) {
            this.conn = conn;
            this.dbUniqueName = dbUniqueName;
            this.plsqlCall = plsqlCall;
        }

        public abstract FleetEngineRequest build();
        /**
         * Returns this, typed as the concrete Builder, so setters declared in subclasses can chain
         * with their own type.
         */
        public abstract T self();
    }


}
