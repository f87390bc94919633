/*
 * Handles a delete request for a tabular object item. The metadata is rewritten into a delete
 * statement, executed with values bound from the request, and committed, and then a JSON object
 * reporting the affected row count is written to the response. Integrity-constraint violations and
 * other SQL errors are turned into servlet-level exceptions, and non-tabular metadata is rejected.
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
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Action for deleting an object item.
 */
@Provides
@Named("object/action;type=delete")
public class ObjectItemDeleteGenerator implements ResourceGenerator {
    private final Connection conn;
    private final JDBCResources jdbc;
    /**
     * Factory for the JSON writer that wraps the response writer. In service a local variable of
     * the same name shadows it.
     */
    private final JSONStreams json;
    private final ObjectStatements stmts;


    @Inject
    ObjectItemDeleteGenerator(Connection conn, JDBCResources jdbc, JSONStreams json, ObjectStatements stmts) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.json = json;
        this.stmts = stmts;
    }

    @Override
    public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (metadata instanceof JDBCTabularGeneratorMetadata) {
            JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata) metadata;
            // The call below runs the delete statement built from the object metadata, not the
            // original metadata.
            metadata = stmts.deleteItem(objectMetadata);

            BindableCall call = null;
            try {
                call = jdbc.call(metadata, request);
                BindableCallResults results = call.execute();
                // The commit happens before any output, so the body describes a change that is
                // already committed.
                conn.commit();

                // The content type is set before getWriter is called, because the servlet API
                // ignores encoding changes made after the writer is obtained.
                response.setContentType(ContentTypes.JSON.mediaType());

                // this.json is the stream factory. The local json is the writer for this response.
                JSONWriter json = this.json.jsonWriter(response.getWriter());
                json.startObject();

                json.propertyName("rowsDeleted");
                // If no row matches, the body reports rowsDeleted as 0, and one matched row
                // reports 1.
                json.value(results.rowsAffected());

                json.endObject();
            } catch (SQLIntegrityConstraintViolationException e) {
                // Caught before SQLException because it is a subclass of it.
                throw IntegrityConstraintViolations.handle(e);
            } catch (SQLException e) {
                throw JDBCServletResponseExceptions.handle(e);
            }
        } else {
            // Non-tabular metadata cannot produce a delete statement.
            throw new IllegalArgumentException();
        }
    }
}
