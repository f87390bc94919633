package oracle.dbtools.url.mapping.db.targets;

import oracle.dbtools.common.config.db.DataSourceIdentifier;

/**
 * Interface for accessing type safe schema target information.
 *
 */
public interface SchemaTargets {

    /**
     *
     * Utility method for obtaining a {@link SchemaTarget}.
     *
     * @param id - the data source identifier for non-alias and non-DB proxy user schemas.
     * @return the schema target, or null if it could not be loaded
     */
    SchemaTarget schemaTarget(DataSourceIdentifier id);

    /**
     *
     * Utility method to obtain a {@link SchemaTarget}.
     *
     * @param id - the data source identifier for alias and DB proxy user schemas.
     * @param schemaAlias - the alias mapped to the schema
     * @return the schema target, or null if it could not be loaded
     */
    SchemaTarget schemaTarget(DataSourceIdentifier id, String schemaAlias);
}
