/*
 * Stores resource handlers per tenant by passing most operations to a MultiTenantStorageDelegate
 * over the injected DataStore. activate must run before any other method, because it creates the
 * delegate and the secondary index on templateId; until then both fields are null. exists and
 * handlersByTemplate use that index to look up a template's handlers, and the cursor-backed
 * iterable is closed once the lookup is done.
 */
package oracle.dbtools.rt.resource.templates.v2;

import com.sleepycat.persist.SecondaryIndex;

import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Property;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.rt.home.DataStore;
import oracle.dbtools.rt.home.EntityStorage;
import oracle.dbtools.rt.home.ExistingEntity;
import oracle.dbtools.rt.home.StoreMode;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityStorage;
import oracle.dbtools.rt.home.tenants.MultiTenantStorageDelegate;
import oracle.dbtools.rt.web.HttpMethod;

/** Stores resource template handlers. */
@Service(provides = {ResourceHandlers.class, HasResourceTemplates.class, ExistingEntity.class, EntityStorage.class},
         properties = @Property(name = "oracle.dbtools.rt.home.ExistingEntity",
                                value = "oracle.dbtools.rt.resource.templates.v2.ResourceHandler"))
public class ResourceHandlers
       implements ExistingEntity<ResourceHandler>, MultiTenantEntityStorage<ResourceHandler> {

  @Override
  public Iterable<MultiTenantEntityPK> childIds(
    Transaction txn,
    CompoundPrincipal principal,
    MultiTenantEntityPK templateId) {
    // Lists the IDs of the handlers that belong to the given template, as stored through the
    // templateId parent key.
    return handlers.childIds(txn, principal, templateId);
  }

  @Override
  public void delete(Transaction txn, CompoundPrincipal principal, MultiTenantEntityPK entityId) {
    handlers.delete(txn, principal, entityId);
  }

  @Override
  public Iterable<ResourceHandler> entities(Transaction txn, CompoundPrincipal principal) {
    return handlers.entities(txn, principal);
  }

  @Override
  public ResourceHandler entity(
    Transaction txn,
    CompoundPrincipal principal,
    MultiTenantEntityPK entityId) {
    return handlers.entity(txn, principal, entityId);
  }

  /**
   * Determines if a handler exists for the given resource.
   *
   * @param  txn
   * @param  principal
   * @param  instance
   * @return ResourceHandler.
   */
  @Override
  public ResourceHandler exists(Transaction txn, CompoundPrincipal principal, ResourceHandler instance) {
    // The handler's parent template ID selects which stored handlers are compared.
    final MultiTenantEntityPK templateId = instance.parentId();
    String method = instance.method();
    // A null or empty method is treated as GET, and stored handlers are normalized the same way
    // below. So an instance with method "" matches a stored handler whose method is null.
    if (NullOrEmpty.nullOrEmpty(method)) {
      method = HttpMethod.GET.method();
    }
    ResourceHandler existing = null;
    Iterable<ResourceHandler> handlers = null;
    try {
      handlers = handlersByTemplate(txn, templateId);
      for (ResourceHandler h : handlers) {
        String handlerMethod = NullOrEmpty.nullOrEmpty(h.method()) ? HttpMethod.GET.method() : h.method();
        // The comparison ignores case, and only the first matching handler is taken because of the
        // break.
        if (handlerMethod.equalsIgnoreCase(method)) {
          existing = h;
          break;
        }
      }
      // Even after a method match, the handler is returned only if EntityIds.sameParent agrees
      // that it and the instance share a parent; otherwise null means no existing handler.
      if (EntityIds.sameParent(existing, instance)) return existing;
      return null;
    } finally {
      // Closes the tracked iterable in the finally block, so it is also closed when iteration
      // throws or returns early.
      Closeables.close(handlers);
    }
  }

  @Override
  public Transaction newTransaction(CompoundPrincipal principal) {
    // The principal is not used; every transaction comes from the shared store.
    return store.newTransaction();
  }

  @Override
  public ResourceHandler store(
    StoreMode storeMode,
    Transaction txn,
    CompoundPrincipal principal,
    ResourceHandler instance) {
    return handlers.store(storeMode, txn, principal, instance);
  }

  protected void activate(ServiceProperties props) {
    // The name "templateId" is the parent key the delegate uses for handlers, and it must match
    // the secondary key field that the index lookup below names.
    handlers = new MultiTenantStorageDelegate<ResourceHandler>(store, ResourceHandler.class, "templateId");
    // The entity index looks up secondary keys by field name, so this name has to match the
    // templateId secondary key field declared on ResourceHandler.
    handlersByTemplate = handlers.getSecondaryIndex(MultiTenantEntityPK.class, "templateId");
  }

  /**
   * Returns the handlers for a given template.
   *
   * @param  txn
   * @param  id
   * @return ResourceHandler.
   */
  Iterable<ResourceHandler> handlersByTemplate(Transaction txn, MultiTenantEntityPK id) {
    // Using id as both bounds, each inclusive, limits the cursor to handlers whose templateId
    // equals id exactly; the null cursor config selects defaults. Callers must close the returned
    // iterable, as exists does.
    return DataStore.track(handlersByTemplate.entities(DataStore.unwrap(txn), id, true, id, true, null));
  }

  @Reference
  private DataStore store;
  // Both fields are set only in activate.
  private MultiTenantStorageDelegate<ResourceHandler> handlers;
  private SecondaryIndex<MultiTenantEntityPK, MultiTenantEntityPK, ResourceHandler> handlersByTemplate;
}
