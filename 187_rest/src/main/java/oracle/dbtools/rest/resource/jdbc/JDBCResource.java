package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Gives the generator metadata of the database resources of its kind (e.g. tables and views,
 * procedures).
 */
public interface JDBCResource {
	/**
	 * @return the metadata of the chosen handler, or null when it is not of this kind
	 */
	ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosen);
}
