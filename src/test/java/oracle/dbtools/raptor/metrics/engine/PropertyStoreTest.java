/*
 * Each test starts from a new PropertyStore and keys its values by a URI from DXIds, then reads
 * them back through get with a default. A second new store, read right after a transient set,
 * shows that persisted values are shared between store instances while transient ones stay with
 * the store that set them.
 */
package oracle.dbtools.raptor.metrics.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;

import org.junit.jupiter.api.Test;

/**
 * Engine object properties: a transient value overrides the persisted one until a persistent set
 * or a removal; a value that cannot be read as the asked type gives the default.
 */
class PropertyStoreTest {

    @Test
    void transientOverridesPersistentUntilPersistedOrRemoved() {
        PropertyStore store = new PropertyStore();
        URI job = DXIds.newId("sql", "hr", "sessions/top");

        // A last argument of true persists the value; false keeps it as a transient value of this
        // store only.
        store.set(job, "interval", 30L, true);
        assertEquals(30L, store.get(Long.class, job, "interval", 5L));

        store.set(job, "interval", 10L, false);
        assertEquals(10L, store.get(Long.class, job, "interval", 5L));
        // A fresh store still reads 30, so the transient 10 did not reach the persisted value.
        assertEquals(30L, new PropertyStore().get(Long.class, job, "interval", 5L));

        store.set(job, "interval", 20L, true);
        assertEquals(20L, store.get(Long.class, job, "interval", 5L));

        // Removing the persisted value leaves nothing behind, so get falls back to the default 5.
        store.remove(job, "interval", true);
        assertEquals(5L, store.get(Long.class, job, "interval", 5L));
    }

    @Test
    void removingTheTransientValueKeepsTheSavedOne() {
        PropertyStore store = new PropertyStore();
        URI job = DXIds.newId("sql", "hr", "sessions/top");
        store.set(job, "limit", 30L, true);
        store.set(job, "limit", 10L, false);

        store.remove(job, "limit", false);
        assertEquals(30L, store.get(Long.class, job, "limit", 5L));
        // Clears the persisted 30 so that later tests, which read through new stores, do not see
        // it.
        store.remove(job, "limit", true);
    }

    @Test
    void unreadableValueGivesTheDefault() {
        PropertyStore store = new PropertyStore();
        URI source = DXIds.newId("sql", "hr", null);
        store.set(source, "count", "many", false);
        // The string "many" cannot be read as an Integer, so the default 2 comes back; read as a
        // String, it is returned as stored.
        assertEquals(2, store.get(Integer.class, source, "count", 2));
        assertEquals("many", store.get(String.class, source, "count", "none"));
    }
}
