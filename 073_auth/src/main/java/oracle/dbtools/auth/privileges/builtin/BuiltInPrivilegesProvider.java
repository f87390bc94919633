/*
 * Builds a single set of built-in privileges once, at construction, from the injected
 * PrivilegeSets builder, and answers each name lookup from it. AUTHENTICATED is added with no
 * role, CONFIGURATIONS together with the administrator role and RESOURCE_MODULES with the
 * developer role.
 */
package oracle.dbtools.auth.privileges.builtin;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.PrivilegeSets;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides
public class BuiltInPrivilegesProvider implements HasPrivileges {

    private final PrivilegeSet privilegeSet;

    @Inject
    BuiltInPrivilegesProvider(final PrivilegeSets privilegeSets) {
        this.privilegeSet = privilegeSets.builder()
                .add(BuiltInPrivileges.AUTHENTICATED)
                .add(BuiltInPrivileges.CONFIGURATIONS, BuiltInRoles.ADMINISTRATOR)
                .add(BuiltInPrivileges.RESOURCE_MODULES, BuiltInRoles.DEVELOPER)
                .build();
    }

    @Override
    public Privilege privilege(final String name) {
        // The set is final and built before any call, so each lookup goes straight to it.
        return this.privilegeSet.privilege(name);
    }

}
