/*
 * An immutable credential record filled through its nested Builder. Each builder setter stores one
 * value and returns the builder so calls can be chained, and build copies the three values into a
 * new entry. A value never set stays null in the entry.
 */
package oracle.dbtools.extension.rcv.models;

/**
 * One credential read from a wallet: connect string alias, user name and password.
 */
public class WalletEntry {
    private final String credentialAlias;
    private final String userName;
    private final String password;

    /**
     * The values are copied when the entry is made, so setter calls on the builder after build do
     * not change an entry already built.
     */
    private WalletEntry(Builder builder) {
        this.credentialAlias = builder.credentialAlias;
        this.userName = builder.username;
        this.password = builder.password;
    }

    public String getCredentialAlias() {
        return credentialAlias;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public static class Builder {
        private String credentialAlias;
        private String username;
        private String password;

        public Builder credentialAlias(String credentialAlias) {
            this.credentialAlias = credentialAlias;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        /**
         * Each call makes a new entry, so one builder can give several entries that differ only in
         * what was set between the calls.
         */
        public WalletEntry build() {
            return new WalletEntry(this);
        }
    }
}
