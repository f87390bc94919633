/*
 * Serves a REST resource whose handler is a PL/SQL block. The configured call is bound from the
 * request, OWA is initialised with the request headers, and the block is executed. Outbound
 * parameters named as headers are mapped onto the response, and X-APEX-STATUS-CODE sets the
 * status. If the block returns no outbound parameters, the page it printed through OWA is streamed
 * by `OracleWebAccess.service`; otherwise the outbound values are rendered as an item resource, in
 * JSON unless a content type was already set. The transaction is committed only after the response
 * is produced, and `SQLException`s are translated into servlet errors.
 */
package oracle.dbtools.rest.resource.generator.plsql;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.rest.resource.generator.GeneratesResource;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCCallableItemResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;

@Provides
@Named("plsql/block")
@GeneratesResource(
        label       = @TranslatableText(type=ResourceGeneratorMessages.class,id="PLSQL_LABEL"),
        description = @TranslatableText(type=ResourceGeneratorMessages.class,id="PLSQL_DESCRIPTION"),
        example     = "begin insert into media values(:path,:content_type,:body); end;"
)
public class PLSQLGenerator implements ResourceGenerator {


    private final Connection conn;
    private final JDBCResources jdbc;
    private final JSONObjects json;
    private final OracleWebAccess owa;
    private final JDBCCollectionResources resources;



    @Inject
    PLSQLGenerator(          Connection conn,
                             JDBCResources jdbc,
                             JSONObjects json,
                             OracleWebAccess owa,
                             JDBCCollectionResources resources
                   ) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.json = json;
        this.owa  = owa;
        this.resources=resources;
    }



    @Override
    public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        BindableCall call = null;
        try {
            call = jdbc.call(metadata, request);
            // Runs before the block executes so any OWA output calls inside the block see the
            // current request's headers.
            owa.init(request);
            BindableCallResults results = call.execute();
            JDBCResourcesProvider.CallResults outbound = jdbc.outboundParameters(metadata.parameters(), results);
            int status = 200;
            for (Map.Entry<String, String> header : outbound.headers().entries()) {
                if ("X-APEX-STATUS-CODE".equalsIgnoreCase(header.getKey())) {
                    status = HttpStatusCode.statusCode(header.getValue());
                } else {
                    response.addHeader(header.getKey(), header.getValue());
                }
            }
            // Set before delegating to `OracleWebAccess.service`, which reads it back as the
            // existing status and keeps it unless the printed page declares a non-200 status.
            response.setStatus(status);
            if (outbound.parameters().isEmpty()) {
                owa.service(request, response);
            } else {
                if (response.getContentType() == null) {
                    response.setContentType(ContentTypes.JSON.mediaType());
                }
                itemResource(metadata).generate(request, response, outbound);
            }
            // Reached only when execution and rendering succeed; any exception skips the commit,
            // although the call is still closed in the finally block.
            conn.commit();
        } catch (SQLException e) {
            throw JDBCServletResponseExceptions.handle(e);
        } finally {
            Closeables.close(call);
        }
    }

    /**
     * Builds the item renderer from the metadata's editable flag; key fields, ignored fields and
     * metadata links are copied only for `JDBCResourceGeneratorMetadata`, otherwise the builder's
     * defaults apply.
     */
    protected JDBCCallableItemResource itemResource(ResourceGeneratorMetadata metadata) {
        JDBCCallableItemResource.Builder item = resources.callItem();
        item.editable(metadata.editable());
        if (metadata instanceof JDBCResourceGeneratorMetadata) {
            JDBCResourceGeneratorMetadata jdbcMetadata = (JDBCResourceGeneratorMetadata)metadata;
            item.hasMetadata(jdbcMetadata.hasMetadata());
            item.ignoreFields(jdbcMetadata.ignoredFields());
            item.includeKeyFields(jdbcMetadata.includeKeyFields());
            item.keyFields(jdbcMetadata.keyFields());
        }
        return item.build();
    }

}
