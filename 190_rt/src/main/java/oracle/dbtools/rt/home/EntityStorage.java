/*
 * Contract for a store of one kind of entity: it opens transactions and, under a caller's
 * transaction, reads, stores and deletes entities by id and lists the ids of an entity's children.
 */
package oracle.dbtools.rt.home;

import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.CompoundPrincipal;

public interface EntityStorage<PK, T extends GenericEntity<PK>> {

    Iterable<PK> childIds(final Transaction txn, CompoundPrincipal principal, PK entityId);

    void delete(final Transaction txn, CompoundPrincipal principal, PK entityId);

    T entity(final Transaction txn, CompoundPrincipal principal, PK entityId);

    Transaction newTransaction(CompoundPrincipal principal);

    T store(final StoreMode mode, final Transaction txn, CompoundPrincipal principal, T entity);
}
