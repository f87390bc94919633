package oracle.dbtools.auth.privileges.builtin;

/**
 * Collection of built-in security roles.
 *
 */
public interface BuiltInRoles {

    /**
     * Role for server-side administrators.
     */
    String ADMINISTRATOR = "Listener Administrator";

    /**
     * Role for database developers.
     */
    String DEVELOPER = "SQL Developer";

    /**
     * Role for database administrators.
     */
    String SQL_ADMINISTRATOR = "SQL Administrator";

    /**
     * Role for OAuth client developers.
     */
    String OAUTH_CLIENT_DEVELOPER = "OAuth Client Developer";

    /**
     * Role for OAuth2 client developers.
     * <p>
     * <b>Deprecated:</b> new clients should use {@link #OAUTH_CLIENT_DEVELOPER}.
     */
    @Deprecated
    String LEGACY_OAUTH_CLIENT_DEVELOPER = "OAuth2 Client Developer";

}
