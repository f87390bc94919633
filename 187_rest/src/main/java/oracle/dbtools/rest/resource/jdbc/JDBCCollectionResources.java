/*
 * Supplies builders for the three JDBC resource kinds: a single item, an item from a callable
 * result, and a collection of rows.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.sql.ResultSet;

import oracle.dbtools.rest.resource.CollectionResources;

public abstract interface JDBCCollectionResources
    extends CollectionResources<ResultSet>
{
    public abstract JDBCItemResource.Builder item();

    public abstract JDBCCallableItemResource.Builder callItem();

    public abstract JDBCCollectionResource.Builder collection();
}
