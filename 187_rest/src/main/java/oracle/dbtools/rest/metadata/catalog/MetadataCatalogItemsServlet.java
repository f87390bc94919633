/*
 * Serves GET requests below /metadata-catalog/ by first scanning the published GET services for
 * one whose route pattern equals the requested path, either exactly or with "item" appended. A
 * matched service that is not object-generated is described by running the MODULE query for its
 * handler and rendering that row through a JDBCItemResource shaped by ConcreteResource. An
 * object-generated service gets a JSON document built by hand from the columns of its table: name,
 * primary key columns, members with their types, and links. All three statements are built once
 * and run on the injected connection, each execution closing its own query and result set.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorTypes;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCItemResource;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

@Provides
@Dispatches(@PathTemplate("/metadata-catalog/:path*"))
public class MetadataCatalogItemsServlet extends HttpServlet
{
    /**
     * Suffix appended to a service path to address the item metadata of an object collection.
     */
    private static final String ITEM_METADATA_SUFFIX = "item";
    
    private final JDBCStatements jdbc;
    private final Connection conn;
    private final JDBCItemResource item;
    private final ResourceModulePatterns routes;
    private final PathTemplates paths;
    private final JSONStreams json;
    
    /**
     * The prepared statement definitions are shared by all requests; each call wraps one in a
     * fresh BindableQuery.
     */
    private final Statement candidate;
    private final Statement module;
    private final Statement object;
    
    /**
     * Statements query the system tables for the data we want to generate the metadata-catalog collection resource.
     */
    private static final String CANDIDATES =
      "select name, base_path, pattern, source_type, handler_id "
      + "from user_ords_services where method = 'GET' and status = 'PUBLISHED' "
      + "order by base_path, pattern";
    
    /**
     * Resolves a handler id to its module prefix and template, which together with the service name
     * become the fields of a module entry.
     */
    private static final String MODULE =
      "select cast(:name as varchar(255)) name, m.uri_prefix base_path, t.uri_template pattern "
      + "from user_ords_handlers h, user_ords_templates t, user_ords_modules m "
      + "where h.id = :id and h.template_id = t.id and t.module_id = m.id";
    
    /**
     * Lists the columns of the table behind an enabled object in column order; is_pk_field counts
     * the primary-key constraint entries naming the column, so any value above zero marks a key
     * column.
     */
    private static final String OBJECT =
      "SELECT t.column_name, t.data_type, "
      + "(SELECT count(*) FROM user_cons_columns cc, user_constraints c WHERE c.constraint_type = 'P' "
      + "AND cc.table_name = t.table_name AND cc.column_name = t.column_name "
      + "AND c.constraint_name = cc.constraint_name) is_pk_field "
      + "FROM user_tab_columns t, user_ords_enabled_objects o "
      + "WHERE t.table_name = o.parsing_object AND o.id = :id order by t.column_id";
    
    @Inject
    public MetadataCatalogItemsServlet
    (Connection conn,
     JDBCStatements jdbc,
     Statements stmts,
     ResourceModulePatterns routes,
     PathTemplates paths,
     JDBCCollectionResources resources,
     JSONStreams json)
    {
        this.conn = conn;
        this.jdbc = jdbc;
        // The candidate query takes no parameters, while the module query binds a name and a
        // handler id and the object query binds only an id.
        this.candidate = stmts.query()
                .append(CANDIDATES)
                .build();
        
        this.module =  stmts.query()
                .append(MODULE)
                .parameter("name", String.class)
                .parameter("id", Number.class)
                .build();
    
        this.object =  stmts.query()
                .append(OBJECT)
                .parameter("id", Number.class)
                .build();
        
        this.routes = routes;
        this.paths = paths;
        // The item resource filters its one row through ConcreteResource and names the catalog
        // collection as its parent.
        this.item = resources.item()
                .itemFilter(new ConcreteResource(routes))
                .parent("^/metadata-catalog/")
                .build();
        this.json = json;
    }
    
    protected void doGet
    (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // the path parameter is the part of the URL below /metadata-catalog
        String path = "/" + paths.matchedTemplate(request).parameters().get("path");
        Service service = service(path);
        if (null == service)
        {
            // Reached when no published GET service matches the path, either exactly or with the
            // item suffix.
            throw new NotFoundException();
        }

        // The default shares the module branch, so any type other than the two object types is
        // rendered as a module.
        switch (service.type)
        {
        case OBJECT_ITEM:
        case OBJECT_COLLECTION:
            object(request, response, service);
            break;
            
        case MODULE:
        default:
            module(request, response, service);
            break;
        }
    }
    
    /**
     * Binds the service name and handler id, so the MODULE row carries the service name together
     * with the module prefix and template, and writes that row as one JSON item.
     */
    private void module
    (HttpServletRequest request, HttpServletResponse response, Service service) throws IOException
    {
        BindableQuery query = null;
        ResultSet rs = null;
        try
        {
            query = jdbc.query(conn, module);
            ImmutableMap<String, Object> parameters = Immutables.<String, Object>maps()
                    .builder()
                    .add("name", service.name)
                    .add("id", service.id)
                    .build();
            query.bind(parameters);
            rs = query.executeQuery();
            
            // The content type is set before generate writes the body.
            response.setContentType(ContentTypes.JSON.mediaType());
            item.generate(request, response, rs);
        }
        catch (SQLException e)
        {
            throw JDBCServletResponseExceptions.handle(e);
        }
        finally
        {
            // Runs on success and after a SQLException alike, so the result set and query are
            // released before the error is rethrown.
            Closeables.close(rs, query);
        }
    }
    
    /**
     * Works in two phases: all column rows are read and the query closed first, then the JSON is
     * written, so no output starts while the result set is open. An object with no matching
     * columns still yields empty primarykey and members arrays.
     */
    private void object
    (HttpServletRequest request, HttpServletResponse response, Service service) throws IOException
    {
        List<String> primaryKeys = new ArrayList<>();
        // Insertion order keeps column_id order; if two columns lowercase to the same alias, the
        // later type overwrites the earlier one but keeps its position.
        Map<String, String> members = new LinkedHashMap<>();
        BindableQuery query = null;
        ResultSet rs = null;
        
        try
        {
            query = jdbc.query(conn, object);
            ImmutableMap<String, Object> parameters = Immutables.<String, Object>maps()
                    .builder()
                    .add("id", service.id)
                    .build();
            query.bind(parameters);
            rs = query.executeQuery();
            
            while (rs.next())
            {
                String column = rs.getString("column_name");
                String alias = column.toLowerCase();
                String datatype = rs.getString("data_type");
                int count = rs.getInt("is_pk_field");
                
                // A column counted in more than one primary-key entry is still added once per row,
                // not once per entry.
                if (count > 0)
                {
                    primaryKeys.add(alias);
                }
                
                members.put(alias, datatype);
            }
        }
        catch (SQLException e)
        {
            throw JDBCServletResponseExceptions.handle(e);
        }
        finally
        {
            Closeables.close(rs, query);
        }
        
        UriRequest uri = UriRequest.uriRequest(request);
        String path = service.path;
        // The item variant differs only in its canonical href and the absence of a describes link.
        boolean isItem = ServiceType.OBJECT_ITEM == service.type;
        
        response.setContentType(ContentTypes.JSON.mediaType());
        JSONWriter json = this.json.jsonWriter(response.getWriter());
        json.startObject();
        json.property("name", service.name);
        json.propertyName("primarykey");
        json.startArray();
        for (String primaryKey : primaryKeys)
        {
            json.value(primaryKey);
        }
        json.endArray();
        json.propertyName("members");
        json.startArray();
        for (Map.Entry<String, String> member : members.entrySet())
        {
            json.startObject();
            json.property("name", member.getKey());
            json.property("type", member.getValue());
            json.endObject();
        }
        json.endArray();
        
        // The collection and canonical links are always written; describes is written only for the
        // collection variant.
        json.propertyName("links");
        json.startArray();
        json.startObject();
        json.property("rel", "collection");
        json.property("href", uri.resolveLocation("^/metadata-catalog/"));
        json.property("mediaType", ContentTypes.JSON.mediaType());
        json.endObject();
        
        json.startObject();
        json.property("rel", "canonical");
        // For path "/hr/emp/", an item gives "^/metadata-catalog/hr/emp/item", the very request
        // path that service() maps back to OBJECT_ITEM, while a collection gives
        // "^/metadata-catalog/hr/emp/".
        json.property("href", uri.resolveLocation("^/metadata-catalog" + path + (isItem ? ITEM_METADATA_SUFFIX : "")));
        json.endObject();
        
        if (!isItem)
        {
          json.startObject();
          json.property("rel", "describes");
          json.property("href", uri.resolveLocation("^" + path));
          json.endObject();
        }
        
        json.endArray();
        json.endObject();
        // Flushing pushes the buffered JSON to the response writer before the method returns.
        json.flush();
    }
    
    /**
     * Scans every candidate in base_path and pattern order and returns the first match, or null.
     * An exact match becomes OBJECT_COLLECTION or MODULE according to the source type. A match
     * only with the item suffix counts just for object-generated services; for other services the
     * scan goes on.
     */
    private Service service(String path)
    {
        BindableQuery query = null;
        ResultSet rs = null;
        
        try
        {
            query = jdbc.query(conn, candidate);
            rs = query.executeQuery();
            
            while (rs.next())
            {
                String basePath = rs.getString("base_path");
                String pattern = rs.getString("pattern");
                RoutePattern routePath = routes.servicePattern(basePath, pattern);
                String routePattern = routePath.toString();
                
                if (routePattern.equals(path))
                {
                    String name = rs.getString("name");
                    Number id = (Number) rs.getObject("handler_id");
                    String sourceType = rs.getString("source_type");
                    
                    if (ResourceGeneratorTypes.isObjectGenerator(sourceType))
                    {
                        return new Service(ServiceType.OBJECT_COLLECTION, name, path, id);
                    }
                    else
                    {
                        return new Service(ServiceType.MODULE, name, path, id);
                    }
                }
                else if ((routePattern + ITEM_METADATA_SUFFIX).equals(path))
                {
                    String name = rs.getString("name");
                    Number id = (Number) rs.getObject("handler_id");
                    String sourceType = rs.getString("source_type");
                    
                    if (ResourceGeneratorTypes.isObjectGenerator(sourceType))
                    {
                        // Strips the suffix so that service.path is the collection path, e.g.
                        // "/hr/emp/item" (12 characters) minus 4 gives "/hr/emp/".
                        return new Service(ServiceType.OBJECT_ITEM, name, path.substring(0, path.length() - ITEM_METADATA_SUFFIX.length()), id);
                    }
                }
            }
            
            return null;
        }
        catch (SQLException e)
        {
            throw JDBCServletResponseExceptions.handle(e);
        }
        finally
        {
            Closeables.close(rs, query);
        }
    }
    
    private enum ServiceType
    {
        MODULE,
        OBJECT_COLLECTION,
        OBJECT_ITEM;
    };
    
    /**
     * Result of the path lookup. Its path is always the collection route without the item suffix,
     * and its id is the service's handler_id, which the MODULE and OBJECT queries bind as :id.
     */
    private static class Service
    {
        final ServiceType type;
        final String name;
        final String path;
        final Number id;
    
        Service(ServiceType type, String name, String path, Number id)
        {
            this.type = type;
            this.name = name;
            this.path = path;
            this.id = id;
        }
    }
    
    private static final long serialVersionUID = 653007099592405407L;
    
}
