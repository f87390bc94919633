/*
 * Holds one stored user's name, salt, salted password hash and groups, and checks a password by
 * hashing it with the stored salt and comparing the result with the stored hash.
 */
package oracle.dbtools.standalone;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * A user of a {@link FileCredentialsStore}: its name, the salt and salted hash of its password, and
 * its groups (roles).
 */
class FileUser implements User {
    private static final long serialVersionUID = 1L;

    /**
     * The arrays are kept as given and the getters return them as they are, so callers share them.
     */
    FileUser(final String name, final byte[] salt, final byte[] hash, final String... groups) {
        this.name = name;
        this.salt = salt;
        this.hash = hash;
        this.groups = groups;
    }

    String[] getGroups() {
        return groups;
    }

    byte[] getHash() {
        return hash;
    }

    @Override
    public String getName() {
        return name;
    }

    byte[] getSalt() {
        return salt;
    }

    @Override
    public boolean isInRole(final String role) {
        // A user created with null groups is in no role.
        return groups != null && Arrays.asList(groups).contains(role);
    }

    @Override
    public boolean validate(final char[] password) {
        return MessageDigest.isEqual(hash, SSHA.hash(password, salt));
    }

    @Override
    public String toString() {
        return name;
    }

    private final String[] groups;
    private final byte[] hash;
    private final String name;
    private final byte[] salt;
}
