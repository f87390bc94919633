/*
 * Finds a stored entity that matches a given instance by delegating to the ExistingEntity service
 * registered under the instance's exact runtime class name in the ExistingEntity service property.
 * The service is looked up on every call, a missing service becomes an internal-error
 * WebException, and the service's result is returned unchanged.
 */
package oracle.dbtools.rt.home;

import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.rt.web.WebException;

public class ExistingEntities<PK, T extends GenericEntity<PK>> {

    public <E extends T> E exists(final Transaction txn, final CompoundPrincipal principal, final E instance) {
        @SuppressWarnings("unchecked")
        Class<E> type = (Class<E>) instance.getClass();
        ExistingEntity<E> checker = ServiceLocator.acquire(ExistingEntity.class,
                "oracle.dbtools.rt.home.ExistingEntity", type.getName());
        if (checker == null) {
            throw WebException
                    .internalError(new IllegalStateException("No Service found to check for existing instance of: "
                            + instance));
        }
        return checker.exists(txn, principal, instance);
    }
}
