/*
 * Loads a resource handler from two database queries scoped to a tenant, along with its template,
 * module, ETag handler and bind parameters. resourceHandler runs the handler query as the
 * principal returned by ApexListenerJDBCPrincipal.apexListener. It maps the row's columns, in
 * select order, onto a builder, a JDBCResourceTemplate and a ResourceModule, then runs the
 * parameter query for the handler id it read. The etag, module and resourceTemplate(handler)
 * methods later reach that template and module through casts, so they expect objects produced by
 * this class. Private helpers turn stored codes into content types, Java types, URI patterns and
 * ETag handlers.
 */
package oracle.dbtools.rt.resource.templates.jdbc;

import java.io.IOException;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.common.jdbc.JDBCPrincipal;
import oracle.dbtools.common.query.ColumnIterator;
import oracle.dbtools.common.query.QueryProvider;
import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.resource.templates.v2.HasResourceTemplates;
import oracle.dbtools.rt.resource.templates.v2.ResourceHandler;
import oracle.dbtools.rt.resource.templates.v2.ResourceModule;
import oracle.dbtools.rt.resource.templates.v2.ResourceParameter;
import oracle.dbtools.rt.resource.templates.v2.ResourceTemplate;
import oracle.dbtools.rt.web.SecurityConstraint;
import oracle.dbtools.rt.web.WebException;

final class JDBCResourceTemplates implements HasResourceTemplates {

    private final QueryProvider query;

    /**
     * The order of this select list is the order in which resourceHandler consumes columns through
     * ColumnIterator, so adding, removing or reordering a column means changing the matching next
     * calls.
     */
    private static final String GET_HANDLER_DATA = "select handler_id, handler_source_type, handler_format, handler_method, handler_mimes_allowed, module_origins_allowed, items_per_page, handler_require_https , handler_source, module_uri_prefix, template_uri_template, template_priority, template_etag_type, template_etag_query, module_id, module_parsing_schema from wwv_flow_rt$services where security_group_id  = :tenant_id and template_id = :id and handler_method  = :method";
    
    JDBCResourceTemplates (QueryProvider query) {
        this.query = query;
    }
    
    @Override
    public ResourceHandler etag(CompoundPrincipal principal, ResourceTemplate template) {
        // Works only for templates built by resourceHandler; any other ResourceTemplate fails the
        // cast with ClassCastException. Returns null when the stored ETag type was NONE.
        return ((JDBCResourceTemplates.JDBCResourceTemplate)template).etag;
    }

    @Override
    public ResourceModule module(CompoundPrincipal principal, ResourceTemplate template) {
        // Has the same cast requirement as etag and returns the module that resourceHandler
        // attached to the template.
        return ((JDBCResourceTemplates.JDBCResourceTemplate)template).module;
    }

