/*
 * Runs the query built from the request and metadata, then renders the result set as JSON, either
 * as a paginated collection or as a single item, depending on the resource type fixed at
 * construction. service gets the statement from JDBCResources, executes it and passes the rows to
 * a resource built by collectionResource or itemResource. Those two methods configure a builder
 * from the metadata and add key and ignored-field settings only for JDBCResourceGeneratorMetadata.
 * Subclasses may rewrite the metadata before calling service. The result set and statement are
 * closed in a finally block on every path.
 */
package oracle.dbtools.rest.resource.generator.json;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.ResourceType;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCItemResource;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;

/**
 * Abstract resource generator that executes JDBC queries and streams JSON.
 *
 */
public abstract class JSONResourceGeneratorBase implements ResourceGenerator {

  private final JDBCResources       jdbc;
  private final Pagination          pagination;
  private final JDBCCollectionResources  resources;
  /**
   * Chosen by the subclass constructor; it picks the branch in service for every request this
   * instance handles.
   */
  private final ResourceType        resourceType;

  protected JSONResourceGeneratorBase(final JDBCResources jdbc,
                                      final JDBCCollectionResources resources,
                                      final Pagination pagination,
                                      final ResourceType resourceType) {
    this.jdbc = jdbc;
    this.resources = resources;
    this.pagination = pagination;
    this.resourceType = resourceType;
  }

  @Override
  public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request,
                      final HttpServletResponse response) throws ServletException, IOException {
    BindableQuery stmt = null;
    ResultSet rs = null;
    try {
      stmt = jdbc.query(metadata, request);
      switch(resourceType) {
        case COLLECTION:
          // Pagination state is taken from the request and the metadata's pagination settings, and
          // is handed to the collection renderer together with the rows.
          PaginationState state = pagination.startPagination(request, metadata.pagination());
          rs = stmt.executeQuery();
          collectionResource(metadata).generate(request, response, rs, state);
          break;
        case ITEM:
          rs = stmt.executeQuery();
          itemResource(metadata).generate(request, response, rs);
          break;
        // Any other resource type executes nothing and writes no body, but the statement is still
        // closed below.
        default:
          break;
      }
    } catch (SQLException e) {
      // JDBC failures are translated into a servlet-level response exception rather than escaping
      // as SQLException.
      throw JDBCServletResponseExceptions.handle(e);
    } finally{
      // Runs on success and on failure, so rs and stmt are released even when rendering throws; rs
      // is still null if the failure came before executeQuery.
      Closeables.close(rs, stmt);
    }
  }

  /**
   * Page size comes from metadata.pagination().limit(), so collection metadata must carry
   * pagination settings.
   */
  protected JDBCCollectionResource collectionResource(final ResourceGeneratorMetadata metadata) {
    final JDBCCollectionResource.Builder collection = resources.collection();
    collection.editable(metadata.editable())
              .pageSize(metadata.pagination().limit());
    // Other metadata types leave hasMetadata, ignored fields and key fields at the builder's
    // defaults.
    if(metadata instanceof JDBCResourceGeneratorMetadata) {
      final JDBCResourceGeneratorMetadata jdbcMetadata = ((JDBCResourceGeneratorMetadata)metadata);
      collection.hasMetadata(jdbcMetadata.hasMetadata());
      collection.ignoreFields(jdbcMetadata.ignoredFields());
      collection.includeKeyFields(jdbcMetadata.includeKeyFields());
      collection.keyFields(jdbcMetadata.keyFields());
    }
    return collection.build();
  }

  protected JDBCItemResource itemResource(final ResourceGeneratorMetadata metadata) {
    final JDBCItemResource.Builder item = resources.item();
    item.editable(metadata.editable());
    if(metadata instanceof JDBCResourceGeneratorMetadata) {
      final JDBCResourceGeneratorMetadata jdbcMetadata = ((JDBCResourceGeneratorMetadata)metadata);
      item.hasMetadata(jdbcMetadata.hasMetadata());
      item.ignoreFields(jdbcMetadata.ignoredFields());
      item.includeKeyFields(jdbcMetadata.includeKeyFields());
      item.keyFields(jdbcMetadata.keyFields());
    }
    return item.build();
  }
}
