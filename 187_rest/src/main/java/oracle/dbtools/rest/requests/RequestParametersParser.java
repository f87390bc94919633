/*
 * Declares how an HTTP servlet request is turned into a multimap of named parameters, with a
 * fluent Builder that configures the parsing. A parser comes from Builder.build(), and modify()
 * hands back a Builder so a changed parser can be derived from an existing one.
 */
package oracle.dbtools.rest.requests;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.json.marshal.JSONParameterUnmarshalEventHandler;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;

public interface RequestParametersParser
{
  Class<?> parameterType(String parameterName);

  MultiMap<String,?> parameters(HttpServletRequest request) throws IOException;
  
  Builder modify();
 
  interface Builder
  {
    RequestParametersParser build();

    Builder parseBody(boolean parseBody);

    Builder filterStatement(String filterStatement);

    Builder pagination(PaginationMetadata pagination);

    Builder header(CharSequence header, String parameterName);

    Builder uriAliasing(CharSequence aliasing, String name);
    
    Builder parameterType(String parameterName, Class<?> type);
    
    Builder pattern(RoutePattern pattern);

    Builder add(JSONParameterUnmarshalEventHandler.Builder parameterHander);
  }  
}
