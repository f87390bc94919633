package oracle.dbtools.url.mapping.db;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * Names the database pool (and schema) a request was mapped to.
 */
public class DatabaseURLMappingIdentifier implements URLMappingTargetIdentifier {
	public DatabaseURLMappingIdentifier(final DataSourceIdentifier id) {
		this.id = id;
	}

	public DataSourceIdentifier id() {
		return id;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}

	private final DataSourceIdentifier id;
}
