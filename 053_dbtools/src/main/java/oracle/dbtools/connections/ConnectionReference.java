package oracle.dbtools.connections;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * The stored form of a connection: the class of the connection's object and its values, each a
 * string under its key, as {@link Storage} keeps them.
 */
public class ConnectionReference extends Reference {
    public ConnectionReference(String className) {
        super(className);
    }

    /** Collects the values of a connection's reference. */
    public static class ReferenceBuilder {
        private final ConnectionReference m_ref;

        public ReferenceBuilder(String className) {
            m_ref = new ConnectionReference(className);
        }

        public ReferenceBuilder add(String key, String value) {
            m_ref.add(new StringRefAddr(key, value));
            return this;
        }

        public ConnectionReference build() {
            return m_ref;
        }
    }
}
