/*
 * Stores resource templates per tenant and resolves a request path and HTTP method to a template
 * and its handler. Storage calls pass straight to a MultiTenantStorageDelegate built in activate,
 * which also opens secondary indexes on a template's pattern and on its module id, so activate
 * must run before any other method. Path lookup keeps published modules whose URI prefix fits the
 * path, gathers each module's templates with that prefix prepended, and lets URITemplates.choose
 * pick the best match. Handler lookup scans one template's handlers by method; the dispatcher in
 * this package calls template, handler, etag handler and module lookups in that order.
 */
package oracle.dbtools.rt.resource.templates.v2;

import com.sleepycat.persist.SecondaryIndex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Property;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.M2NIterator;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.common.util.Selectors;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.rt.home.DataStore;
import oracle.dbtools.rt.home.EntityStorage;
import oracle.dbtools.rt.home.ExistingEntity;
import oracle.dbtools.rt.home.StoreMode;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityStorage;
import oracle.dbtools.rt.home.tenants.MultiTenantStorageDelegate;
import oracle.dbtools.rt.uri.URITemplates;
import oracle.dbtools.rt.web.HttpMethod;
import oracle.dbtools.rt.web.WebException;

@Service(
   provides = {ResourceTemplates.class, HasResourceTemplates.class, ExistingEntity.class, EntityStorage.class},
   properties = {@Property(
   name = "oracle.dbtools.rt.home.ExistingEntity",
   value = "oracle.dbtools.rt.resource.templates.v2.ResourceTemplate"
)}
)
public class ResourceTemplates implements HasResourceTemplates, ExistingEntity<ResourceTemplate>, MultiTenantEntityStorage<ResourceTemplate> {
   @Reference
   private ResourceHandlers handlers;
   @Reference
   private ResourceModules modules;
   @Reference
   private DataStore store;
   // Secondary index from a module key to its templates; MatchingTemplatesForModule takes one
   // sub-index per module from it.
   private SecondaryIndex<MultiTenantEntityPK, MultiTenantEntityPK, ResourceTemplate> templateByModule;
   // Secondary index keyed by the pattern text, used by exists to find a stored template with the
   // same URI template.
   private SecondaryIndex<String, MultiTenantEntityPK, ResourceTemplate> templateByPattern;
   private MultiTenantStorageDelegate<ResourceTemplate> templates;
   protected static final String ETAG_METHOD = "_etag";
   private static final ResourceTemplates.PublishedModules PUBLISHED_MODULES = new ResourceTemplates.PublishedModules();

   public Iterable<ResourceTemplate> all(CompoundPrincipal principal) {
      return this.templates.entities((Transaction)null, principal);
   }

   public Iterable<MultiTenantEntityPK> childIds(Transaction txn, CompoundPrincipal principal, MultiTenantEntityPK id) {
      return this.templates.childIds(txn, principal, id);
   }

   public void delete(Transaction txn, CompoundPrincipal principal, MultiTenantEntityPK entityId) {
      this.templates.delete(txn, principal, entityId);
   }

   public Iterable<ResourceTemplate> entities(Transaction txn, CompoundPrincipal principal) {
      return this.templates.entities(txn, principal);
   }

   public ResourceTemplate entity(Transaction txn, CompoundPrincipal principal, MultiTenantEntityPK entityId) {
      return (ResourceTemplate)this.templates.entity(txn, principal, entityId);
   }

   // The etag handler is the template's handler whose method is "_etag"; passing no list skips
   // allowed-method collection and the 405, so null comes back when the template has none.
   public ResourceHandler etag(CompoundPrincipal principal, ResourceTemplate template) {
      return this.handler(template.id(), "_etag", (List)null);
   }

   public ResourceTemplate exists(Transaction txn, CompoundPrincipal principal, ResourceTemplate instance) {
      // Looks up one template stored under the same pattern text and keeps it only when
      // EntityIds.sameParent accepts it with the instance, otherwise null.
      ResourceTemplate existing = (ResourceTemplate)this.templateByPattern.get(DataStore.unwrap(txn), instance.uriTemplate().toString(), null);
      return EntityIds.sameParent(existing, instance) ? existing : null;
   }

   public ResourceModule module(CompoundPrincipal principal, ResourceTemplate template) {
      // A template's parent id is the id of its module.
      return (ResourceModule)this.modules.entity((Transaction)null, principal, template.parentId());
   }

   public Transaction newTransaction(CompoundPrincipal principal) {
      return this.store.newTransaction();
   }

   public ResourceHandler resourceHandler(CompoundPrincipal principal, MultiTenantEntityPK templateId, String method) {
      ResourceHandler handler = null;
      List<String> availableMethods = new ArrayList();
      handler = this.handler(templateId, method, availableMethods);
      // With no match but other methods present this is a 405 listing them; with no handlers at
      // all the result is null, which the dispatcher turns into 404. Example: handlers GET and
      // POST with a PUT request give 405 with [GET, POST].
      if (handler == null && !availableMethods.isEmpty()) {
         throw WebException.methodNotAllowed(availableMethods);
      } else {
         return handler;
      }
   }

   public ResourceTemplate resourceTemplate(CompoundPrincipal principal, ResourceHandler handler) {
      // Walks from handler to template to module so the module's URI prefix can be put in front of
      // the template pattern.
      ResourceTemplate template = (ResourceTemplate)this.templates.entity((Transaction)null, principal, handler.parentId());
      ResourceModule module = (ResourceModule)this.modules.entity((Transaction)null, principal, template.parentId());
      return uriPrefix(module.uriPrefix(), template);
   }

