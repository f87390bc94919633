package oracle.dbtools.auth.privileges;

import java.util.Arrays;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * The constraint of a {@link Privilege}: a principal in any of its roles is authorized; a request
 * lacking it is given the challenges of its realm.
 */
public class AnnotationPrivilegeConstraint extends PrivilegeConstraintImpl {
	public AnnotationPrivilegeConstraint(final Privilege privilege, final AuthenticationChallenge... challenges) {
		super(privilege.name(), Arrays.asList(privilege.roles()), challenges);
		this.privilege = privilege;
	}

	public Privilege privilege() {
		return privilege;
	}

	private final Privilege privilege;
}