    @Override
    public ResourceHandler resourceHandler(CompoundPrincipal principal, MultiTenantEntityPK templateId, String method) {
        // Both queries in this lookup run as this principal, derived from the caller's compound
        // principal.
        JDBCPrincipal apexListener = ApexListenerJDBCPrincipal.apexListener(principal);
        
        JDBCResourceHandler.Builder b = JDBCResourceHandler.jdbcBuilder();
        
        long tenantId = templateId.tenantId();
        // Stays -1 when no handler row matches, and that value is then passed to the parameter
        // query.
        long handlerId = -1;
        Iterator<ResultRow> rows = null;
        try {
            Map<String,Object> parameters = new HashMap<String,Object>();
            parameters.put("tenant_id", templateId.tenantId());
            parameters.put("id", templateId.entityId());
            // The bound method is always upper case, so "get" and "GET" bind the same value.
            parameters.put("method", method.toUpperCase());
            rows = query.query(apexListener, GET_HANDLER_DATA_STMT, parameters);
            // When no row matches, the builder gets no id, template or module, and only the no-op
            // allowableMethods runs.
            if (!rows.hasNext()) {
                allowableMethods(templateId);
            } else {
                // Only the first row is used; any further rows for the same tenant, template and
                // method are ignored.
                ResultRow row = rows.next(); 
                // Each next call consumes the following column of the row, so the calls below must
                // stay in select-list order.
                ColumnIterator columns = new ColumnIterator(row);
                handlerId = columns.next(Long.class);
                b.id(MultiTenantEntityPK.key(tenantId, handlerId));
                // Combines the source type and format columns, e.g. QUERY with CSV gives
                // "csv/query".
                b.contentType(type(columns.next(String.class), columns.next(String.class)));
                b.method(columns.next(String.class));
                // Splits the comma-delimited MIME list and registers each entry on the builder
                // separately; origins are handled the same way below.
                String[] mimesAllowed = Text.commaDelimited(columns.next(String.class));
                for (String mime : mimesAllowed) {
                    b.acceptable(mime);
                }
                String[] originsAllowed = Text.commaDelimited(columns.next(String.class));
                for (String origin : originsAllowed) {
                    b.originAllowed(origin);
                }
                // A null items_per_page leaves the builder's own setting untouched.
                Integer itemsPerPage = columns.next(Integer.class);
                if (itemsPerPage != null) {
                    b.itemsPerPage(itemsPerPage);
                }
                // The handler_require_https column is turned into the security constraint.
                SecurityConstraint securityConstraint = SecurityConstraint.fromString(columns.next(String.class));
                b.securityConstraint(securityConstraint);
                // handler_source is read as a character stream and copied fully into a string; an
                // IOException here becomes an internal error below.
                String content = StreamCopy.string(columns.next(Reader.class)); 
                b.content(content);
                JDBCResourceTemplates.JDBCResourceTemplate template = new JDBCResourceTemplates.JDBCResourceTemplate();
                template.id(templateId);
                // Joins the module URI prefix and the template URI template into the full pattern.
                template.pattern(pattern(columns.next(String.class), columns.next(String.class)));
                template.priority(columns.next(Integer.class));
                // Consumes template_etag_type and template_etag_query; a null result means the
                // type was NONE.
                ResourceHandler etag = etag(columns.next(String.class), columns.next(String.class));
                template.etag=etag;
                b.template(template);
                ResourceModule module = new ResourceModule();
                // Reads module_id; the module key reuses the template's tenant, so template and
                // module share tenantId.
                long entityId = columns.next(Long.class);
                MultiTenantEntityPK moduleId = MultiTenantEntityPK.key(templateId.tenantId(), entityId);
                template.parentId(moduleId);
                module.id(moduleId);
                module.parsingSchema(columns.next(String.class));
                b.module(module);
                // Stored on the template so module(principal, template) can return it after the
                // handler has been built.
                template.module = module;
            }
        } catch (IOException e) {
            throw WebException.internalError(e);
        } finally {
            // Closes the result set whether mapping succeeds or throws, before the second query
            // starts.
            Closeables.close(rows);
        }
        // Runs after the handler rows are closed, with the handlerId read above (or -1), and adds
        // each parameter to the same builder before build.
        parameters(apexListener, tenantId, handlerId, b);
        return b.build();
    }

    @Override
    public ResourceTemplate resourceTemplate(CompoundPrincipal principal, ResourceHandler handler) {
        // The cast requires a handler built by this class; returns that handler's template field.
        return ((JDBCResourceHandler)handler).template;
    }

    @Override
    public ResourceTemplate resourceTemplate(CompoundPrincipal principal, String path) {
        // Looking up a template by path always throws in this class.
        throw new UnsupportedOperationException("not expecting this to be called");
    }
    
    private void allowableMethods(MultiTenantEntityPK templateId) {
        // no-op: allowed methods are not computed
    }

    /**
     * Maps the stored ETag type to a handler. NONE gives null, and HASH gives a handler with empty
     * content. Any other value, including null, uses the stored query as content.
     */
    private ResourceHandler etag(String type, String query) {
        String content = "";
        if ("NONE".equals(type)) {
            return null;
        }
        if ("HASH".equals(type)) {
            content = "";
        } else {
            content = query;
        }
        ResourceHandler h = new ResourceHandler();
        h.etag();
        h.content(content);
        return h;
    }

