/*
 * Supplies the authorization constraint for the privilege that a dispatchable route requires, both
 * as a prebuilt table of route-to-constraint mappings and for each request. The constructor walks
 * every route of every annotated servlet and maps each route that names a non-empty privilege to
 * that privilege's constraint. At request time the dispatch score stored on the request is read
 * instead, so the answer follows whichever route the dispatcher chose.
 */
package oracle.dbtools.http.dispatch;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;

/**
 * Registered with the highest possible priority value.
 */
@Provides @Priority(Integer.MAX_VALUE)
public class PrivilegeMappingsProvider implements HasAuthorizationMappings {
  
  private final AuthorizationMappings mappings;
  private final PrivilegeConstraints privileges;
  
  @Inject
  PrivilegeMappingsProvider( AuthorizationConstraints auth,DispatchableServlets servlets,PrivilegeConstraints privileges) {
    this.privileges = privileges;
    AuthorizationMappings.Builder mappings = auth.mappingsBuilder();
    for (DispatchMetaData servlet: servlets.annotatedServlets().keySet()) {
      for (Map.Entry<RoutePattern,PathTemplateMetaData> route: servlet.routes().entrySet()) {
        PathTemplateMetaData metadata = route.getValue();
        // The route's metadata is merged with its servlet's metadata before the privilege is read,
        // so the privilege comes from the combined settings rather than from the route alone.
        CommonMetaData common = metadata.common().merge(servlet.common());
        String requiredPrivilege = common.requiresPrivilege();
        // Routes with a null or empty privilege get no mapping, so the built mappings hold only
        // the routes that are constrained.
        if (!nullOrEmpty(requiredPrivilege)) {
          // Unlike the lookup in authorizationConstraint, an IllegalArgumentException thrown here
          // is not caught and escapes the constructor.
          AuthorizationConstraint constraint = privileges.constraint(requiredPrivilege);
          mappings.add(route.getKey(),constraint);
        }
      }
    }
    this.mappings = mappings.build();
  }
  
  @Override
  public AuthorizationConstraint authorizationConstraint(HttpServletRequest request) {
    // If the attribute is absent, the null fails the instanceof test below and the method returns
    // null.
    DispatchScore score = (DispatchScore) request.getAttribute("oracle.dbtools.http.servlet.dispatch.score");
    if (score instanceof HasCommonMetaData) {
      CommonMetaData common = ((HasCommonMetaData) score).common();
      String requiredPrivilege = common.requiresPrivilege();
      if (!nullOrEmpty(requiredPrivilege)) {
        try {
          return privileges.constraint(requiredPrivilege);
        }
        catch (IllegalArgumentException e) {
          return null;
        }
      }
    }
    return null;
  }
  
  @Override
  public AuthorizationMappings mappings() {
    return mappings;
  }

}
