package oracle.dmt.dataminer.core.dal.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * One shape of a query: its SQL text and the binds that text names.
 */
public interface ISqlQuery<S extends PreparedStatement> {
    String getSQLCommand();

    void setParameters(S statement) throws SQLException;
}
