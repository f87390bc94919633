/*
 * Implements JDBCResources over one injected JDBC connection. parameters() configures a request
 * parser from the generator metadata and turns its parsed multimap into an immutable name-to-value
 * map. call() and query() bind that map onto statements from JDBCResourceStatements and close the
 * statement if binding fails, leaving it open for the caller otherwise. queryStatement() adds an
 * optional filter taken from the "q" request parameter and then pagination. outboundParameters()
 * splits the values returned by a call into response headers and parameters.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.common.immutables.MultiMaps;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.query.filtering.ClauseBuilder;
import oracle.dbtools.query.filtering.impl.FilterSyntaxException;
import oracle.dbtools.query.filtering.impl.FilteredSQLQuery;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.requests.RequestParameters;
import oracle.dbtools.rest.requests.RequestParametersParser;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.jdbc.marshal.JSONDBUnmarshalEventHandler;
import oracle.dbtools.rest.resource.jdbc.marshal.JSONDBUnmarshalEventHandlerImpl;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

@Provides
public class JDBCResourcesProvider implements JDBCResources {
    private final ClauseBuilder clauseBuilder;
    /**
     * Every call and query opened by this provider uses this one connection.
     */
    private final Connection conn;
    private final JDBCStatements jdbc;
    private final Iterable<JDBCResource> jdbcResources;
    private final Maps maps;
    private final MultiMaps multiMaps;
    private final JDBCPagination pagination;
    private final RequestParameters requests;
    private final JDBCResourceStatements stmts;

    @Inject
    JDBCResourcesProvider(Connection conn, JDBCStatements jdbc, RequestParameters requests,
            JDBCResourceStatements stmts, JDBCPagination pagination, ClauseBuilder clauseBuilder,
            Iterable<JDBCResource> jdbcResources) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.stmts = stmts;
        this.requests = requests;
        this.maps = Immutables.maps();
        this.multiMaps = Immutables.multiMaps();
        this.pagination = pagination;
        this.clauseBuilder = clauseBuilder;
        this.jdbcResources = jdbcResources;
    }

    @Override
    public BindableCall call(ResourceGeneratorMetadata metadata, HttpServletRequest request)
            throws SQLException, IOException {
        // Parameters are parsed before any statement is opened, so an IOException from parsing
        // leaves nothing to close.
        ImmutableMap<String, Object> parameters = parameters(metadata, request);
        Statement stmt = stmts.call(metadata);
        BindableCall call = null;
        // Only a SQLException closes the call. If jdbc.call itself throws, call is still null and
        // nothing is closed. On success the caller owns the returned call and must close it.
        try {
            call = jdbc.call(conn, stmt);

            call.bind(parameters);
            return call;
        } catch (SQLException e) {
            if (call != null) {
                call.close();
            }
            throw e;
        }
    }

    @Override
    public ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosenResource) {
        ResourceGeneratorMetadata metadata = null;

        // The first resource that returns non-null metadata wins, so the iteration order of
        // jdbcResources decides between resources that could both answer.
        for (JDBCResource jdbcResource : jdbcResources) {
            metadata = jdbcResource.generatorMetadata(chosenResource);
            if (metadata != null) {
                break;
            }
        }

        if (metadata == null) {
            throw new IllegalStateException("Could not generate metadata for: " + chosenResource);
        }

        return metadata;
    }

    @Override
    public CallResults outboundParameters(Iterable<? extends ResourceGeneratorParameter> resourceParameters,
            BindableCallResults results) {
        ImmutableMap.Builder<String, Object> params = maps.builder();
        ImmutableMultiMap.Builder<String, String> headers = multiMaps.builder();

        for (ResourceGeneratorParameter parameter : resourceParameters) {
            // OUT and INOUT values are read back by parameter name and declared type. Null results
            // are skipped entirely, so they appear in neither map.
            if (ParameterAccess.IN != parameter.access()) {
                Object value = results.get(parameter.name(), parameter.type());
                if (value != null) {
                    // HEADER parameters become string header values under their alias. All others
                    // keep their typed value under the same alias.
                    if (ResourceGeneratorParameter.Kind.HEADER == parameter.kind()) {
                        headers.add(parameter.alias(), PrimitiveTypes.string(value));
                    } else {
                        params.add(parameter.alias(), value);
                    }
                }
            }
        }
        return new CallResultsImpl(headers.build(), params.build());
    }

    @Override
    public ImmutableMap<String, Object> parameters(ResourceGeneratorMetadata metadata, HttpServletRequest request)
            throws IOException {
        Iterable<? extends ResourceGeneratorParameter> resourceParameters = metadata.parameters();
        JSONDBUnmarshalEventHandler.Builder parameterHander = JSONDBUnmarshalEventHandlerImpl.builder();

        ImmutableMap.Builder<String, DataType> datatypeMap = maps.builder();
        Map<String, Class<?>> declaredTypes = new HashMap<String, Class<?>>();

        RequestParametersParser.Builder parser = requests.requestParser();
        // The body is parsed unless the call statement itself uses a parameter named "body". The
        // call form is checked even when the request is for a query.
        parser.parseBody(parseBody(metadata));
        parser.pattern(metadata.pattern());
        parser.filterStatement(metadata.content());
        parser.pagination(metadata.pagination());

        for (ResourceGeneratorParameter parameter : resourceParameters) {
            ParameterAccess access = parameter.access();
            // Only IN and INOUT parameters are read from the request.
            if (ParameterAccess.IN != access && ParameterAccess.INOUT != access) {
                continue;
            }
            if (ResourceGeneratorParameter.Kind.HEADER == parameter.kind()) {
                // Maps the request header named by the alias onto the bind parameter name.
                parser.header(parameter.alias(), parameter.name());
            } else {
                if (parameter.aliasing() != null) {
                    parser.uriAliasing(parameter.aliasing(), parameter.name());
                }
            }
            // Data types are keyed by alias and passed to the JSON unmarshal handler below.
            if (parameter.datatype() != null) {
                datatypeMap.add(parameter.alias(), parameter.datatype());
            }

            Class<?> type = parameter.type();
            declaredTypes.put(parameter.name(), type);
            // For array parameters the parser gets the element type, so each repeated value is
            // converted separately. A String[] parameter, for example, registers String.
            if (type.isArray()) {
                parser.parameterType(parameter.name(), type.getComponentType());
            } else {
                parser.parameterType(parameter.name(), type);
            }
        }

        parameterHander.dataTypeMap(datatypeMap.build());
        parser.add(parameterHander);

        RequestParametersParser requestParser = parser.build();
        MultiMap<String, ?> params = requestParser.parameters(request);
        ImmutableMap.Builder<String, Object> parameters = maps.builder();
        for (String parameterName : params.keySet()) {
            // A declared type takes precedence over the one the parser inferred. Names the parser
            // reports that match no generator parameter, such as filter or pagination values, fall
            // back to the parser's type.
            Class<?> type = declaredTypes.containsKey(parameterName) ? declaredTypes.get(parameterName)
                    : requestParser.parameterType(parameterName);
            // Non-array or untyped names get the single value from get. Array types collect every
            // value, so "id=1&id=2" for an array parameter gives a two-element Object[].
            if (type == null || !type.isArray()) {
                parameters.add(parameterName, params.get(parameterName));
            } else {
                Collection<?> values = params.values(parameterName);
                Object[] array = values.toArray(new Object[values.size()]);
                parameters.add(parameterName, array);
            }
        }
        return parameters.build();
    }

    @Override
    public BindableQuery query(ResourceGeneratorMetadata metadata, HttpServletRequest request)
            throws SQLException, IOException {
        // The statement is built before parameters are parsed, so a bad "q" filter fails before
        // the request is read. Unlike call(), opening the query is outside the try, so only a bind
        // failure closes it.
        Statement stmt = queryStatement(metadata, request);
        ImmutableMap<String, Object> parameters = parameters(metadata, request);
        BindableQuery query = jdbc.query(conn, stmt);
        try {
            query.bind(parameters);
        } catch (SQLException e) {
            query.close();
            throw e;
        }
        return query;
    }

    @Override
    public Statement queryStatement(ResourceGeneratorMetadata metadata, HttpServletRequest request) {
        Statement stmt = stmts.query(metadata);
        String jsonFilter = request.getParameter("q");
        // If the statement binds a parameter named "q" itself, the request value is treated as an
        // ordinary parameter and no filter is applied.
        boolean usesQueryParameter = stmt.usesParameters("q");

        if (jsonFilter != null && !usesQueryParameter) {
            try {
                // The JSON filter rewrites the statement text. Each bind value it generates is
                // then declared by name, with its runtime class, or with no type when the value is
                // null.
                FilteredSQLQuery filteredQuery = clauseBuilder.filterQuery(stmt.text(), jsonFilter);
                Statement.Builder filtered = stmt.modify().content(filteredQuery.query());
                for (Map.Entry<String, Object> parameter : filteredQuery.values().entrySet()) {
                    String name = parameter.getKey();
                    Object value = parameter.getValue();
                    if (value == null) {
                        filtered.parameter(name);
                    } else {
                        filtered.parameter(name, value.getClass());
                    }
                }
                stmt = filtered.build();
            } catch (FilterSyntaxException e) {
                // A malformed filter is reported to the client as a bad request instead of a
                // server error.
                throw new BadRequestException(e);
            }
        }

        // Pagination is applied after filtering, so it works on the filtered statement.
        stmt = pagination.paginate(stmt, metadata.pagination());
        return stmt;
    }

    /**
     * Builds the call statement only to check whether it uses a "body" parameter.
     */
    private boolean parseBody(ResourceGeneratorMetadata metadata) {
        Statement stmt = stmts.call(metadata);
        boolean parseBody = !stmt.usesParameters("body");
        return parseBody;
    }

    /**
     * Immutable holder for the header and parameter maps built in outboundParameters.
     */
    private static class CallResultsImpl implements CallResults {
        private final ImmutableMultiMap<String, String> headers;
        private final ImmutableMap<String, Object> parameters;

        public CallResultsImpl(ImmutableMultiMap<String, String> headers,
                ImmutableMap<String, Object> parameters) {
            this.headers = headers;
            this.parameters = parameters;
        }

        @Override
        public ImmutableMultiMap<String, String> headers() {
            return headers;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("CallResultsImpl [headers=");
            builder.append(headers);
            builder.append(", parameters=");
            builder.append(parameters);
            builder.append("]");
            return builder.toString();
        }

        @Override
        public ImmutableMap<String, Object> parameters() {
            return parameters;
        }
    }

    /**
     * Outbound results of a call: values for HEADER parameters go to headers, and all others go to
     * parameters, each keyed by alias.
     */
    public interface CallResults extends ParameterResult {
        ImmutableMultiMap<String, String> headers();

        ImmutableMap<String, Object> parameters();
    }
}
