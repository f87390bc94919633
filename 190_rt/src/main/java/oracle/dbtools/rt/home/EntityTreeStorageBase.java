/*
 * Stores a tree of entities, a root with nested children, in one transaction and returns the
 * root's id. The public methods either read the tree from a stream with a TreeReader or take it
 * ready-built, then open a transaction through the storage for the root's class. The private store
 * walks the tree recursively: it fills in metadata for the StoreMode, picks or creates an id,
 * saves the node, stores each child with its parent id set, and deletes stored children that the
 * new tree no longer contains. activate must run before any store call.
 */
package oracle.dbtools.rt.home;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Tree;
import oracle.dbtools.common.util.TreeReader;
import oracle.dbtools.common.util.UUIDs;
import oracle.dbtools.rt.ResourceTemplateMessages;
import oracle.dbtools.rt.web.Reason;
import oracle.dbtools.rt.web.WebException;

public abstract class EntityTreeStorageBase<PK, T extends GenericEntity<PK>> {

    protected EntityTreeStorageBase() {
    }

    public PK store(final CompoundPrincipal principal, final PK entityId, final InputStream content,
            final TreeReader<T> reader, final StoreMode mode) {
        try {
            Tree<T> entities = reader.read(principal, content);
            return store(principal, entityId, entities, mode);
        }
        catch (IOException e) {
            throw WebException.internalError(e);
        }
    }

    public PK store(final CompoundPrincipal principal, final PK entityId, final Tree<? extends T> entities,
            final StoreMode mode) {
        Transaction txn = newTransaction(principal, entities);
        try {
            PK id = store(principal, txn, entityId, entities, mode);
            return id;
        }
        catch (RuntimeException e) {
            // Marked before the transaction is closed in finally, so a BDBTransaction aborts
            // instead of committing and the exception still reaches the caller.
            txn.rollbackOnly();
            throw e;
        }
        finally {
            Closeables.close(txn);
        }
    }

    protected void activate(final ServiceProperties props) {
        // Both helpers are created here, and store relies on them being present.
        this.checker = new ExistingEntities<>();
        this.stores = new EntityStores<>();
    }

    protected T entity(final Transaction txn, final CompoundPrincipal principal, final PK entityId,
            final Class<? extends T> type) {
        // A null id means there is nothing to fetch; this holds for CREATE and for every child,
        // which is always stored with a null id.
        if (entityId == null) {
            return null;
        }
        return stores.entity(txn, principal, type, entityId);
    }

    protected abstract PK newId(Principal principal);

    protected Transaction newTransaction(final CompoundPrincipal principal, final Tree<? extends T> entities) {
        T instance = entities.node();
        return stores.newTransaction(principal, instance);
    }

    protected String user(final Principal principal) {
        String user = null;
        if (principal != null) {
            user = principal.getName();
        }
        return user;
    }

    private WebException alreadyExists() {
        return WebException.badRequest(Reason.reason("duplicateEntity",
                new TranslatableMessage(ResourceTemplateMessages.class, "EntityTreeStorageBase.0",
                        "Entity already exists")));
    }

    private boolean isBuiltIn(final T existing) {
        EntityType type = existing.metadata().entityType();
        return type != null && type == EntityType.BUILTIN;
    }

    private void parentId(final PK id, final Tree<? extends T> child) {
        // Only children that implement HasParent are linked to their parent.
        if (child.node() instanceof HasParent) {
            ((HasParent) child.node()).parentId(id);
        }
    }

    private PK store(final CompoundPrincipal principal, final Transaction txn, final PK entityId,
            final Tree<? extends T> entities, final StoreMode mode) {

        long now = System.currentTimeMillis();
        String user = user(principal);

        T instance = entities.node();
        Class<T> type = typeOf(instance);

        // In UPDATE the caller's id replaces any id that came with the entity.
        if (StoreMode.UPDATE == mode) {
            instance.id(entityId);
        }

        // current is found by id, while existing is whatever the ExistingEntity service for this
        // class reports as a match for the instance.
        T current = entity(txn, principal, entityId, type);
        T existing = this.checker.exists(txn, principal, instance);
        PK id = null;

        switch (mode) {
        case CREATE:
            if (existing != null) {
                throw alreadyExists();
            }
            // A new entity is marked LOCAL and gets a fresh guid and the creating user and time.
            instance.metadata().entityType(EntityType.LOCAL).guid(UUIDs.uuid()).createdBy(user, now);
            break;

        case UPDATE:
            if (current == null) {
                throw WebException.notFound();
            }
            // For example, updating id 7 while the checker matches the entity with id 9 is
            // rejected as a duplicate.
            if (existing != null && !current.id().equals(existing.id())) {
                throw alreadyExists();
            }
            id = current.id();
            if (!id.equals(instance.id())) {
                throw alreadyExists();
            }
            // The original creator and creation time are kept over anything sent in the body.
            instance.metadata().createdBy(current.metadata().createdBy(), current.metadata().created());

        // UPDATE has no break and continues here, always reaching the else branch, where built-in
        // entities are refused and updatedBy is stamped.
        case OVERWRITE:
            // OVERWRITE with no match is recorded as a new local entity, and with a match it
            // counts as an update of that entity.
            if (existing == null && mode != StoreMode.UPDATE) {
                instance.metadata().entityType(EntityType.LOCAL).createdBy(user, now);
            }
            else {
                if (existing != null && isBuiltIn(existing)) {
                    throw WebException.forbidden();
                }
                instance.metadata().updatedBy(user, now);
            }
            break;

        case BUILTIN:
            // Only the type is set; no creator or updater is recorded, and other modes such as
            // CACHE leave metadata unchanged.
            instance.metadata().entityType(EntityType.BUILTIN);
            break;
        default:
            break;
        }

        // UPDATE already has its id; otherwise the matched entity's id is reused so that it is
        // replaced, and only when there is no match is a new id drawn.
        if (id == null) {
            if (existing != null) {
                id = existing.id();
            }
            else {
                id = newId(principal);
            }
            instance.id(id);
        }

        // The id is taken from the entity that the storage returns.
        id = stores.store(mode, txn, principal, instance).id();

        // Children are stored as OVERWRITE unless the parent mode is CACHE or BUILTIN, which
        // children inherit; a CREATE root therefore has OVERWRITE children.
        StoreMode childMode = StoreMode.OVERWRITE;
        if (mode == StoreMode.CACHE || mode == StoreMode.BUILTIN) {
            childMode = mode;
        }

        Set<PK> currentChildren = new HashSet<>();
        Iterable<PK> childIds = null;
        try {
            // The ids already stored under this parent are copied before any child is written, and
            // the iterable is closed right away.
            childIds = stores.childIds(txn, principal, type, id);
            Iterables.add(currentChildren, childIds);
        }
        finally {
            Closeables.close(childIds);
        }

        for (Tree<? extends T> child : entities) {
            parentId(id, child);
            // Each child's resolved id is struck from the old set, so it survives the clean-up
            // below.
            PK childId = store(principal, txn, null, child, childMode);
            currentChildren.remove(childId);
        }

        // Whatever remains had been stored before but is missing from the new tree; for example,
        // old children {1,2,3} and a new tree resolving to {1,3} delete 2.
        for (PK removed : currentChildren) {
            stores.delete(txn, principal, type, removed);
        }

        return id;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Class<T> typeOf(final T instance) {
        return (Class) instance.getClass();
    }

    private ExistingEntities<PK, T> checker;
    private EntityStores<PK, T> stores;

}
