package oracle.dbtools.common.jdbc.provider;

import java.sql.SQLException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.functions.MaybeValid;

/**
 * Supplies the data source and validity check for a target identifier; the data source and
 * validity check come from here.
 */
public interface DataSourceProvider {
	
	DatabasePool dataSource(DataSourceIdentifier connection) throws SQLException;

	boolean isValid(DataSourceIdentifier connection, boolean connect);

	/**
	 * @return whether the pool of the identifier is there and works; valid, it gives the identifier
	 */
	MaybeValid<DataSourceIdentifier> validity(DataSourceIdentifier connection);
}
