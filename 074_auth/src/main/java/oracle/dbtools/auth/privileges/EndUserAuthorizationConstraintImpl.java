package oracle.dbtools.auth.privileges;

import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * The constraint of a privilege shown to end users (e.g. when a client asks for their approval):
 * it has a label and a description.
 */
public class EndUserAuthorizationConstraintImpl extends PrivilegeConstraintImpl {
	public EndUserAuthorizationConstraintImpl(final String name, final Iterable<String> roles, final Translatable label,
			final Translatable description, final AuthenticationChallenge[] challenges) {
		super(name, roles, challenges);
		this.label = label;
		this.description = description;
	}

	public Translatable description() {
		return description;
	}

	public Translatable label() {
		return label;
	}

	private final Translatable description;
	private final Translatable label;
}
