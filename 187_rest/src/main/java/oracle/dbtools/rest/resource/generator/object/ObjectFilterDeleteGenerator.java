/*
 * Deletes every row of a table or view selected by the collection query for the request, which
 * requires a q parameter. The query is built without pagination and its text is wrapped as delete
 * from(...). It is bound with the same parameters and executed as a call on the injected
 * connection. The affected-row count is written as {"rowsDeleted": n} and the connection is then
 * committed. A missing q gives a bad request before the metadata is even checked.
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

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Generator to handle object delete with filter
 *
 **/
@Provides
@Named("object/action;type=delete_filter")
public class ObjectFilterDeleteGenerator implements ResourceGenerator {

  private final Connection conn;
  private final JDBCResources jdbc;
  private final JDBCStatements  jdbcStatements;
  private final JSONStreams      json;
  private final ObjectStatements stmts;

  @Inject
  ObjectFilterDeleteGenerator(final Connection conn, final JDBCResources jdbc, final JDBCStatements  jdbcStatements, final JSONStreams json, final ObjectStatements stmts){
    this.conn = conn;
    this.jdbc = jdbc;
    this.jdbcStatements = jdbcStatements;
    this.json = json;
    this.stmts = stmts;
  }

  /**
   * Reason attached to the q parameter when it is absent.
   */
  private static final Translatable FILTER_MISSING = new TranslatableMessage(ResourceGeneratorMessages.class, "DeleteMissingFilter", "");

  @Override
  public void service(final ResourceGeneratorMetadata metadata,
                      final HttpServletRequest request,
                      final HttpServletResponse response)
      throws ServletException, IOException {
    // Only presence is checked, so ?q= yields an empty string and passes.
    String filterQuery = request.getParameter("q");
    if(filterQuery == null){
      throw new BadRequestException(Reason.reason("q", FILTER_MISSING));
    }
    if(metadata instanceof JDBCTabularGeneratorMetadata){
      JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata)metadata;
      JDBCTabularGeneratorMetadata collectionQuery = stmts.collectionQuery(objectMetadata);
      // Pagination is switched off so the statement built from this metadata is not limited to one
      // page of rows.
      collectionQuery = collectionQuery.modify()
                           .pagination(PaginationMetadata.NOT_PAGINATED)
                           .build();
      Statement queryStmt = jdbc.queryStatement(collectionQuery, request);
      // Statement text and bind values both come from the same metadata, so the values line up
      // with the placeholders in the text.
      ImmutableMap<String, Object> parameters = jdbc.parameters(collectionQuery, request);

      // For example, query text select * from EMP where … becomes delete from(select * from EMP
      // where …), which deletes through the inline view.
      Statement stmt = queryStmt.modify()
          .prepend("delete from(")
          .append(")")
          .build();
      BindableCall call = null;
      try{
        // Run as a call rather than a query so that the affected-row count is available from the
        // results.
        call = jdbcStatements.call(conn, stmt);
        call.bind(parameters);
        BindableCallResults results = call.execute();
        // The content type is set before the writer is obtained, so it applies to the writer's
        // output.
        response.setContentType(ContentTypes.JSON.mediaType());
        // This local variable shadows the json field, which is why the factory is reached through
        // this.json.
        JSONWriter json = this.json.jsonWriter(response.getWriter());
        json.startObject();
        json.propertyName("rowsDeleted");
        json.value(results.rowsAffected());
        json.endObject();
        // Reached only after the JSON has been written; an SQLException raised earlier skips the
        // commit.
        conn.commit();

      }catch(SQLIntegrityConstraintViolationException e){
        // For example, rows still referenced by a foreign key surface here as a bad-request error.
        throw IntegrityConstraintViolations.handle(e);
      }catch(SQLException e){
        throw JDBCServletResponseExceptions.handle(e);
      }
    } else{
      throw new IllegalArgumentException();
    }
  }
}
