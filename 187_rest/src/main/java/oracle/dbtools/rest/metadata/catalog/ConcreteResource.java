/*
 * Reshapes published-service rows for the catalog's JDBC collection and item resources. Each row's
 * base_path and pattern are resolved through ResourceModulePatterns into a route pattern. Rows
 * whose route is a NamedPattern or GlobPattern are skipped, and the rest are cut down to the name
 * plus canonical and describes locations. The canonical link is also given the JSON media type.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.util.Map;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.routes.GlobPattern;
import oracle.dbtools.http.routes.NamedPattern;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.rest.resource.Hyperlink;
import oracle.dbtools.rest.resource.HyperlinkSet;
import oracle.dbtools.rest.resource.jdbc.ItemFilter;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

class ConcreteResource implements ItemFilter
{
  private final ResourceModulePatterns routes;
  
  ConcreteResource(ResourceModulePatterns routes)
  {
    this.routes = routes;
  }
  
  @SuppressWarnings("deprecation")
  public Map<String, Object> filterColumns(Map<String, Object> columns) {
    
    // For a route that prints as "/hr/emp/", this gives "^/metadata-catalog/hr/emp/" as $canonical
    // and "^/hr/emp/" as $describes.
    RoutePattern route = route(columns);
    String name = (String) columns.get("name");
    String path = route.toString();
    
    return Immutables.<String, Object>maps().builder()
           .add("name", name)
           .add("$canonical", "^/metadata-catalog" + path)
           .add("$describes", "^" + path)
           .build();
  }
  
  @SuppressWarnings("deprecation")
  public HyperlinkSet filterLinks(HyperlinkSet links)
  {
    Hyperlink canonical = links.get("canonical");
    canonical = canonical.modify().mediaType(ContentTypes.JSON.mediaType()).build();
    
    return links.modify().remove("canonical").add(canonical).build();
  }
  
  public boolean ignore(Map<String, Object> item) {
    
    RoutePattern route = route(item);
    // Only routes that are neither named-parameter nor glob patterns are kept in the listing.
    return route instanceof NamedPattern || route instanceof GlobPattern;
    
  }
  
  /**
   * Resolves the route the same way for filtering and ignoring, so both decisions agree for a row.
   */
  private RoutePattern route(Map<String, Object> item)
  {
    String basePath = (String) item.get("base_path");
    String pattern = (String) item.get("pattern");
    
    final RoutePattern route = routes.servicePattern(basePath, pattern);
    return route;
  }
  
}
