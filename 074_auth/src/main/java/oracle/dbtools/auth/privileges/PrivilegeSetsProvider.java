/*
 * Supplies PrivilegeSets through dependency injection. Each builder() call starts a new
 * PrivilegeSetImpl.Builder, and every builder is handed the one Annotations instance injected at
 * construction.
 */
package oracle.dbtools.auth.privileges;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.PrivilegeSets;

/**
 * Makes {@link PrivilegeSet}s of privileges made as annotation instances.
 */
@Provides
public class PrivilegeSetsProvider implements PrivilegeSets {
	@Inject
	PrivilegeSetsProvider(final Annotations annotations) {
		this.annotations = annotations;
	}

	@Override
	public PrivilegeSet.Builder builder() {
		return new PrivilegeSetImpl.Builder(annotations);
	}

	private final Annotations annotations;
}
