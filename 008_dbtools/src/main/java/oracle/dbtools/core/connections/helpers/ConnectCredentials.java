package oracle.dbtools.core.connections.helpers;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * The user name, password and role (the logon privilege, such as sysdba) a connection is opened
 * with.
 */
public final class ConnectCredentials {
    private final String username;
    private final TextSecret password;
    private final String role;

    private ConnectCredentials(String username, TextSecret password, String role) {
        this.username = username;
        this.password = password == null ? TextSecret.none() : password;
        this.role = role;
    }

    public static ConnectCredentials of(String username, TextSecret password, String role) {
        return new ConnectCredentials(username, password, role);
    }

    public String getUsername() {
        return username;
    }

    public TextSecret getPassword() {
        return password;
    }

    public String getRole() {
        return role;
    }
}
