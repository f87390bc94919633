package oracle.dbtools.standalone;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * The users of the standalone server, kept in the file {@code credentials} of the configuration
 * folder.
 */
final class ModifyUser {
    private ModifyUser() {
    }

    /**
     * @param users each {name, password, role}
     */
    static void createUsers(final Path conf, final List<String[]> users) throws IOException {
        final Realm realm = realm(conf.resolve(CREDENTIALS));
        for (final String[] user : users) {
            realm.createUser(user[0], user[1].toCharArray(), user[2]);
        }
    }

    static Realm realm(final Path credentials) {
        return FileCredentialsStore.realm(REALM, credentials);
    }

    private static final String CREDENTIALS = "credentials";
    private static final String REALM = "Standalone";
}
