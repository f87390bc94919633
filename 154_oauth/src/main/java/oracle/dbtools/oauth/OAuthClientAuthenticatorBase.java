package oracle.dbtools.oauth;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;

/**
 * An authenticator of OAuth client applications by their client identifier and secret (the user name
 * and password of the request's credentials): a verified client is a principal of its roles and of
 * {@link #CLIENT_ROLE}; a request without credentials is not one it knows.
 */
public abstract class OAuthClientAuthenticatorBase extends AuthenticatorBase {

    /** The role of every verified client application. */
    public static final String CLIENT_ROLE = "OAuth Client Application";

    protected OAuthClientAuthenticatorBase(RoleBasedPrincipals principals) {
        this.principals = principals;
    }

    public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
        final NameCallback name = new NameCallback("username");
        final PasswordCallback password = new PasswordCallback("password", false);
        callback(callbackHandler, new Callback[] { name, password });
        if (name.getName() == null || password.getPassword() == null) {
            return unknown();
        }
        return verify(name.getName(), password.getPassword());
    }

    protected RoleBasedPrincipal clientPrincipal(String clientId, String[] roles) {
        return principals.builder(clientId).add(roles).add(CLIENT_ROLE).build();
    }

    protected AuthenticationResult unknown() {
        return AuthenticationResult.unknown();
    }

    protected abstract AuthenticationResult verify(String username, char[] password);

    private final RoleBasedPrincipals principals;
}
