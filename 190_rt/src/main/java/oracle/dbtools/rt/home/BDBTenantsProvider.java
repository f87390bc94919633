/*
 * Creates tenant records and looks up a tenant's numeric id by name, using the entity storage it
 * inherits from BaseGlobalStorageProvider. createTenant opens its own transaction, stores a new
 * Tenant in CREATE mode with no principal, and closes the transaction in a finally block. Name
 * lookups go through a secondary index on the tenant's name field, which is opened in activate, so
 * activate must run before tenant is called.
 */
package oracle.dbtools.rt.home;

import com.sleepycat.persist.SecondaryIndex;

import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Property;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.rt.home.global.BaseGlobalStorageProvider;

/**
 * The ExistingEntity property carries the Tenant class name, and EntityStores looks up
 * EntityStorage services by that property, so this provider is the one chosen for Tenant
 * instances.
 */
@Service(provides = { BDBTenantsProvider.class, TenantsProvider.class, EntityStorage.class }, properties = {
    @Property(name = "oracle.dbtools.rt.home.ExistingEntity", value="oracle.dbtools.rt.home.Tenant")
})
public class BDBTenantsProvider extends BaseGlobalStorageProvider<Tenant> implements TenantsProvider {

    public long createTenant(final String tenantName) {
        Transaction txn = store.newTransaction();
        try {
            Tenant tenant = new Tenant();
            tenant.name(tenantName);
            store(StoreMode.CREATE, txn, null, tenant);
            // The id is read from the instance after the store call, before the transaction is
            // closed.
            return tenant.id();
        }
        finally {
            Closeables.close(txn);
        }
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.rt.home.TenantsProvider#tenant(oracle.dbtools.common.util.CompoundPrincipal, java.lang.String)
     */
    @Override
    public long tenant(final CompoundPrincipal principal, final String tenantName) {
        // The principal is not consulted, and a name with no matching tenant yields -1.
        Tenant t = tenantByName.get(tenantName);
        if (t == null) {
            return -1;
        }
        return t.id();
    }

    private SecondaryIndex<String, Long, Tenant> tenantByName;

    @Override
    protected void activate(final ServiceProperties properties) {
        super.activate(properties);
        // The key name must match the secondary key field in Tenant, or the index cannot be
        // opened.
        tenantByName = entities.getSecondaryIndex(String.class, "name");
    }

    @Override
    protected Class<Tenant> entityType() {
        return Tenant.class;
    }
}
