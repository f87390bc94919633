/*
 * Loads published REST service rows whose base path is a prefix of the request path, and groups
 * them into one dispatch candidate per module. Rows arrive ordered by module, template and handler
 * id. candidates() walks them once, opening a new template or module builder whenever an id
 * changes and flushing the previous one through addTemplate. Each module carries its privilege,
 * pre-hook and resource type, and each template carries one method entry per handler, with
 * pagination taken from that row. When the metadata view is missing on a non-Oracle database, no
 * candidates are returned.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.pools.ConnectionType;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.dispatch.DispatchMetaData;
import oracle.dbtools.http.dispatch.MethodMetaData;
import oracle.dbtools.http.dispatch.PathTemplateMetaData;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorTypes;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.ResourceModuleLoader;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.pagination.impl.PaginationMetadataImpl;

public class JDBCModuleMetadataLoader implements ResourceModuleLoader {
  private final Statement candidates;
  private final Connection conn;
  private final JDBCDispatchHooks hooks;
  private final JDBCStatements jdbc;
  private final ServletRequests requests;
  private final ResourceModulePatterns routes;
  
  /**
   * The base_path is normalised to one leading and one trailing slash and must occur at position 1
   * of the bound path; for example, 'hr' becomes '/hr/' and matches '/hr/emp'. The ORDER BY is
   * what lets candidates() group rows by comparing consecutive ids.
   */
  private static final String CANDIDATES =
    "select module_id, template_id, base_path, pattern, priority, privilege_name, method, handler_id, source_type, " + 
    "items_per_page, pre_hook, dbms_lob.substr(source,257) source_head from user_ords_services where " + 
    "status = 'PUBLISHED' and instr(:path,replace('/' || trim(both '/' from nvl(base_path,'')) || '/', '//','/'),1) = 1 order by module_id, template_id, handler_id";
    
  /**
   * A query failure becomes an empty candidate list only for this SQLState, and only on a
   * non-Oracle connection.
   */
  private static final String TABLE_VIEW_NOT_FOUND = "42X05";    

  public JDBCModuleMetadataLoader(Connection conn, Statements stmts, JDBCStatements jdbc, ResourceModulePatterns routes, 
                            ServletRequests requests, JDBCDispatchHooks hooks) {
    this.conn = conn;
    // The statement text is built once per loader and reused, while each candidates() call creates
    // its own bindable query and result set.
    this.candidates = stmts.query().append(CANDIDATES).build();
    this.jdbc = jdbc;
    this.routes = routes;
    this.requests = requests;
    this.hooks = hooks;
  }
  
  @Override public Iterable<Dispatchable<ServletRequest>> candidates(ServletRequest request) {
    String path = path(request);
    DispatchableResourceType resourceType = DispatchableResourceType.USER_DEFINED_RESOURCE;
    List<Dispatchable<ServletRequest>> modules = new ArrayList<Dispatchable<ServletRequest>>();
    BindableQuery query = null;
    ResultSet rs = null;
    // Both current ids start null, so the first row always opens a new module and a new template,
    // because equals(null) is false.
    Number currentModuleId = null;
    Number currentTemplateId = null;
    DispatchMetaData.Builder moduleMetadata = null;
    PathTemplateMetaData.Builder templateMetadata = null;
    List<ServiceRow> handlerMetadata = new ArrayList<ServiceRow>();

    try {
      Map<String, Object> params = new LinkedHashMap<String, Object>();
      params.put("path", path);

      query = jdbc.query(conn, candidates);
      query.bind(params);
      rs = query.executeQuery();

      while(rs.next()) {
        String basePath = rs.getString("base_path");
        String pattern = rs.getString("pattern");
        Number moduleId = (Number) rs.getObject("module_id");
        Number templateId = (Number) rs.getObject("template_id");

        boolean nextModule = !moduleId.equals(currentModuleId);
        // Starting a new module forces a new template, even if the same template id appears in two
        // modules.
        boolean nextTemplate = nextModule || !templateId.equals(currentTemplateId);

        if(nextTemplate) {
          // Flushes the template collected so far into the current module before replacing it; on
          // the first row both builders are null and nothing happens. This runs before the module
          // flush below, so a module's last template is attached before the module is built.
          addTemplate(moduleMetadata, templateMetadata, handlerMetadata);

          currentTemplateId = templateId;

          RoutePattern route = routes.servicePattern(basePath, pattern);
          templateMetadata = PathTemplateMetaData.builder(route);
          handlerMetadata.clear();
        }

        if(nextModule) {
          if(moduleMetadata != null) {
            moduleMetadata.type(resourceType);
            modules.add(new JDBCDispatchMetaData(requests, moduleMetadata.build()));
          }
          // Resetting the type for each module keeps one module's object-generator handler from
          // marking the next module; the previous module's type was already applied above.
          resourceType = DispatchableResourceType.USER_DEFINED_RESOURCE;
          currentModuleId = moduleId;
          moduleMetadata = DispatchMetaData.builder();
          moduleMetadata.handle(moduleId);

          String privilege = rs.getString("privilege_name");
          // The privilege and pre-hook are read only from a module's first row; later rows of the
          // same module are not consulted for them.
          if(privilege != null) moduleMetadata.requiresPrivilege(privilege);

          String preHook = rs.getString("pre_hook");
          if(preHook != null) { 
            DispatchHook hook = hooks.dispatchHook(preHook);
            moduleMetadata.hook(hook);
          }
        }

        String method = rs.getString("method");
        Number handlerId = (Number) rs.getObject("handler_id");
        String sourceType = rs.getString("source_type");
        
        // A single object-generator handler marks the module as a user-enabled resource; the
        // type is set on each module when it is built.
        if (ResourceGeneratorTypes.isObjectGenerator(sourceType)) {
          resourceType = DispatchableResourceType.USER_ENABLED_RESOURCE;
        }
        
        String sourceHead = rs.getString("source_head");
        PaginationMetadata pagination = pagination(sourceType, rs);

        handlerMetadata.add(new ServiceRow(moduleId, templateId, handlerId, method, sourceType, pagination, sourceHead));
      }

      // Nothing triggers a flush after the last row, so the final template and module are added
      // here; if there were no rows, both builders are null and the list stays empty.
      addTemplate(moduleMetadata, templateMetadata, handlerMetadata);

      if(moduleMetadata != null) {
        moduleMetadata.type(resourceType);
        modules.add(new JDBCDispatchMetaData(requests, moduleMetadata.build()));
      }

      return modules;
    }
    catch (SQLException e) {
      //ORDS metadata views are only available for Oracle database
      //Return no candidates for non-Oracle databases when specific tables are not found
      if(TABLE_VIEW_NOT_FOUND.equals(e.getSQLState()) && !(ConnectionType.ORACLE.matches(conn))) {
        return Iterables.empty();
      }
      // Any other SQL failure, including a missing view on an Oracle connection, becomes a servlet
      // response exception.
      throw JDBCServletResponseExceptions.handle(e);
    }
    finally {
      // Runs on normal return, early return or exception; rs and query may still be null if the
      // failure happened before they were assigned.
      Closeables.close(rs, query);
    }
  }

  /**
   * Does nothing when there is no module, no template or no handlers. A template counts as
   * editable if any of its handlers uses a non-read method, so GET plus POST marks both handlers,
   * the GET one included, as editable.
   */
  private void addTemplate(DispatchMetaData.Builder moduleMetadata, PathTemplateMetaData.Builder templateMetadata, List<ServiceRow> handlerMetadata) {
    if(moduleMetadata == null || templateMetadata == null || NullOrEmpty.nullOrEmpty(handlerMetadata)) return;

    RoutePattern pattern = templateMetadata.build().pattern();
    Boolean editable = Boolean.FALSE;

    for(ServiceRow handler : handlerMetadata) {
      if(!HttpMethod.isRead(handler.method)) editable = Boolean.TRUE;
    }

    for(ServiceRow handler : handlerMetadata) {
      JDBCChosenResource handle = new JDBCChosenResourceImpl(handler, pattern, editable);
      // The pagination limit is cast to int for the page size.
      MethodMetaData method = MethodMetaData.builder(handler.method)
        .pageSize((int) handler.pagination.limit())
        .handle(handle)
        .pagination(handler.pagination.type())
        .build();

      templateMetadata.add(method);
    }

    moduleMetadata.pathTemplate(templateMetadata.build());
  }
  
  private PaginationMetadata pagination(String generatorType, ResultSet rs) throws SQLException {
    // JDBC getInt returns 0 for SQL NULL, so a missing items_per_page becomes a limit of 0.
    int limit = rs.getInt("items_per_page");   
    PaginationStrategy type = ResourceGeneratorTypes.paginationStrategy(generatorType);
    
    return new PaginationMetadataImpl(limit, type);
  }    
  
  private String path(ServletRequest request) {
    // The cast assumes an HTTP request; any other ServletRequest throws ClassCastException.
    UriRequest uri = UriRequest.uriRequest((HttpServletRequest) request);
    return uri.getPathInfo();
  }
}
