// Stand-in for the key-value store client library (the maker's library, not served): opens a store by its name;
// stores of one name share their tables within the process. The security file that the security properties name
// (oracle.kv.security) is read, its properties added to them; one that cannot be read is refused.
package oracle.kv;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import oracle.kv.standin.MemoryStore;

public final class KVStoreFactory {
    private KVStoreFactory() {
    }

    public static KVStore getStore(KVStoreConfig config) {
        return getStore(config, null, null);
    }

    public static KVStore getStore(KVStoreConfig config, LoginCredentials credentials, ReauthenticateHandler handler) {
        final Properties security = config.getSecurityProperties();
        final String file = security == null ? null : security.getProperty("oracle.kv.security");
        if (file != null) {
            final Properties read = new Properties();
            try (Reader in = Files.newBufferedReader(Paths.get(file))) {
                read.load(in);
            } catch (IOException | RuntimeException e) {
                throw new IllegalArgumentException("The security file cannot be read: " + file, e);
            }
            read.forEach(security::putIfAbsent);
        }
        return MemoryStore.open(config.getStoreName(), credentials);
    }
}