   public ResourceTemplate resourceTemplate(CompoundPrincipal principal, String path) {
      Iterable<ResourceModule> modules = null;
      Iterator<ResourceTemplate> templates = null;
      // The lookup opens its own transaction, shared by the module read and every per-module index
      // read, and closes it with the iterators in the finally block.
      Transaction txn = this.store.newTransaction();

      ResourceTemplate match;
      try {
         modules = this.modules.entities(txn, principal);
         // Keeps published modules whose prefix is empty or is a plain text prefix of the path;
         // the template matching below makes the final choice.
         modules = Iterables.select(modules, Selectors.and(PUBLISHED_MODULES, new ResourceTemplates.PathMatchesPrefix(path)));
         templates = new ResourceTemplates.MatchingTemplatesForModule(Iterators.iterator(modules), txn, path);
         // Candidates from all modules are ranked together and the first is taken, or null when
         // nothing matches.
         match = (ResourceTemplate)Iterables.first(URITemplates.choose(templates, path));
      } finally {
         Closeables.close(new Object[]{templates, modules, txn});
      }

      return match;
   }

   public ResourceTemplate store(StoreMode storeMode, Transaction txn, CompoundPrincipal principal, ResourceTemplate instance) {
      return (ResourceTemplate)this.templates.store(storeMode, txn, principal, instance);
   }

   protected void activate(ServiceProperties props) {
      // Entities are tied to their parent through the "moduleId" field, which is also the key of
      // the module index below.
      this.templates = new MultiTenantStorageDelegate(this.store, ResourceTemplate.class, "moduleId");
      this.templateByPattern = this.templates.getSecondaryIndex(String.class, "pattern");
      this.templateByModule = this.templates.getSecondaryIndex(MultiTenantEntityPK.class, "moduleId");
   }

   private ResourceHandler handler(MultiTenantEntityPK templateId, String method, List<String> availableMethods) {
      // A null or empty method means GET, both for the request here and for each handler's own
      // method in the loop.
      if (NullOrEmpty.nullOrEmpty(method)) {
         method = HttpMethod.GET.method();
      }

      ResourceHandler handler = null;
      Iterable handlers = null;

      try {
         handlers = this.handlers.handlersByTemplate((Transaction)null, templateId);
         Iterator iterator = handlers.iterator();

         // Stops at the first handler whose method matches ignoring case, so availableMethods is
         // complete only when nothing matched, the one case in which resourceHandler reads it.
         while(iterator.hasNext()) {
            ResourceHandler h = (ResourceHandler)iterator.next();
            String handlerMethod = NullOrEmpty.nullOrEmpty(h.method()) ? HttpMethod.GET.method() : h.method();
            // the etag handler is not offered as an allowed method
            if (availableMethods != null && !"_etag".equals(h.method())) {
               availableMethods.add(handlerMethod);
            }

            if (handlerMethod.equalsIgnoreCase(method)) {
               handler = h;
               break;
            }
         }
      } finally {
         Closeables.close(handlers);
      }

      return handler;
   }

   // Changes the given template's pattern in place and returns the same object; e.g. prefix "/hr/"
   // and pattern "emp/{id}" give "/hr/emp/{id}", with no separator added. A null or empty prefix
   // leaves it as it is.
   private static ResourceTemplate uriPrefix(String prefix, ResourceTemplate x) {
      if (!NullOrEmpty.nullOrEmpty(prefix)) {
         x.pattern(prefix + x.uriTemplate());
      }

      return x;
   }

   private static final class PublishedModules implements Selector<ResourceModule> {
      public Boolean apply(ResourceModule x) {
         return x.published();
      }
   }

   // Adapts uriPrefix to Transform so a module's prefix is applied to each template as it is read
   // from the index.
   private final class PrefixURITemplate implements Transform<ResourceTemplate, ResourceTemplate> {
      private final String prefix;

      private PrefixURITemplate(String prefix) {
         this.prefix = prefix;
      }

      public ResourceTemplate apply(ResourceTemplate x) {
         return ResourceTemplates.uriPrefix(this.prefix, x);
      }
   }

   private static final class PathMatchesPrefix implements Selector<ResourceModule> {
      private final String path;

      public PathMatchesPrefix(String path) {
         this.path = path;
      }

      public Boolean apply(ResourceModule x) {
         String uriPrefix = x.uriPrefix();
         // A module with no prefix can serve any path.
         return NullOrEmpty.nullOrEmpty(uriPrefix) || this.path.startsWith(uriPrefix);
      }

      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append("PathMatchesPrefix [path=");
         builder.append(this.path);
         builder.append("]");
         return builder.toString();
      }
   }

   // Turns modules into templates: for each module passed to process, the templates that match the
   // path after the module prefix is applied are added to the output.
   private final class MatchingTemplatesForModule extends M2NIterator<ResourceModule, ResourceTemplate> {
      private final String path;
      private final Transaction txn;

      private MatchingTemplatesForModule(Iterator<ResourceModule> src, Transaction txn, String path) {
         super(src);
         this.txn = txn;
         this.path = path;
      }

      protected void process(ResourceModule item) {
         Transform<ResourceTemplate, ResourceTemplate> prefixURITemplate = ResourceTemplates.this.new PrefixURITemplate(item.uriPrefix());
         Iterable<ResourceTemplate> templates = null;

         try {
            templates = ResourceTemplates.this.templateByModule.subIndex(item.id()).entities(DataStore.unwrap(this.txn), null);
            templates = Iterables.transform(templates, prefixURITemplate);
            // Matching runs on the prefixed patterns, because the request path includes the module
            // prefix.
            Iterator iterator = URITemplates.choose(templates, this.path).iterator();

            while(iterator.hasNext()) {
               ResourceTemplate template = (ResourceTemplate)iterator.next();
               this.add(template);
            }
         } finally {
            // Closes this module's template iterable even if matching fails.
            Closeables.close(templates);
         }

      }
   }
}
