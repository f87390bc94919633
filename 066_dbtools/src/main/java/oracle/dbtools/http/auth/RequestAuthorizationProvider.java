/*
 * Implements RequestAuthorization by keeping state on rebuilt requests, not in the provider: a
 * list of per-request constraints under one attribute and an authorized flag under another.
 * addConstraint appends to the list and clears the flag. authorize checks the injected global
 * constraints and then that list against the principal, returning a flagged request or throwing
 * UnauthorizedException with challenges. authorizationConstraint asks each mapper in turn.
 */
package oracle.dbtools.http.auth;

import java.security.Principal;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.errors.UnauthorizedException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.http.servlet.HttpServletRequestPrincipal;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.NotAuthorizedException;
import oracle.dbtools.plugin.api.servlet.HasDynamicAuthorization;

@Provides
public class RequestAuthorizationProvider implements RequestAuthorization {

    @Inject
    RequestAuthorizationProvider(Log log, HttpRequests requests, Iterable<HasAuthorizationMappings> mappers, Iterable<AuthorizationConstraint> constraints) {
        this.log = log;
        this.requests = requests;
        this.mappers = mappers;
        this.constraints = constraints;
    }

    @Override
    public HttpServletRequest addConstraint(HttpServletRequest request, AuthorizationConstraint constraint) {
        // Null and the USE_DEFAULT_CONSTRAINTS sentinel add nothing. Otherwise a request holding
        // [A] plus constraint B gets [A, B] and loses any authorized flag, so authorize checks
        // again.
        if(constraint != null && constraint != HasDynamicAuthorization.USE_DEFAULT_CONSTRAINTS) {
            HttpServletRequestBuilder modified = requests.modify(request);
            ImmutableList<AuthorizationConstraint> constraints = constraints(request);
            if (constraints == null) {
                constraints = Immutables.lists().empty();
            }
            modified.addAttribute(AUTHORIZATION_CONSTRAINTS_ATTR, constraints.modify().add(constraint).build());
            modified.removeAttribute(AUTHORIZED_FLAG_ATTR);
            request = modified.build();
        }
        return request;
    }
    
    @SuppressWarnings("unchecked")
    private ImmutableList<AuthorizationConstraint> constraints(HttpServletRequest request) {
        ImmutableList<AuthorizationConstraint> constraints = (ImmutableList<AuthorizationConstraint>) request.getAttribute(AUTHORIZATION_CONSTRAINTS_ATTR);
        return constraints;
    }
    
    @Override
    public AuthorizationConstraint authorizationConstraint(HttpServletRequest request) {
        AuthorizationConstraint constraint = null;
        // The first non-null answer in iteration order wins; with no mappers, or only null
        // answers, the result is null.
        for (HasAuthorizationMappings mapper : mappers) {
            constraint = mapper.authorizationConstraint(request);
            if (constraint != null) {
                break;
            }
        }
        return constraint;
    }
    
    @Override
    public HttpServletRequest
    authorize(final HttpServletRequest request, final HttpServletResponse response) {
        // A flagged request comes back unchanged, with no constraint checked again.
        if (authorized(request)) {
            return request;
        }
        // Declared outside the try so the catch can attach the challenges collected before
        // NotAuthorizedException was thrown.
        AuthenticationChallenge[] challenges = null;
        final Iterable<AuthorizationConstraint> constraints = constraints(request);
        // With no per-request constraints, null or empty, the request counts as public and is
        // returned without checks and without the flag.
        if (isPublicResource(constraints)) {
            return unprotected(request, response);
        }
        try {
            AuthorizationConstraint failedConstraint = authorized(constraints, request);
            if (null != failedConstraint) {
                Principal principal = request.getUserPrincipal();
                if (principal == null) {
                    log.fine("No user authenticated, public access to: " + failedConstraint.name() + " is not permitted");
                } else {
                    log.fine(principal.getName() + " is not authorized to access: " + failedConstraint.name());
                    log.fine(principal.getName() + " does not have any of the required roles: " + failedConstraint);
                }
                challenges = failedConstraint.challenges();
                final AuthenticationChallenge failed = (AuthenticationChallenge) request.getAttribute(AuthenticationFilter.CHALLENGE_ATTR);
                if (failed != null) {
                    // the authenticator's challenge first, then the constraint's
                    final AuthenticationChallenge[] all = new AuthenticationChallenge[(challenges == null ? 0 : challenges.length) + 1];
                    all[0] = failed;
                    if (challenges != null) {
                        System.arraycopy(challenges, 0, all, 1, challenges.length);
                    }
                    challenges = all;
                }
                // Thrown only to reach the catch below, which wraps it in UnauthorizedException
                // carrying the challenges.
                throw new NotAuthorizedException(failedConstraint.name());
            }
            log.fine(request.getUserPrincipal().getName() + " is authorized to access: " + constraints);
            return markAuthorized(request);
        } catch (final NotAuthorizedException e) {
            throw new UnauthorizedException(e, challenges);
        }
    }

    private boolean
    authorized(final HttpServletRequest request) {
        final Boolean authorized = (Boolean) request.getAttribute(AUTHORIZED_FLAG_ATTR);
        // Identity comparison means only the Boolean.TRUE instance stored by markAuthorized
        // counts; an absent attribute means not authorized.
        return Boolean.TRUE == authorized;
    }

    /**
     * Returns the first constraint the principal fails, or null when all pass. Injected global
     * constraints are checked before the request's own. The principal may be null when nobody
     * authenticated, and each constraint decides what that means.
     */
    private AuthorizationConstraint
    authorized(final Iterable<AuthorizationConstraint> requestConstraints, HttpServletRequest request) {
        RoleBasedPrincipal principal = HttpServletRequestPrincipal.principal(request);
        for (AuthorizationConstraint constraint : constraints) {
            if (!constraint.authorized(principal)) {
                return constraint;
            }
        }
        for (AuthorizationConstraint constraint : requestConstraints) {
            if (!constraint.authorized(principal)) {
                return constraint;
            }
        }
        return null;
    }

    private boolean
    isPublicResource(final Iterable<AuthorizationConstraint> constraints) {
        return NullOrEmpty.nullOrEmpty(constraints);
    }

    private HttpServletRequest
    markAuthorized(final HttpServletRequest request) {
        return requests.modify(request).addAttribute(AUTHORIZED_FLAG_ATTR, Boolean.TRUE).build();
    }
        
    private HttpServletRequest
    unprotected(final HttpServletRequest request, HttpServletResponse response) {
        return request;
    }

    private final Iterable<AuthorizationConstraint> constraints;
    
    private final Log log;
    
    private final Iterable<HasAuthorizationMappings> mappers;

    private final HttpRequests requests;

    private static final String AUTHORIZATION_CONSTRAINTS_ATTR = AuthorizationConstraint.class.getName();

    private static final String AUTHORIZED_FLAG_ATTR = RequestAuthorizationProvider.class.getName();

}
