package oracle.dbtools.common.config.db;

/**
 * Lists the data sources (the database pools) that are configured.
 */
public interface DataSourceEnumerator {
	Iterable<DataSourceIdentifier> dataSourceIdentifiers();
}
