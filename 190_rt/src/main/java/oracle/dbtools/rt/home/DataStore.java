/*
 * Owns the Berkeley DB JE environment and the single transactional EntityStore kept in a bdb
 * folder under the home directory. Both are opened in activate and closed in deactivate.
 * newTransaction hands out BDBTransaction wrappers, and unwrap turns such a wrapper back into the
 * raw JE transaction for JE calls. Schema evolution mutations are gathered from every registered
 * Converter, Deleter and Renamer service before the store opens. Cursors passed through track are
 * wrapped so that closing them also releases them from ResourceTracker, and a static closer
 * teaches Closeables to close EntityCursor instances.
 */
package oracle.dbtools.rt.home;

import com.sleepycat.je.CacheMode;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.persist.EntityCursor;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.StoreConfig;
import com.sleepycat.persist.evolve.Converter;
import com.sleepycat.persist.evolve.Deleter;
import com.sleepycat.persist.evolve.Mutations;
import com.sleepycat.persist.evolve.Renamer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.ResourceTracker;

@Service
public class DataStore {

    public EntityStore entityStore() {
        return entityStore;
    }

    public Transaction newTransaction() {
        // Both arguments are null: there is no parent transaction and the default transaction
        // configuration is used.
        return new BDBTransaction(environment.beginTransaction(null, null));
    }

    protected void activate(final ServiceProperties props) {

        File envPath = Files.file(home.home(), BDB_FOLDER);
        // The folder and any missing parents are created first, because JE opens an environment
        // only in an existing directory.
        if (!envPath.exists()) {
            envPath.mkdirs();
        }

        EnvironmentConfig envConfig = new EnvironmentConfig();
        // allowCreate lets JE build a new environment on first start, and transactional is
        // required for beginTransaction in newTransaction.
        envConfig.setAllowCreate(true);
        envConfig.setTransactional(true);

        environment = new Environment(envPath, envConfig); // location

        // Open the EntityStore.
        StoreConfig storeConfig = new StoreConfig();
        storeConfig.setAllowCreate(true);
        storeConfig.setTransactional(true);

        // Mutations have to be on the config before the EntityStore is constructed, since the
        // store applies them when it opens.
        activateStoreMutations(storeConfig);

        entityStore = new EntityStore(environment, "", storeConfig); // store
    }

    private void activateStoreMutations(final StoreConfig storeConfig) {
        Mutations mutations = new Mutations();
        // Every registered service of each kind is added; with none registered the store opens
        // with an empty Mutations set.
        for (Converter converter : ServiceLocator.acquireAll(Converter.class)) {
            mutations.addConverter(converter);
        }
        for (Deleter deleter : ServiceLocator.acquireAll(Deleter.class)) {
            mutations.addDeleter(deleter);
        }
        for (Renamer renamer : ServiceLocator.acquireAll(Renamer.class)) {
            mutations.addRenamer(renamer);
        }
        storeConfig.setMutations(mutations);
    }

    protected void deactivate(final ServiceProperties props) {
        // The store is closed before the environment it was opened in.
        entityStore.close();
        environment.close();
    }

    /**
     * The returned wrapper releases the cursor from ResourceTracker when it is closed.
     */
    public static <T> EntityCursor<T> track(final EntityCursor<T> cursor) {
        return new TrackedEntityCursor<>(cursor);
    }

    public static com.sleepycat.je.Transaction unwrap(final Transaction txn) {
        // A null Transaction maps to a null JE transaction, so callers can pass no transaction
        // through unchanged.
        if (txn == null) {
            return null;
        }
        if (txn instanceof BDBTransaction) {
            return ((BDBTransaction) txn).txn;
        }
        // Any Transaction implementation other than BDBTransaction is rejected, because there is
        // no JE transaction to return.
        throw new IllegalArgumentException(txn.toString() + " is not a BDBTransaction");
    }

    /**
     * Forwards every cursor call to the wrapped cursor; only close and dup add behaviour.
     */
    private static final class TrackedEntityCursor<T> implements EntityCursor<T> {

