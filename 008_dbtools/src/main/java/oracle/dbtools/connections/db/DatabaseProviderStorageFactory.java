package oracle.dbtools.connections.db;

import java.util.Enumeration;
import java.util.Map;

import javax.naming.RefAddr;
import javax.naming.Reference;

import oracle.dbtools.connections.ConnectionFactory;
import oracle.dbtools.connections.StorageException;
import oracle.dbtools.connections.security.ReferenceWorker;

/**
 * Creates the {@link DatabaseProvider}s of a connections file's "jdbc" entries: each string
 * value becomes a property; where the entry says its password was exported with a key
 * ({@code ExportPasswordMode=Key}), the password and the key's check value are decrypted by the
 * environment's {@link ReferenceWorker} (left out when it can't read them).
 */
public class DatabaseProviderStorageFactory implements ConnectionFactory<DatabaseProvider> {
    private static final String[] ENCRYPTED = { "password", "ExportKeyChecksum" };

    @Override
    public String getConnectionType() {
        return "jdbc";
    }

    @Override
    public Class<DatabaseProvider> getConnectionClass() {
        return DatabaseProvider.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public DatabaseProvider createObject(String name, Reference data, Map<String, ?> env) throws StorageException {
        DatabaseProvider.Builder builder = DatabaseProvider.builder(name);
        boolean keyed = data.get("ExportPasswordMode") != null && "Key".equals(data.get("ExportPasswordMode").getContent());
        Object worker = env == null ? null : env.get(ReferenceWorker.KEY);
        Enumeration<RefAddr> addrs = data.getAll();
        while (addrs.hasMoreElements()) {
            RefAddr addr = addrs.nextElement();
            String value = addr.getContent() == null ? null : addr.getContent().toString();
            if (keyed && java.util.Arrays.asList(ENCRYPTED).contains(addr.getType())) {
                char[] plain = worker instanceof ReferenceWorker ? ((ReferenceWorker<char[]>) worker).decrypt(value, name) : null;
                value = plain == null ? null : new String(plain);
            }
            builder.property(addr.getType(), value);
        }
        return builder.build();
    }
}
