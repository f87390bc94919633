/*
 * Names the realms that an authenticator can be bound to.
 */
package oracle.dbtools.rt.authentication;

public enum AuthenticationRealm
{
  LOGON,

  NONE,

  OAUTH_CLIENT,

  RESOURCE_OWNER,

  RESOURCE_TEMPLATES,

  SESSION;
  
}
