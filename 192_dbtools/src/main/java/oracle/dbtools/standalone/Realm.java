package oracle.dbtools.standalone;

import java.io.IOException;

/**
 * A named store of users and their credentials.
 */
interface Realm {
    void createUser(String name, char[] credentials, String... groups) throws IOException;

    String name();

    /**
     * @return the user, or null if there is none of that name
     */
    User user(String name);
}