        private final EntityCursor<T> cursor;

        private TrackedEntityCursor(final EntityCursor<T> cursor) {
            this.cursor = cursor;
        }

        @Override
        public void close() throws DatabaseException {
            // The release happens before close, so the tracker has dropped the cursor even when
            // close throws.
            ResourceTracker.release(cursor);
            cursor.close();
        }

        @Override
        public int count() throws DatabaseException {
            return cursor.count();
        }

        @Override
        public T current() throws DatabaseException {
            return cursor.current();
        }

        @Override
        public T current(final LockMode lockMode) throws DatabaseException {
            return cursor.current(lockMode);
        }

        @Override
        public boolean delete() throws DatabaseException {
            return cursor.delete();
        }

        @Override
        public EntityCursor<T> dup() throws DatabaseException {
            // The duplicate is wrapped as well, so closing it also releases it from the tracker.
            return track(cursor.dup());
        }

        @Override
        public T first() throws DatabaseException {
            return cursor.first();
        }

        @Override
        public T first(final LockMode lockMode) throws DatabaseException {
            return cursor.first(lockMode);
        }

        @Override
        public CacheMode getCacheMode() {
            return cursor.getCacheMode();
        }

        @Override
        public Iterator<T> iterator() {
            return cursor.iterator();
        }

        @Override
        public Iterator<T> iterator(final LockMode lockMode) {
            return cursor.iterator(lockMode);
        }

        @Override
        public T last() throws DatabaseException {
            return cursor.last();
        }

        @Override
        public T last(final LockMode lockMode) throws DatabaseException {
            return cursor.last(lockMode);
        }

        @Override
        public T next() throws DatabaseException {
            return cursor.next();
        }

        @Override
        public T next(final LockMode lockMode) throws DatabaseException {
            return cursor.next(lockMode);
        }

        @Override
        public T nextDup() throws DatabaseException {
            return cursor.nextDup();
        }

        public T nextDup(final LockMode lockMode) throws DatabaseException {
            return cursor.nextDup(lockMode);
        }

        @Override
        public T nextNoDup() throws DatabaseException {
            return cursor.nextNoDup();
        }

        public T nextNoDup(final LockMode lockMode) throws DatabaseException {
            return cursor.nextNoDup(lockMode);
        }

        @Override
        public T prev() throws DatabaseException {
            return cursor.prev();
        }

        @Override
        public T prev(final LockMode lockMode) throws DatabaseException {
            return cursor.prev(lockMode);
        }

        @Override
        public T prevDup() throws DatabaseException {
            return cursor.prevDup();
        }

        @Override
        public T prevDup(final LockMode lockMode) throws DatabaseException {
            return cursor.prevDup(lockMode);
        }

        @Override
        public T prevNoDup() throws DatabaseException {
            return cursor.prevNoDup();
        }

        @Override
        public T prevNoDup(final LockMode lockMode) throws DatabaseException {
            return cursor.prevNoDup(lockMode);
        }

        @Override
        public void setCacheMode(final CacheMode cacheMode) {
            cursor.setCacheMode(cacheMode);
        }

        @Override
        public boolean update(final T entity) throws DatabaseException {
            return cursor.update(entity);
        }

    }

    private static final String BDB_FOLDER = "bdb";

    /**
     * Closes EntityCursor instances for Closeables and skips null ones.
     */
    private static final Closeables.Closer ENTITY_CURSORS = new Closeables.BaseCloser<EntityCursor>(
            EntityCursor.class) {

        @Override
        protected void closeType(final EntityCursor closeable) throws IOException {
            if (closeable != null) {
                closeable.close();
            }
        }
    };

    static {
        // Registration happens once, when DataStore is initialized, so Closeables can close
        // EntityCursor instances only after this class has loaded.
        Closeables.register(ENTITY_CURSORS);
    }

    private EntityStore entityStore;

    private Environment environment;

    /**
     * Injected reference whose home directory activate uses as the parent of the bdb folder.
     */
    @Reference
    private Home home;
}
