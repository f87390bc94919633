/*
 * Defines the fixed scopes "oauth", "rt" and "confs" and maps request paths to the scope that
 * guards them. On activation it seeds those scopes and two built-in clients into the store.
 * activate stores each missing scope, registers the OAuth2 UI client and the configuration client
 * if they are absent, then maps the Admin role to every built-in scope name.
 * exchangeSessionForBearerToken turns an authorized session into a token pair by creating or
 * refreshing the user's approval for the UI client. Seeded entities are marked BUILTIN, and
 * records already present are left unchanged.
 */
package oracle.dbtools.rt.oauth.bdb;

import java.security.Principal;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.AnonymousPrincipal;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Identifiers;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.rt.authorization.AdditionalRolesMapper;
import oracle.dbtools.rt.authorization.AuthorizationPolicy;
import oracle.dbtools.rt.authorization.ScopeAuthorizationPolicy;
import oracle.dbtools.rt.config.GetConfigurations;
import oracle.dbtools.rt.home.DataStore;
import oracle.dbtools.rt.home.EntityType;
import oracle.dbtools.rt.home.StoreMode;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.oauth.ApprovalRequest;
import oracle.dbtools.rt.oauth.OAuthProfile;
import oracle.dbtools.rt.oauth.OAuthScopeProvider;
import oracle.dbtools.rt.oauth.client.Client;
import oracle.dbtools.rt.oauth.scope.Scope;
import oracle.dbtools.rt.resource.templates.v2.ResourceTemplatesProfile;
import oracle.dbtools.rt.web.WebException;

@Service(
    provides = { BuiltInScopes.class, OAuthScopeProvider.class },
    immediate = true
)
public class BuiltInScopes implements OAuthScopeProvider {

    @Reference
    private Approvals          approvals;
    @Reference
    private BDBClientsProvider clients;
    @Reference
    private BDBScopesProvider  scopes;
    @Reference
    private DataStore          store;

    // True for keys whose tenant id is -2, the tenant used by the built-in client and approval
    // keys defined below.
    public static boolean isBuiltIn(MultiTenantEntityPK id) {
	return -2L == id.tenantId();
    }

    /**
     * Creates, if the user has none yet, a built-in {@code Approval} for the
     * OAuth2 UI client, otherwise issues fresh tokens for the existing one. The
     * tokens expire after one hour.
     *
     * @param principal the session authentication credential
     * @return the Bearer token and the refresh token
     */
    public Pair<String, String> exchangeSessionForBearerToken(CompoundPrincipal principal) {
	// The transaction is closed in finally on every path, including the forbidden case.
	final Transaction txn = store.newTransaction();
	try {
	    // Authorization is checked against the oauth scope; unless a policy grants it, the call
	    // fails as forbidden before anything is read or written.
	    if (!authorizeScope(principal, OAUTH2.id())) {
		throw WebException.forbidden();
	    }
	    String user = user(principal);
	    long now = System.currentTimeMillis();
	    // Example: now = 1,000,000 ms gives an expiry of 4,600,000 ms, one hour later.
	    long tokenExpiry = now + ONE_HOUR;
	    // Only the user's approval for the UI client is reused; approvals for other clients are
	    // never touched here.
	    Approval adminUser = approval(txn, user);
	    if (adminUser == null) {
		adminUser = new Approval();
		adminUser.id(OAUTH2_UI_APPROVAL_ID);
		adminUser.bearerToken(Identifiers.randomIdentifier());
		adminUser.refreshToken(Identifiers.randomIdentifier());
		adminUser.clientId(OAUTH2_UI_ID);
		adminUser.scope(OAUTH2.id());
		adminUser.status(oracle.dbtools.rt.oauth.ApprovalRequest.Status.APPROVED);
		adminUser.tokenExpiry(tokenExpiry);
		adminUser.userId(user);
		adminUser.metadata().entityType(EntityType.BUILTIN);
		adminUser = approvals.store(StoreMode.CREATE, txn, principal, adminUser);
	    } else {
		// An existing approval keeps its key, scope and status; both tokens and the expiry are
		// replaced, so the previous pair no longer matches the stored one.
		adminUser.bearerToken(Identifiers.randomIdentifier());
		adminUser.refreshToken(Identifiers.randomIdentifier());
		adminUser.tokenExpiry(tokenExpiry);
		adminUser = approvals.store(StoreMode.UPDATE, txn, principal, adminUser);
	    }
	    return Pair.pair(adminUser.bearerToken(), adminUser.refreshToken());
	} finally {
	    Closeables.close(txn);
	}
    }

