package oracle.dbtools.auth.privileges;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * The constraint of a privilege: a principal in any of the privilege's roles is authorized.
 */
public interface PrivilegeConstraint extends AuthorizationConstraint {
	Iterable<String> roles();
}
