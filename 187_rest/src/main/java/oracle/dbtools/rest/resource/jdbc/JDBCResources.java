/*
 * Turns a chosen JDBC resource and an HTTP request into bound JDBC statements and back. Callers
 * find the generator metadata first, then get a bound call or query, and after a call read the
 * outbound values as headers and parameters.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

public interface JDBCResources {
    BindableCall call(ResourceGeneratorMetadata metadata, HttpServletRequest request) throws SQLException, IOException;

    /**
     * Throws IllegalStateException in the shown implementation when no resource can supply
     * metadata.
     */
    ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosenResource);

    JDBCResourcesProvider.CallResults outboundParameters(Iterable<? extends ResourceGeneratorParameter> resourceParameters,
            BindableCallResults results);

    BindableQuery query(ResourceGeneratorMetadata metadata, HttpServletRequest request) throws SQLException, IOException;

    /**
     * Extracts typed request values for the generator's IN and INOUT parameters.
     */
    ImmutableMap<String, Object> parameters(ResourceGeneratorMetadata metadata, HttpServletRequest request)
            throws IOException;

    /**
     * Builds the query text with filtering and pagination applied but binds nothing.
     */
    Statement queryStatement(ResourceGeneratorMetadata metadata, HttpServletRequest request);
}
