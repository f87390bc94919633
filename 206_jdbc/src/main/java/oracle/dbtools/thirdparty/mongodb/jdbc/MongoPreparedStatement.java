/*
 * Keeps the SQL text given at creation and runs it through the inherited executeQuery(String) when
 * executeQuery() is called with no argument.
 */
package oracle.dbtools.thirdparty.mongodb.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef.AMongoPreparedStatement;

public class MongoPreparedStatement extends AMongoPreparedStatement {

    String _sql = null;

    public MongoPreparedStatement(MongoConnection connection, String sql){
        super(connection);
        _sql = sql;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return super.getConnection();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        return executeQuery(_sql);
    }

    @Override
    public void cancel() throws SQLException {
        super.cancel();
    }

    @Override
    public void close() throws SQLException {
        super.close();
    }

    /**
     * setNull records nothing, so executeQuery() always runs the stored text unchanged.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {

    }

    /**
     * Escape processing settings are ignored; nothing here rewrites the SQL text.
     */
    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {

    }
}
