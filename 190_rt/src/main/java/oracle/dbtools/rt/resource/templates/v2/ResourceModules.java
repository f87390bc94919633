/*
 * Stores and looks up resource modules per tenant, as a service that other components reference.
 * Most entity operations pass straight to a MultiTenantStorageDelegate built in activate, so
 * activate must run before any of them. The same delegate supplies a secondary index on module
 * name, which exists uses. The stream-based store parses submitted content into an entity tree,
 * fixes the id of a default module, and hands the whole tree to the injected tree storage. get
 * reads one module by string id and returns its content.
 */
package oracle.dbtools.rt.resource.templates.v2;

import com.sleepycat.persist.SecondaryIndex;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Property;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Tree;
import oracle.dbtools.common.util.TreeReader;
import oracle.dbtools.rt.home.DataStore;
import oracle.dbtools.rt.home.EntityStorage;
import oracle.dbtools.rt.home.ExistingEntity;
import oracle.dbtools.rt.home.StoreMode;
import oracle.dbtools.rt.home.tenants.MultiTenantEntity;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityStorage;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityTreeStorage;
import oracle.dbtools.rt.home.tenants.MultiTenantStorageDelegate;
import oracle.dbtools.rt.tenants.TenantPrincipal;
import oracle.dbtools.rt.web.WebException;

@Service(provides={
  ResourceModules.class, 
  ExistingEntity.class,
  EntityStorage.class
}, 
properties={
  @Property(name="oracle.dbtools.rt.home.ExistingEntity", value="oracle.dbtools.rt.resource.templates.v2.ResourceModule")
})
public class ResourceModules implements
  ExistingEntity<ResourceModule>,
  MultiTenantEntityStorage<ResourceModule> {
  @Reference
  MultiTenantEntityTreeStorage storage;

  // Module name index built in activate, null before then; keys are names alone, not tenant-scoped
  // names.
  private SecondaryIndex<String, MultiTenantEntityPK, ResourceModule> byName;
  private MultiTenantStorageDelegate<ResourceModule> modules;

  @Reference
  private DataStore store;

  @Override
  public Iterable<MultiTenantEntityPK> childIds(
    Transaction txn,
    CompoundPrincipal principal,
    MultiTenantEntityPK id)
  {
    return modules.childIds(txn, principal, id);
  }

  @Override
  public void delete(
    Transaction txn,
    CompoundPrincipal principal,
    MultiTenantEntityPK entityId)
  {
    modules.delete(txn, principal, entityId);
  }

  @Override
  public Iterable<ResourceModule> entities(
    Transaction txn,
    CompoundPrincipal principal) {
    return modules.entities(txn, principal);
  }

  @Override
  public ResourceModule entity(
    Transaction txn,
    CompoundPrincipal principal,
    MultiTenantEntityPK entityId
  ) {
    return modules.entity(txn, principal, entityId);
  }

  @Override
  public ResourceModule exists(
    Transaction txn,
    CompoundPrincipal principal,
    ResourceModule instance
  ) {
    ResourceModule existing = null;
    // The name lookup ignores the parent, so the match is returned only when EntityIds.sameParent
    // accepts it together with instance; otherwise the module counts as absent.
    existing = byName.get(DataStore.unwrap(txn), instance.name(), null);
    if (EntityIds.sameParent(existing, instance)) {
      return existing;
    }
    return null;
  }

  public InputStream get(
    CompoundPrincipal principal,
    String id)
  {
    // The tenant half of the key comes from the caller's principal, not from id, so id supplies
    // only the entity part; the lookup runs with a null transaction.
    long tenantId = TenantPrincipal.id(TenantPrincipal.tenant(principal));
    long entityId = EntityIds.parseId(id);
    ResourceModule module =
        modules.entity(
            null,
            principal,
            MultiTenantEntityPK.key(tenantId, entityId));
    // A missing module surfaces as a not-found web error rather than a null stream.
    if (module == null) {
      throw WebException.notFound();
    }
    return module.content();
  }

  @Override
  public Transaction newTransaction(CompoundPrincipal principal) {
    return store.newTransaction();
  }

  public MultiTenantEntityPK store(
    CompoundPrincipal principal,
    MultiTenantEntityPK entityId,
    InputStream content,
    TreeReader<MultiTenantEntity> reader,
    StoreMode mode
  ) {
    try {
      TenantPrincipal tenant = TenantPrincipal.tenant(principal);
      Tree<MultiTenantEntity> entities = reader.read(principal, content);
      ResourceModule resourceModule = (ResourceModule)entities.node();
      // For any mode except UPDATE, a module flagged as default is given the tenant's default
      // module id, replacing whatever id the content carried; updates keep the id as read.
      if (mode != StoreMode.UPDATE && resourceModule.isDefaultModule()) {
        resourceModule.id(ResourceModule.defaultModuleId(tenant));
      }
      return storage.store(principal, entityId, entities, mode);
    } catch(IOException e) {
      throw WebException.internalError(e);
    }
  }

  @Override
  public ResourceModule store(
    StoreMode storeMode,
    Transaction txn,
    CompoundPrincipal principal,
    ResourceModule instance
  ) {
    return modules.store(storeMode, txn, principal, instance);
  }

  protected void activate(ServiceProperties properties) {
    // The delegate and name index are created together here; every delegating method and exists
    // depends on both.
    modules = new MultiTenantStorageDelegate<>(store, ResourceModule.class, null);
    byName = modules.getSecondaryIndex(String.class, "name");
  }
}
