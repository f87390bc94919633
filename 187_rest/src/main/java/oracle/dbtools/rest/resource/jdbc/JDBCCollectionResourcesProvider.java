/*
 * Creates builders for JDBC item, callable-item and collection resources, all sharing one
 * Dependencies bundle assembled at injection time. Every builder produced by one provider instance
 * therefore sees the same log, JSON, identifier, result-set, pagination and hyperlink services.
 */
package oracle.dbtools.rest.resource.jdbc;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.rest.resource.Hyperlinks;
import oracle.dbtools.rest.resource.ResourceIdentifiers;

@Provides
public class JDBCCollectionResourcesProvider implements JDBCCollectionResources {
  /**
   * Built once in the constructor and passed to each builder created below; the provider keeps no
   * other state.
   */
  private final Dependencies deps;
  
  @Inject JDBCCollectionResourcesProvider(Log log, JSONStreams json, ResourceIdentifiers ids, ResultSets resultSets, 
                                   Pagination pagination, Hyperlinks links) {
    deps = new Dependencies(log, json, ids, resultSets, pagination, links);
  }
  
  @Override public JDBCItemResource.Builder item() {
    return new JDBCItemResourceImpl.Builder(deps);
  }
  
  @Override public JDBCCallableItemResource.Builder callItem() {
    return new JDBCCallableItemResourceImpl.Builder(deps);
  }
  
  @Override public JDBCCollectionResource.Builder collection() {
    return new JDBCCollectionResourceImpl.Builder(deps);
  }
}
