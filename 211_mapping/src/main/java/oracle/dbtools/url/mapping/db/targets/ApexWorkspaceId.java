package oracle.dbtools.url.mapping.db.targets;

import java.math.BigInteger;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.SchemaIdentifier;

/**
 * The APEX workspace of a schema: the schema's data source and the workspace's security group id.
 */
public class ApexWorkspaceId implements SchemaIdentifier {

	public ApexWorkspaceId(DataSourceIdentifier dataSource, BigInteger workspaceId) {
		this.dataSource = dataSource;
		this.workspaceId = workspaceId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T id() {
		return (T) workspaceId;
	}

	@Override
	public String schema() {
		return dataSource.schema();
	}

	@Override
	public String toString() {
		return dataSource + " workspace " + workspaceId;
	}

	private final DataSourceIdentifier dataSource;
	private final BigInteger workspaceId;
}