    @Override
    public MultiTenantEntityPK scopeForPath(CompoundPrincipal principal, String path) {
	// Paths are tested in this order and the first match wins; client and scope administration
	// both map to the oauth scope, and null means no built-in scope guards the path.
	if (OAuthProfile.CLIENT_URI_TEMPLATES.matches(path)
	 || OAuthProfile.SCOPE_URI_TEMPLATES.matches(path)) {
	    return OAUTH2.id();
	} else if (ResourceTemplatesProfile.URI_TEMPLATES.matches(path)) {
	    return RESOURCE_TEMPLATES.id();
	} else if (GetConfigurations.URI_TEMPLATE.matches(path)) {
	    return CONFIGURATIONS.id();
	}
	return null;
    }

    @Override
    public Iterable<oracle.dbtools.rt.oauth.ApprovalRequest.Scope> scopes(
	    CompoundPrincipal principal) {

	// Each built-in definition is turned into an approval scope by its scope() method, in list
	// order: oauth, rt, confs.
	return Iterables.transform(BUILT_IN_SCOPES,
	    new Transform<BuiltInScope, oracle.dbtools.rt.oauth.ApprovalRequest.Scope>() {
		public oracle.dbtools.rt.oauth.ApprovalRequest.Scope apply(
		        BuiltInScope x) {
		    return x.scope();
		}
	    });
    }

    protected void activate(ServiceProperties props) {
	Transaction txn = store.newTransaction();
	// Seeding passes this null principal to every lookup and store.
	CompoundPrincipal principal = null;
	try {
	    for (BuiltInScope builtIn : BUILT_IN_SCOPES) {
		store(txn, builtIn);
	    }
	    // The clients are registered after the loop above because each one refers to a built-in
	    // scope key that the loop stores.
	    registerOAuthUIClient(txn, principal);
	    registerConfClient(txn, principal);

	    mapAdminScopesToRoles();
	} finally {
	    Closeables.close(txn);
	}
    }

    private Approval approval(Transaction txn, String user) {
	// Scans the user's approvals and returns the first whose client key is the UI client key; the
	// iterable is closed in finally, even on the early return.
	Iterable<Approval> approvals = this.approvals.forUserId(txn, user);
	try {
	    for (Approval approval : approvals) {
		if (OAUTH2_UI_ID.equals(approval.clientId())) {
		    return approval;
		}
	    }
	    return null;
	} finally {
	    Closeables.close(approvals);
	}
    }

    private boolean authorizeScope(CompoundPrincipal principal, MultiTenantEntityPK scopeId) {
	// Policies are asked in the order acquireAll returns them, and the first answer other than
	// PRINCIPAL_UNKNOWN decides. Example: with no policies, or only unknown answers, access stays
	// PRINCIPAL_UNKNOWN and the method returns false; any decided answer other than NONE returns
	// true.
	AuthorizationPolicy.Access access = AuthorizationPolicy.Access.PRINCIPAL_UNKNOWN;
	for (ScopeAuthorizationPolicy policy :
		ServiceLocator.acquireAll(ScopeAuthorizationPolicy.class)) {
	    AuthorizationPolicy.Access result = policy.authorize(principal, scopeId);
	    if (AuthorizationPolicy.Access.PRINCIPAL_UNKNOWN != result) {
		access = result;
		break;
	    }
	}
	return !(AuthorizationPolicy.Access.NONE      == access
		|| AuthorizationPolicy.Access.PRINCIPAL_UNKNOWN == access);
    }

    private void mapAdminScopesToRoles() {
	AdditionalRolesMapper roles =
	    ServiceLocator.acquire(AdditionalRolesMapper.class);
	// Collects the name of each built-in scope, giving {"oauth", "rt", "confs"}, so the Admin role
	// is mapped to all of them in one call.
	String[] adminRoles = new String[BUILT_IN_SCOPES.size()];
	for (int i = 0; i < adminRoles.length; i++) {
	    adminRoles[i] = BUILT_IN_SCOPES.get(i).name();
	}
	roles.map(ADMIN_ROLE, adminRoles);
    }

