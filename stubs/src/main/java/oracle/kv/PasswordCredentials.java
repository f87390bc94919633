// Stand-in for the key-value store client library (the maker's library, not served): a user name and password.
package oracle.kv;

public class PasswordCredentials implements LoginCredentials {
    private final String username;
    private final char[] password;

    public PasswordCredentials(String username, char[] password) {
        if (username == null || password == null) {
            throw new IllegalArgumentException("A user name and a password are needed");
        }
        this.username = username;
        this.password = password.clone();
    }

    @Override
    public String getUsername() {
        return username;
    }

    public char[] getPassword() {
        return password.clone();
    }
}
