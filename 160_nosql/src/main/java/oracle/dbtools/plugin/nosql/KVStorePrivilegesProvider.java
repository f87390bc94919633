package oracle.dbtools.plugin.nosql;

import java.util.logging.Logger;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.annotations.Privilege;
import oracle.dbtools.plugin.nosql.conf.KVStoreConfiguration;

/**
 * Provides the privileges used to secure the KV store REST requests.
 * A store privilege is built from the roles configured for this store;
 * a table privilege is built for the internal polling table.
 */

@Provides
public class KVStorePrivilegesProvider implements HasPrivileges {

    // Privilege names have one of these forms:
    //    oracle.dbtools.nosql.security.privilege.KVStore.<store name>
    //    oracle.dbtools.nosql.security.privilege.KVTable.<table name>

    private final Annotations annotations;
    private final transient Logger log;
    private final KVStoreConfiguration conf;

    static final String KV_STORE_ROLES_PROP = "oracle.dbtools.kv.store.requiredRoles";
    static final String KV_STORE_PRIVILEGE_PREFIX = "oracle.dbtools.nosql.security.privilege.KVStore.";
    static final String KV_TABLE_PRIVILEGE_PREFIX = "oracle.dbtools.nosql.security.privilege.KVTable.";

    @Inject
    public KVStorePrivilegesProvider(
            // Used to create the Privilege objects
            Annotations annotations,
            // The store configuration may be absent
            @Optional KVStoreConfiguration conf,
            Logger log) {
        this.annotations = annotations;
        this.conf = conf;
        this.log = log;
    }

    /**
     * Returns null when there is no configuration, the name is null or unrecognized, the alias is
     * empty, the alias names another store, or no roles are configured.
     */
    @Override
    public Privilege privilege(String name) {
        if (conf == null) {
            // no store configured
            return null;
        }
        if (name == null) {
            return null;
        }

        // We are being asked for a table privilege 
        if (name.startsWith(KV_TABLE_PRIVILEGE_PREFIX)) {
            // The polling table always requires this role, regardless of the store's configured
            // roles or name.
            String[] roles = {"Listener Administrator"};

            // Create the privilege
            Privilege privilege = annotations.create(Privilege.class)
                    // And name
                    .property("name", name)
                    // And the required roles
                    .property("roles",roles)
                    .build();

            return privilege;
        }

        // We are being asked for a store privilege
        if (!name.startsWith(KV_STORE_PRIVILEGE_PREFIX)) {
            // We do not recognize this name.
            return null;
        }

        // For example, "...privilege.KVStore.mystore" gives the alias "mystore".
        String alias = name.substring(KV_STORE_PRIVILEGE_PREFIX.length());

        if (alias.isEmpty()) {
            log.fine("Requiring privilege is empty");
            return null;
        }


        // Resolve the name
        if (!conf.name().equals(alias)) {
            // The name of this store configuration does not match.
            log.fine("Ignoring privilege not bound to this store");
            return null;
        }

        // Retrieve the roles
        String roleproperty = conf.get(KV_STORE_ROLES_PROP);

        // No role property configured
        if (roleproperty == null) {
            log.fine("Requiring privilege has no role property: " + name);
            return null;
        }

        // Roles are comma-separated and not trimmed, so "a, b" yields "a" and " b".
        final String[] roles = roleproperty.split(",");

        // Create the privilege
        Privilege privilege = annotations.create(Privilege.class)
                // And name
                .property("name", name)
                // And the required roles
                .property("roles", roles)
                .build();

        return privilege;
    }

}
