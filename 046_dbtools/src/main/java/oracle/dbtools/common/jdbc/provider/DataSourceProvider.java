package oracle.dbtools.common.jdbc.provider;

import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.dbtools.common.config.db.DataSourceIdentifier;

/**
 * Supplies the data source and validity check for a target identifier; the data source and
 * validity check come from here.
 */
public interface DataSourceProvider {
	
	DataSource dataSource(DataSourceIdentifier connection) throws SQLException;

	boolean isValid(DataSourceIdentifier connection, boolean connect);
}