    /**
     * Reads every parameter row for the handler within the tenant and adds each one to the
     * builder; zero rows add no parameters.
     */
    private void parameters(JDBCPrincipal principal, long tenantId, long handlerId, JDBCResourceHandler.Builder b) {
        Iterator<ResultRow> rows = null;
        try {
            Map<String,Object> parameters = new HashMap<String,Object>();
            parameters.put("tenant_id", tenantId);
            parameters.put("id", handlerId);
            rows = query.query(principal, GET_PARAM_DATA_STMT, parameters);
            while (rows.hasNext()) {
                ResultRow row = rows.next();
                ColumnIterator columns = new ColumnIterator(row);
                String name = columns.next(String.class);
                String alias = columns.next(String.class);
                // Defaults to HEADER; only the URI and RESPONSE sources switch to the URI kind, so
                // a null or unknown source stays HEADER.
                ResourceParameter.Kind kind = ResourceParameter.Kind.HEADER;
                String source = columns.next(String.class);
                if ("URI".equals(source) || "RESPONSE".equals(source)) {
                    kind = ResourceParameter.Kind.URI;
                }
                ParameterAccess access = ParameterAccess.value(columns.next(String.class));
                // An unknown or null param_type falls back to String.class.
                Class<?> type = type(columns.next(String.class));
                b.parameter(kind, name, alias, type, access);
            }
        } finally {
            Closeables.close(rows);
        }
    }

    /**
     * The prefix is trimmed but the pattern is not, e.g. " hr/" plus "emp/:id" gives "hr/emp/:id";
     * a null prefix returns the pattern unchanged.
     */
    private String pattern(String uriPrefix, String pattern) {
        if (uriPrefix != null) {
            return (uriPrefix.trim()) + pattern;
        }
        return pattern;
    }

    /**
     * Maps stored parameter type codes to Java classes; any unmatched code, including null, yields
     * String.class.
     */
    private Class<?> type(String paramType) {
        if ("STRING".equals(paramType)) {
            return String.class;
        } else if ("INT".equals(paramType)) {
            return Integer.class;
        } else if ("DOUBLE".equals(paramType)) {
            return Double.class;
        } else if ("BOOLEAN".equals(paramType)) {
            return Boolean.class;
        } else if ("LONG".equals(paramType)) {
            return Long.class;
        } else if ("TIMESTAMP".equals(paramType)) {
            return java.sql.Timestamp.class;
        }
        return String.class;
    }

    /**
     * Chooses a content type string from source type and format. QUERY uses the format only to
     * pick CSV over JSON, and an unmatched type keeps the class-name default.
     */
    private String type(String type, String format) {
        String contentType = "oracle.dbtools.rt.web.ResourceGenerator";
        if ("QUERY".equals(type)) {
            if ("CSV".equals(format)) {
                contentType = "csv/query";
            } else {
                contentType = "json/query";
            }
        } else if ("QUERY_1_ROW".equals(type)) {
            contentType = "json/query;type=single";
        } else if ("PLSQL".equals(type)) {
            contentType = "plsql/block";
        } else if ("FEED".equals(type)) {
            contentType = "json/query;type=feed";
        }
        return contentType;
    }

    /**
     * The named binds match the map keys set in resourceHandler: tenant_id and id as Long, method
     * as String.
     */
    private static final Statement GET_HANDLER_DATA_STMT =
        StatementBuilder
        .query()
        .append(GET_HANDLER_DATA)
        .parameter("tenant_id", Long.class, ParameterAccess.IN)
        .parameter("id", Long.class, ParameterAccess.IN)
        .parameter("method", String.class, ParameterAccess.IN)
        .build();
    
    private static final String GET_PARAM_DATA = "select p.name,p.bind_variable_name,p.source_type,p.access_method,p.param_type from wwv_flow_rt$parameters p where p.security_group_id = :tenant_id and p.handler_id = :id";
    
    /**
     * Binds tenant_id and the handler id read by the first query.
     */
    private static final Statement GET_PARAM_DATA_STMT =
        StatementBuilder
        .query()
        .append(GET_PARAM_DATA)
        .parameter("tenant_id", Long.class, ParameterAccess.IN)
        .parameter("id", Long.class, ParameterAccess.IN)
        .build();
    
    
    /**
     * A resource template that also carries its ETag handler and owning module.
     */
    class JDBCResourceTemplate extends ResourceTemplate {
        /**
         * Filled by resourceHandler; null when the ETag type is NONE.
         */
        ResourceHandler etag;
        ResourceModule module;
    }

}
