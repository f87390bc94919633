/*
 * Runs a PL/SQL call described by callable metadata and returns its outbound values as a JSON
 * item. ObjectStatements rewrites the metadata, JDBCResources binds the request into a call, and
 * the call's results are matched to the declared parameters. The results are then rendered by a
 * callable item resource, and the injected connection is committed. Integrity violations become
 * bad-request errors and other SQL errors are translated the same way the other generators do it.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCCallableItemResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;

/**
 * Generates a resource for a PL/SQL call.
 *
 */
@Provides
@Named("object/execute")
public class ObjectExecuteGenerator implements ResourceGenerator {

  private final Connection conn;
  private final JDBCResources jdbc;
  private final ObjectStatements stmts;
  private final JDBCCollectionResources resources;

  @Inject
  ObjectExecuteGenerator(final Connection conn,
                         final JDBCResources jdbc,
                         final JDBCCollectionResources resources,
                         final ObjectStatements stmts){
    this.conn = conn;
    this.jdbc = jdbc;
    this.stmts = stmts;
    this.resources = resources;
  }

  @Override
  public void service(ResourceGeneratorMetadata metadata,
      final HttpServletRequest request,
      final HttpServletResponse response)
          throws ServletException, IOException {
    // Non-callable metadata is rejected with IllegalArgumentException before any call is made.
    if(metadata instanceof JDBCCallableGeneratorMetadata){
      JDBCCallableGeneratorMetadata objectMetadata = (JDBCCallableGeneratorMetadata)metadata;
      metadata = stmts.execute(objectMetadata);
      BindableCall call = null;
      try{
        call = jdbc.call(metadata, request);
        BindableCallResults results = call.execute();
        // Pairs the declared parameters of the rewritten metadata with the call results to pick
        // out the outbound values.
        JDBCResourcesProvider.CallResults outbound = jdbc.outboundParameters(metadata.parameters(), results);
        itemResource(metadata).generate(request, response, outbound);
        // The commit comes after the response is generated, so an SQLException while executing or
        // rendering skips it.
        conn.commit();
      }catch(SQLIntegrityConstraintViolationException e){
        throw IntegrityConstraintViolations.handle(e);
      }catch(SQLException e){
        throw JDBCServletResponseExceptions.handle(e);
      }
    } else{
      throw new IllegalArgumentException();
    }
  }

  /**
   * Mirrors the JSON base class's item configuration but uses the callItem builder, whose resource
   * renders call results rather than a ResultSet.
   */
  protected JDBCCallableItemResource itemResource(final ResourceGeneratorMetadata metadata) {
    final JDBCCallableItemResource.Builder item = resources.callItem();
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
