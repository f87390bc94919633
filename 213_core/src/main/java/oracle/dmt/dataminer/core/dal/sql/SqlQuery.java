package oracle.dmt.dataminer.core.dal.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.javatools.util.Version;

/**
 * A query of the data miner: builds its SQL for a database version, binds its parameters and maps
 * each row through its mapper.
 */
public abstract class SqlQuery<T, S extends PreparedStatement> {
    protected Version dbVersion;
    private SqlMapper<T> mapper;

    protected SqlQuery(Version dbVersion, SqlMapper<T> mapper) {
        this.dbVersion = dbVersion;
        this.mapper = mapper;
    }

    protected void setMapper(SqlMapper<T> mapper) {
        this.mapper = mapper;
    }

    protected abstract String getSQLCommand();

    protected abstract void setParameters(S statement) throws SQLException;

    /** Runs the query on the connection and returns the mapped rows. */
    @SuppressWarnings("unchecked")
    public List<T> execute(Connection conn) throws SQLException {
        List<T> result = new ArrayList<T>();
        try (PreparedStatement ps = conn.prepareStatement(getSQLCommand())) {
            setParameters((S) ps);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(mapper.map(rs));
                }
            }
        }
        return result;
    }
}
