/*
 * Declares the contract for item endpoints that render one ResultSet row, where modify() yields a
 * builder seeded from an existing resource and the builder methods set editability, metadata
 * links, field filtering, key fields and the parent path.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.sql.ResultSet;

import oracle.dbtools.rest.resource.ItemResource;

/** 
 * Defines behaviour that is common to all operations on JDBC-backed item endpoints
 */
public interface JDBCItemResource extends ItemResource<ResultSet> {
  @Override JDBCItemResource.Builder modify();

  interface Builder extends ItemResource.Builder {
    @Override JDBCItemResource build();
    
    Builder editable(boolean editable);    
    Builder hasMetadata(boolean hasMetadata);   
    Builder ignoreFields(String... fields);
    Builder includeKeyFields(boolean includeKeyFields);
    Builder itemFilter(ItemFilter itemFilter);
    Builder keyFields(Iterable<String> fields);
    Builder keyFields(String... fields);
    Builder parent(String path);
  }
}
