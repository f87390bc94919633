/*
 * Turns a security subject produced by the container into a valid authentication result made of
 * party principals. The caller supplies the identity domain. The user is taken from the subject's
 * first WLSUser principal, and its name must carry the domain's prefix, or the subject is ignored.
 */
package oracle.dbtools.auth.container.wls;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.principal.PartyPrincipal;
import oracle.dbtools.auth.principal.PartyPrincipals;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.logging.Log;

import weblogic.security.spi.WLSGroup;
import weblogic.security.spi.WLSUser;

abstract class WebLogicAuthenticatorBase 
  extends AuthenticatorBase
{
  protected final Log log;
  
  protected WebLogicAuthenticatorBase(
      final Log log) 
  {
    this.log = log;
  }
  
  protected AuthenticationResult authenticate(
    final IdentityDomain identityDomain, 
    final Subject subject)
  {
    if (subject == null) {
      log.finest("Could not retrieve a subject from WebLogic");
      return AuthenticationResult.unknown();
    }
    log.finest(subject.toString());
    // Only the first user principal is used if the subject holds several; if none is present, the
    // result is UNKNOWN.
    WLSUser user =
      Iterables.first(subject.getPrincipals(WLSUser.class)); 
    if (user == null) {
      log.finest("Could not find a WLSUser in the subject");
      return AuthenticationResult.unknown();
    }
    
    String name = identityDomain
      .stripPrefixIfPresent(user.getName());
    
    // A null name means the domain prefix was absent, so the result is UNKNOWN and other
    // authenticators can still decide.
    if (name == null) {
      log.fine(
        "Ignoring current WebLogic subject: "+subject+
        " because the user name lacks the expected "+
        "identity domain prefix of: "+identityDomain
      );
      return AuthenticationResult.unknown();
    }
    
    PartyPrincipals principals = PartyPrincipals.instance();
    List<Principal> all = new ArrayList<Principal>();
    PartyPrincipal userPrincipal = principals
      .endUser(name)
      .identityDomain(identityDomain)
      .build();
    all.add(userPrincipal);
    
    Set<WLSGroup> groups = subject.getPrincipals(WLSGroup.class);
    // Groups become role principals only when the domain accepts them. For groups A and B where
    // only A is a valid role, the result holds the end user and role A.
    for (WLSGroup group: groups) {
      String roleName = group.getName();
      if (identityDomain.isValidRole(roleName)) {
        PartyPrincipal role = principals.role(roleName);
        all.add(role);
      }
    }
    return AuthenticationResult.valid(all);
  }
}
