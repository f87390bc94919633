/*
 * Handles an update request for a tabular object item. The metadata is rewritten into an upsert
 * statement, executed with values bound from the request, and committed. No body or status is set.
 * The X-APEX-FORWARD header is set to the request's own absolute location. Integrity-constraint
 * violations and other SQL errors are converted into servlet-level exceptions, and non-tabular
 * metadata is rejected.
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
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Action for updating an object item.
 */
@Provides
@Named("object/action;type=update")
public class ObjectItemUpdateGenerator implements ResourceGenerator {
    private final Connection conn;
    private final JDBCResources jdbc;
    private final ObjectStatements stmts;

    @Inject
    ObjectItemUpdateGenerator(Connection conn, JDBCResources jdbc, ObjectStatements stmts) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.stmts = stmts;
    }

    @Override
    public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (metadata instanceof JDBCTabularGeneratorMetadata) {
            JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata) metadata;
            // The call below runs the upsert statement built from the object metadata, not the
            // original metadata.
            metadata = stmts.upsertItem(objectMetadata);

            BindableCall call = null;
            try {
                call = jdbc.call(metadata, request);
                // The call's results are discarded: no row count or outbound values are read.
                call.execute();
                // The commit is reached only if execution succeeded.
                conn.commit();

                UriRequest uri = UriRequest.uriRequest(request);
                // Unlike create, no new identifier is encoded. The forward target is the absolute
                // location of this same request.
                response.setHeader("X-APEX-FORWARD", uri.getAbsoluteLocation());
            } catch (SQLIntegrityConstraintViolationException e) {
                // Caught before SQLException because it is a subclass of it.
                throw IntegrityConstraintViolations.handle(e);
            } catch (SQLException e) {
                throw JDBCServletResponseExceptions.handle(e);
            }
        } else {
            // Non-tabular metadata cannot produce an upsert statement.
            throw new IllegalArgumentException();
        }
    }
}