    private void registerConfClient(Transaction txn, CompoundPrincipal principal) {
	// A client is created only when none exists under this key; an existing record keeps its
	// stored fields, including its client id and secret.
	Client confClient = clients.entity(txn, principal, CONF_CLIENT_ID);
	if (confClient == null) {
	    confClient = new Client();
	    confClient.id(CONF_CLIENT_ID);
	    confClient.authFlow(ApprovalRequest.AuthFlow.PASSWORD);
	    confClient.responseType(ApprovalRequest.ResponseType.CODE);
	    confClient.description("Oracle Application Express Listener Configuration Client");
	    confClient.name(CONF_CLIENT);
	    confClient.clientId(CONFIGURATIONS_CLIENT_ID);
	    confClient.clientSecret(CONFIGURATIONS_CLIENT_SECRET);
	    confClient.scope(CONFIGURATIONS.id());
	    confClient.metadata().entityType(EntityType.BUILTIN);
	    confClient = clients.store(StoreMode.CREATE, txn, principal, confClient);
	}
    }

    private void registerOAuthUIClient(Transaction txn, CompoundPrincipal principal) {
	// As with the configuration client, an existing UI client under this key is kept unchanged.
	Client oauth2UI = clients.entity(txn, principal, OAUTH2_UI_ID);
	if (oauth2UI == null) {
	    oauth2UI = new Client();
	    oauth2UI.id(OAUTH2_UI_ID);
	    oauth2UI.authFlow(ApprovalRequest.AuthFlow.EXCHANGE);
	    oauth2UI.responseType(ApprovalRequest.ResponseType.TOKEN);
	    oauth2UI.description("Oracle Application Express Listener OAuth2 Client Registration");
	    oauth2UI.name(OAUTH2_UI);
	    oauth2UI.scope(OAUTH2.id());
	    // The redirect target is a relative URI.
	    oauth2UI.redirectUri("oauth2/native");
	    oauth2UI.responseType(ApprovalRequest.ResponseType.TOKEN);
	    oauth2UI.metadata().entityType(EntityType.BUILTIN);
	    oauth2UI = clients.store(StoreMode.CREATE, txn, principal, oauth2UI);
	}
    }

    private void store(Transaction txn, BuiltInScope builtIn) {
	CompoundPrincipal principal = null;
	// The lookup is by key, so a definition whose name or description changes does not update a
	// scope already stored under that key.
	Scope scope = scopes.entity(txn, principal, builtIn.id());
	if (scope == null) {
	    scope = new Scope();
	    scope.id(builtIn.id());
	    scope.name(builtIn.name());
	    scope.description(builtIn.description());
	    scope.metadata().entityType(EntityType.BUILTIN);
	    scope = scopes.store(StoreMode.CREATE, txn, principal, scope);
	}
    }

    private String user(Principal principal) {
	// An anonymous principal yields null; any other principal yields its name.
	return !(principal instanceof AnonymousPrincipal) ? principal.getName() : null;
    }

    // The role that mapAdminScopesToRoles maps to every built-in scope.
    public static String ADMIN_ROLE = "Admin";

    private static final String CONF_CLIENT = "conf.client.listener.apex.dbtools.oracle.com";
    private static final MultiTenantEntityPK CONF_CLIENT_ID = MultiTenantEntityPK.key(-2L, -3L);
    private static final BuiltInScope CONFIGURATIONS =
	    new BuiltInScope(
		"confs",
		"Create and modify the Listener configuration",
		-3L);
    private static final String CONFIGURATIONS_CLIENT_ID = "CONF_CLIENT_ID_PLACEHOLDER";
    private static final String CONFIGURATIONS_CLIENT_SECRET = "CONF_CLIENT_SECRET_PLACEHOLDER";

    private static final BuiltInScope OAUTH2 =
	    new BuiltInScope(
		"oauth",
		"Register OAuth2 clients",
		-1L);

    private static final String OAUTH2_UI = "ui.oauth2.listener.apex.dbtools.oracle.com";
    private static final MultiTenantEntityPK OAUTH2_UI_APPROVAL_ID = MultiTenantEntityPK.key(-2L, -3L);
    private static final MultiTenantEntityPK OAUTH2_UI_ID = MultiTenantEntityPK.key(-2L, -2L);
    // One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
    private static final int ONE_HOUR = 3600000;

    private static final BuiltInScope RESOURCE_TEMPLATES =
	    new BuiltInScope(
		"rt",
		"Create and modify Resource Templates",
		-2L);

    // This order sets the order of scopes() results and of the names mapped to the Admin role.
    static final List<BuiltInScope> BUILT_IN_SCOPES =
	 Arrays.asList(
		   new BuiltInScope[] {
		       OAUTH2,
		       RESOURCE_TEMPLATES,
		       CONFIGURATIONS
		   });

    // Returns only the oauth scope name, as a one-element role array.
    public static String[] oauthRoles() {
	return new String[] { OAUTH2.name() };
    }

}
