/*
 * Checks that the ConnectionTypeManager singleton builds its types from the META-INF/rc_ext.xml
 * manifests on the test class path. The nested classes are the type that manifest declares and the
 * connection class it names. Lookups by id, by connection instance and by connection class name
 * must give the same type object. Both tests use the same singleton, so a type stays registered
 * from one test to the next.
 */
package area.dss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;

import oracle.adf.share.connection.ConnectionException;
import oracle.adf.share.connection.ConnectionType;
import oracle.adf.share.connection.ConnectionTypeManager;

import org.junit.jupiter.api.Test;

/** Connection types come from the META-INF/rc_ext.xml manifests of the application's class path. */
class ConnectionTypeManagerTest
{
    /** The connection class of the type the test manifest declares. */
    public static class TestConnection implements Referenceable
    {
        /**
         * The reference carries only the class name, which is what a lookup by instance has to
         * match on.
         */
        public Reference getReference() throws NamingException
        {
            return new Reference(TestConnection.class.getName());
        }
    }

    /**
     * Its id and connection class name are what the manager indexes the type by.
     */
    public static class TestConnectionType implements ConnectionType
    {
        public String getId()
        {
            return "area.dss.test";
        }

        public String getConnectionClassName()
        {
            return TestConnection.class.getName();
        }
    }

    @Test
    void typesDeclaredInTheManifestAreFoundByIdAndByConnection()
    {
        ConnectionTypeManager manager = ConnectionTypeManager.getInstance();
        ConnectionType type = manager.getConnectionType("area.dss.test");
        assertEquals(TestConnectionType.class, type.getClass());
        // assertSame shows the manager keeps one instance per type and returns it for every kind
        // of lookup.
        assertSame(type, manager.lookup(new TestConnection()));
        assertSame(type, manager.lookup(TestConnection.class.getName()));
        // a declared class that cannot be loaded is skipped, the others stay
        assertNull(manager.getConnectionType("area.dss.missing"));
        // An empty id matches no type and gives null, not an exception.
        assertNull(manager.getConnectionType(""));
    }

    @Test
    void anIdCannotBeRegisteredTwice()
    {
        ConnectionTypeManager manager = ConnectionTypeManager.getInstance();
        // Asking for the type first makes sure the manifest is loaded, so the id is taken before
        // register is called with it again.
        manager.getConnectionType("area.dss.test");
        assertThrows(ConnectionException.class, () -> manager.register(new TestConnectionType()));
    }
}
