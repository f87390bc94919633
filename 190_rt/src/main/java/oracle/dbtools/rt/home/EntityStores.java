/*
 * Routes each entity operation to the EntityStorage service registered for the entity's class,
 * matched on the ExistingEntity service property against the class name. Operations that take a
 * Class use it directly, and operations that take an instance use the instance's runtime class.
 * The service is looked up again on every call, and a missing service becomes an internal-error
 * WebException.
 */
package oracle.dbtools.rt.home;

import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.rt.web.WebException;

public class EntityStores<PK, T extends GenericEntity<PK>> {

    public Iterable<PK> childIds(final Transaction txn, final CompoundPrincipal principal, final Class<? extends T> type,
            final PK id) {
        EntityStorage<PK, T> storage = storage(type);
        return storage.childIds(txn, principal, id);
    }

    public void delete(final Transaction txn, final CompoundPrincipal principal, final Class<? extends T> type,
            final PK entityId) {
        EntityStorage<PK, T> storage = storage(type);
        storage.delete(txn, principal, entityId);
    }

    public T entity(final Transaction txn, final CompoundPrincipal principal, final Class<? extends T> type,
            final PK entityId) {
        EntityStorage<PK, T> storage = storage(type);
        return storage.entity(txn, principal, entityId);
    }

    public Transaction newTransaction(final CompoundPrincipal principal, final T instance) {
        // The lookup uses the exact runtime class name, so an instance of a subclass needs a
        // service registered under the subclass's own name.
        return storage(instance).newTransaction(principal);
    }

    @SuppressWarnings("unchecked")
    public <E extends T> E store(final StoreMode storeMode, final Transaction txn, final CompoundPrincipal principal,
            final E instance) {
        EntityStorage<PK, T> storage = storage((T) instance);
        return (E) storage.store(storeMode, txn, principal, instance);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private EntityStorage<PK, T> storage(final Class<?> type) {
        // For a Tenant the key is oracle.dbtools.rt.home.Tenant, which matches the property that
        // BDBTenantsProvider declares.
        EntityStorage<PK, T> storage = ServiceLocator.acquire(EntityStorage.class,
                "oracle.dbtools.rt.home.ExistingEntity", type.getName());
        if (storage == null) {
            throw WebException
                    .internalError(new IllegalStateException("No Service found to store instance of: " + type));
        }
        return storage;
    }

    private EntityStorage<PK, T> storage(final T instance) {
        Class<?> type = instance.getClass();
        EntityStorage<PK, T> storage = storage(type);
        return storage;
    }

}
