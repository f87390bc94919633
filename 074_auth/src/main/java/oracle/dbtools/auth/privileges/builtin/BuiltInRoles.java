/*
 * Display names of the built-in roles, with a deprecated constant kept beside the current OAuth
 * client developer role name.
 */
package oracle.dbtools.auth.privileges.builtin;

/**
 * List of our built in roles
 */
public interface BuiltInRoles {

    public static final String ADMINISTRATOR = "Listener Administrator";
    public static final String DEVELOPER = "SQL Developer";
    public static final String OAUTH_CLIENT_DEVELOPER = "OAuth Client Developer";

    @Deprecated
    public static final String LEGACY_OAUTH_CLIENT_DEVELOPER = "OAuth2 Client Developer";

}
