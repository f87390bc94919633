/*
 * Before dispatch, adds an authorization constraint to the request when the chosen resource names
 * a required privilege that the privilege lookup can resolve. The request is returned unchanged
 * when no privilege service was injected, when the dispatch score carries no common metadata, when
 * the privilege name is null or empty, or when the lookup returns null.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.auth.RequestAuthorization;
import oracle.dbtools.http.dispatch.CommonMetaData;
import oracle.dbtools.http.dispatch.HasCommonMetaData;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.dispatch.hooks.DispatchHookBase;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.rest.resource.modules.jdbc.JDBCPrivilegeConstraints;

@Provides @Priority(Integer.MAX_VALUE-6)
public class JDBCResourceDispatchHook extends DispatchHookBase implements DispatchHook {
  private final RequestAuthorization auth;
  private final JDBCPrivilegeConstraints privileges;
  
  /**
   * privileges is injected as optional and may be null, which is why before() checks it before
   * doing anything else.
   */
  @Inject JDBCResourceDispatchHook(RequestAuthorization auth, @Optional JDBCPrivilegeConstraints privileges) {
    this.auth = auth;
    this.privileges = privileges;
  }
  
  @Override public HttpServletRequest before(Servlet servlet, HttpServletRequest req, HttpServletResponse response) 
  throws ServletResponseException, IOException {
    if(privileges != null) {
      DispatchScore score = score(req);
        
      if(score instanceof HasCommonMetaData) {
        CommonMetaData common = ((HasCommonMetaData) score).common();
        String requiredPrivilege = common.requiresPrivilege();
        
        if(!NullOrEmpty.nullOrEmpty(requiredPrivilege)) {
          AuthorizationConstraint privilege = privileges.privilege(requiredPrivilege);
                 
          // addConstraint returns the request to use from here on, so the reassigned req is the
          // one the caller receives.
          if(privilege != null) req = auth.addConstraint(req, privilege);
        }
      }
    }
    
    return req;
  }  
}
