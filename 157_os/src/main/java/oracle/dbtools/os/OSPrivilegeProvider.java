/*
 * Registers a single privilege, oracle.dbtools.os.osadmin, granted to the OSAdmin role, and
 * answers privilege lookups by name. The set is built once in the constructor, and every lookup
 * delegates to it.
 */
package oracle.dbtools.os;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.PrivilegeSets;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides
public class OSPrivilegeProvider implements HasPrivileges {
    private final PrivilegeSet privilegeSet;

    /**
     * Role name that holds the OS admin privilege; package-visible for other classes in this
     * package.
     */
    static final String OS_ROLE = "OSAdmin";

    @Inject
    OSPrivilegeProvider(final PrivilegeSets privilegeSets) {
        this.privilegeSet = privilegeSets.builder()
                .add("oracle.dbtools.os.osadmin",OS_ROLE)
                .build();
    }

    @Override
    public Privilege privilege(String name) {
        return privilegeSet.privilege(name);
    }
}
