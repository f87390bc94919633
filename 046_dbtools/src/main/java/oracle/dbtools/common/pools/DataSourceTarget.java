package oracle.dbtools.common.pools;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.provider.HasConnection;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * A database target by identifier: its configuration, connections and PDB resolution.
 */
public interface DataSourceTarget extends HasConnection {
	
	Configuration conf();

	/**
	 * If this instance represents a common-CDB target then attempt to resolve
	 * regular PDB identifier otherwise returns {@code null}.
	 * 
	 * @param maybePDBIdentifier PDB identifier hopefully
	 * 
	 * @return PDB-qualified target or {@code null}
	 */
	DataSourceTarget resolve(String maybePDBIdentifier);
	
	@Override
	boolean equals(Object other);
	
	@Override
	int hashCode();

	DataSourceIdentifier id();
	
	boolean isValid();
	
	DataSourceTarget.Builder modify();
	
	@Override
	String toString();
	
	/**
	 * Mutable version of parent.
	 */
	public interface Builder extends DataSourceIdentifier.Attributes {
		
		DataSourceTarget build();

		Builder container(String container);
		
		Builder pool(String pool);
		
		Builder poolType(PoolType poolType);
		
		Builder schema(String schema);
		
		Builder schemaType(SchemaType schemaType);
		
		Builder service(String service);
	}
}
