package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * The statement of a resource handler: its source, with the handler's parameters.
 */
public interface JDBCResourceStatements {
	Statement call(ResourceGeneratorMetadata metadata);

	Statement query(ResourceGeneratorMetadata metadata);
}
