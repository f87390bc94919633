/*
 * Stores OAuth scopes in a Berkeley DB entity store that the multi-tenant base class manages, and
 * answers scope lookups by name, by request path, and as a list for approval screens. Two
 * secondary indexes, over the "modules" and "name" keys, are opened in activate right after the
 * base class activates, so every lookup here depends on activation having run first. A path lookup
 * goes from the path to its resource template, then to the template's parent module, then to the
 * scope attached to that module.
 */
package oracle.dbtools.rt.oauth.bdb;

import com.sleepycat.persist.SecondaryIndex;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.rt.home.DataStore;
import oracle.dbtools.rt.home.tenants.BaseMultiTenantEntityStorageProvider;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.oauth.OAuthScopeProvider;
import oracle.dbtools.rt.oauth.scope.Scope;
import oracle.dbtools.rt.oauth.scope.ScopesProvider;
import oracle.dbtools.rt.resource.templates.v2.ResourceTemplate;
import oracle.dbtools.rt.resource.templates.v2.ResourceTemplates;

@Service(
    provides = { BDBScopesProvider.class, ScopesProvider.class, OAuthScopeProvider.class }
)
public class BDBScopesProvider extends BaseMultiTenantEntityStorageProvider<Scope>
	implements OAuthScopeProvider, ScopesProvider {

    @Reference
    private ResourceTemplates      resourceTemplates;
    // Maps a module key to the scope that covers that module; scopeForPath reads it.
    private SecondaryIndex<MultiTenantEntityPK, MultiTenantEntityPK, Scope>
	                               scopeByModuleId;
    // Maps a scope name to its scope; exists reads it to detect a name that is already taken.
    private SecondaryIndex<String, MultiTenantEntityPK, Scope>
	                               scopeByName;

    @Override
    public Scope exists(Transaction txn, CompoundPrincipal principal, Scope instance) {
	// A scope counts as existing when any stored scope has the same name, whatever its key; the
	// null lock mode uses the library default.
	return scopeByName.get(DataStore.unwrap(txn), instance.name(), null);
    }

    @Override
    public MultiTenantEntityPK scopeForPath(CompoundPrincipal principal, String path) {
	// Stays null when no template matches the path, the template has no parent module, or no scope
	// is attached to that module.
	MultiTenantEntityPK scopeId = null;
	ResourceTemplate match = resourceTemplates.resourceTemplate(principal, path);
	if (match != null) {
	    MultiTenantEntityPK moduleId = match.parentId();
	    if (moduleId != null) {
		Scope scope = scopeByModuleId.get(moduleId);
		if (scope != null) {
		    scopeId = scope.id();
		}
	    }
	}
	return scopeId;
    }

    @Override
    public Iterable<oracle.dbtools.rt.oauth.ApprovalRequest.Scope> scopes(
	    CompoundPrincipal principal) {

	// All scopes visible to the principal are read in one transaction and copied into a list, so
	// the cursor can be closed before the result is returned.
	final Transaction txn = store.newTransaction();
	List<oracle.dbtools.rt.oauth.ApprovalRequest.Scope> scopes = new ArrayList<>();
	Iterable<Scope> allScopes = null;
	try {
	    allScopes = entities.entities(txn, principal);
	    for (Scope scope : allScopes) {
		MultiTenantEntityPK id = scope.id();
		String name = scope.name();
		oracle.dbtools.rt.oauth.ApprovalRequest.Scope s =
		    new oracle.dbtools.rt.oauth.ApprovalRequest.Scope(id);
		s.description(scope.description());
		s.name(name);
		// The title is filled from the scope name, so title and name always match.
		s.title(scope.name());
		scopes.add(s);
	    }
	} catch (RuntimeException e) {
	    // A runtime failure marks the transaction rollback-only before it is rethrown; the finally
	    // block closes the iterable and the transaction on every path.
	    txn.rollbackOnly();
	    throw e;
	} finally {
	    Closeables.close(allScopes, txn);
	}
	return scopes;
    }

    @Override
    protected void activate(ServiceProperties props) {
	super.activate(props);
	// The index names must match the secondary keys declared on Scope, and super.activate must run
	// first so that entities is available.
	scopeByModuleId = entities.getSecondaryIndex(MultiTenantEntityPK.class, "modules");
	scopeByName = entities.getSecondaryIndex(String.class, "name");
    }

    @Override
    protected Class<Scope> entityType() {
	return Scope.class;
    }

}
