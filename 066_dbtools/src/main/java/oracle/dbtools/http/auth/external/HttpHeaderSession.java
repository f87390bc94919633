/*
 * Turns headers set by a fronting web server into a role-based principal. The configured user
 * header names the user, and an optional roles header supplies comma-delimited roles. The
 * trusted-origins setting is parsed once, at construction, into cross-origin constraints. On each
 * request externalPrincipal reads the user, skips absent or unauthenticated users, checks the
 * request origin against those constraints and builds the principal, returning null for each
 * rejection it handles.
 */
package oracle.dbtools.http.auth.external;

import java.util.logging.Level;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.cors.CrossOriginRequests;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Authenticates a request with a HTTP header supplied by an external web server.
 */
@Provides
public class HttpHeaderSession implements ExternalSessionVerifier {

    private final ExternalSessionCrossOriginSharingConstraints crossOriginSharingConstraints;
    private final Log log;
    private final RoleBasedPrincipals principals;
    private final String rolesHeader;
    /**
     * Header value that marks a request with nobody logged in; when this is null, equals never
     * matches, so only missing or empty users are skipped.
     */
    private final String unauthenticatedUser;
    private final String userHeader;
    

    /**
     * Every setting is optional, so any of these strings may be null when injected.
     */
    @Inject
    HttpHeaderSession(Log log,
            RoleBasedPrincipals principals,
            @Optional @Named("security.externalUserHeader") String userHeader,
            @Optional @Named("security.externalRolesHeader") String rolesHeader,
            @Optional @Named("security.externalSessionTrustedOrigins") String allowedOrigins,
            @Optional @Named("security.externalUnauthenticatedUser") String unauthenticatedUser
            ) {
        this(log, 
             principals,
             userHeader, 
             rolesHeader, 
             crossOriginSharingConstraints(allowedOrigins),
             unauthenticatedUser);
    }

    /**
     * Takes ready-made constraints instead of an origins string, so callers can supply them
     * directly.
     */
    HttpHeaderSession(
            Log log,
            RoleBasedPrincipals principals,
            String userHeader, 
            String rolesHeader, 
            ExternalSessionCrossOriginSharingConstraints crossOriginSharingConstraints,
            String unauthenticatedUser
            ) {
        super();
        this.log = log;
        this.principals = principals;
        this.userHeader = userHeader;
        this.rolesHeader = rolesHeader;
        this.crossOriginSharingConstraints = crossOriginSharingConstraints;
        this.unauthenticatedUser = unauthenticatedUser;
    }
    
    @Override
    public RoleBasedPrincipal externalPrincipal(HttpServletRequest request) {
        // With no user header configured, header authentication is off and the method falls
        // through to return null.
        if (!NullOrEmpty.nullOrEmpty(userHeader)) {
            String user = request.getHeader(userHeader);
            if (NullOrEmpty.nullOrEmpty(user) || user.equals(unauthenticatedUser)) {
                return null;
            }
            // Empty default, so the principal carries no roles when no roles header is configured.
            String[] roles = new String[0];
            if (!NullOrEmpty.nullOrEmpty(rolesHeader)) {
                String text = request.getHeader(rolesHeader);
                roles = Text.commaDelimited(text);               
            }
            try {
                // The origin check runs before the principal is built, so an untrusted origin
                // never gets one; its ForbiddenException goes to the catch below.
                CrossOriginRequests.validateRequest(crossOriginSharingConstraints, request);
                RoleBasedPrincipal principal = principals.builder(user).add(roles).build();
                // The guard avoids building the message, including the principal's string form,
                // unless FINE logging is on.
                if (log.isLoggable(Level.FINE)) {
                    log.fine("Authenticated external user as: " + principal);
                }
                return principal;
            } catch(ForbiddenException e) {
                // A rejected origin is only logged, and control falls through to return null.
                log.fine(
                        "Not authenticating external user: " + user + " because the request origin is not a member of the trusted origins specified by the "
                                + "security.externalSessionTrustedOrigins" + " setting");                
            }
        }
        return null;
    }
    
    private static final ExternalSessionCrossOriginSharingConstraints crossOriginSharingConstraints(String allowedOrigins) {
        return new ExternalSessionCrossOriginSharingConstraints(Text.commaDelimited(allowedOrigins));
    }

}
