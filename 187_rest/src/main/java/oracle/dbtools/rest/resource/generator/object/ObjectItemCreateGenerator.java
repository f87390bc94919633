/*
 * Handles a create request for a tabular object item. The incoming metadata is rewritten into an
 * insert statement, executed with values bound from the request, and committed on the injected
 * connection. Outbound parameter values from the insert are encoded into an identifier, and the
 * location resolved from it is returned in the X-APEX-FORWARD header with a 201 status.
 * Integrity-constraint and other SQL errors become servlet-level exceptions, and metadata of any
 * other type is rejected.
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
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.ResourceIdentifiers;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Action for creating an Object (or table, view) item.
 */
@Provides
@Named("object/action;type=create")
public class ObjectItemCreateGenerator implements ResourceGenerator {
    /**
     * Connection that the insert is committed on, once the call has run and its outbound values
     * have been read.
     */
    private final Connection conn;
    /**
     * Encodes the outbound parameter values into the identifier that the new item's location is
     * built from.
     */
    private final ResourceIdentifiers ids;
    private final JDBCResources jdbc;
    private final ObjectStatements stmts;

    @Inject
    ObjectItemCreateGenerator(Connection conn, JDBCResources jdbc, ObjectStatements stmts, ResourceIdentifiers ids) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.stmts = stmts;
        this.ids = ids;
    }

    @Override
    public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (metadata instanceof JDBCTabularGeneratorMetadata) {
            JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata) metadata;
            // From here on, metadata is the insert statement's metadata, so both the call and the
            // outbound parameter lookup use the insert's parameters.
            metadata = stmts.insertItem(objectMetadata);

            BindableCall call = null;
            try {
                call = jdbc.call(metadata, request);
                BindableCallResults results = call.execute();
                JDBCResourcesProvider.CallResults outbound = jdbc.outboundParameters(metadata.parameters(), results);
                // A SQLException thrown before this point skips the commit.
                conn.commit();

                // All values in the outbound parameters are encoded together. A single generated
                // key gives a one-value identifier, and several outbound parameters all contribute
                // to it.
                String location = ids.encode(outbound.parameters().values());
                UriRequest uri = UriRequest.uriRequest(request);
                response.setHeader("X-APEX-FORWARD", uri.resolveLocation(location));
                response.setStatus(HttpServletResponse.SC_CREATED);
            } catch (SQLIntegrityConstraintViolationException e) {
                throw IntegrityConstraintViolations.handle(e);
            } catch (SQLException e) {
                throw JDBCServletResponseExceptions.handle(e);
            }
        } else {
            // Only tabular metadata can be turned into an insert statement.
            throw new IllegalArgumentException();
        }
    }
}
