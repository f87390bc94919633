package oracle.dbtools.jdbc;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A part of a connection's set-up (a wallet, its credentials, a TNS entry) that puts its settings
 * into a data source builder.
 */
public interface DataSourceConfigurator {

    void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException;
}
