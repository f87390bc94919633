/*
 * Turns a verified user and roles into principals and checks them against the scope of the request
 * before building the authentication result. The varargs authorize delegates to the boolean
 * authorize, which reads the request's compound principal through callbacks. When the request has
 * no scope, the user counts as authorized.
 */
package oracle.dbtools.rt.authentication.apex;

import java.security.Principal;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.HeaderCallback;
import oracle.dbtools.auth.SessionAuthenticatorBase;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.rt.authentication.Principals;
import oracle.dbtools.rt.home.tenants.TenantIdentifier;
import oracle.dbtools.rt.oauth.CompoundPrincipalCallback;
import oracle.dbtools.rt.oauth.ScopeAuthorizationPolicies;

public abstract class SessionVerifierBase extends SessionAuthenticatorBase {

    protected SessionVerifierBase( ) {
        super( );
    }

    /**
     * Returns a valid authentication result for the user and roles if the user
     * is authorized for the request scope, otherwise an invalid result.
     */
    protected AuthenticationResult authorize( CallbackHandler callbackHandler, IdentityDomain identityDomain, String user, String... roles ) {
        // A null roles array is replaced with an empty one, so both the principals and the result
        // carry no roles.
        if (roles == null) {
            roles = new String[0];
        }
        Iterable<Principal> authenticatedUser = Iterables.iterable( Principals.principals( user, roles ) );
        if ( authorize( callbackHandler, authenticatedUser ) ) {
            // A valid result records the user, the identity domain and every role passed in.
            return AuthenticationResult.valid( user ).identityDomain(identityDomain).add( roles ).build( );
        }
        return AuthenticationResult.invalid( );
    }   

    protected boolean authorize( CallbackHandler callbackHandler, Iterable<Principal> authenticatedUser ) {
        CompoundPrincipalCallback principalCallback = new CompoundPrincipalCallback( );
        HeaderCallback pathHeader = new HeaderCallback( "X-APEX-PATH" );
        callback( callbackHandler, new Callback[]{ pathHeader, principalCallback } );
        CompoundPrincipal principal = principalCallback.getPrincipal( );
        pathHeader.getValue( );
        TenantIdentifier scopeId = ScopeAuthorizationPolicies.scope( callbackHandler );
        // With no scope on the request, no scope policy is checked.
        if ( scopeId == null ) {
            return true;
        }
        // The request principal is combined with the user and role principals before the scope
        // check.
        CompoundPrincipal authenticated = principal.identifiedAs( authenticatedUser );
        boolean authorized = ScopeAuthorizationPolicies.authorizeScope( authenticated, scopeId);
        return authorized;
    }   

}
