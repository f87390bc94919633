/*
 * Decides whether a request path maps to a resource template and, if so, builds an HTTP resource
 * that runs the template's handler. canDispatch finds the best template and returns a score
 * holding its URI priority, the resource templates realm and the template id. dispatch must get
 * that score back: it reads the id, picks the handler for the request method, checks security and
 * content types, and selects a generator by the handler's content type. The returned resource
 * computes its version through the template's etag handler and generates the body only on demand,
 * turning SQL failures during evaluation into an internal error.
 */
package oracle.dbtools.rt.resource.templates.v2;

import java.io.IOException;
import java.sql.SQLException;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.jdbc.JDBCException;
import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.service.model.Property;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.rt.ResourceTemplateMessages;
import oracle.dbtools.rt.authentication.AuthenticationRealm;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.resource.generator.ResourceGenerator;
import oracle.dbtools.rt.resource.generator.ResourceRequest;
import oracle.dbtools.rt.web.ContentType;
import oracle.dbtools.rt.web.DispatchLog;
import oracle.dbtools.rt.web.HttpHeader;
import oracle.dbtools.rt.web.HttpMethod;
import oracle.dbtools.rt.web.HttpResource;
import oracle.dbtools.rt.web.Reason;
import oracle.dbtools.rt.web.RequestDispatcher;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.Requests;
import oracle.dbtools.rt.web.WebException;

@Service
public final class ResourceTemplatesDispatcher {
   /**
    * Generator registered under the "header/etag" property value; it runs an etag handler, and the
    * ETag header of its output becomes the version.
    */
   @Reference(
      properties = {@Property(
   name = "oracle.dbtools.rt.web.ResourceGenerator",
   value = "header/etag"
)}
   )
   private ResourceGenerator etag;
   public static final String ETAG_GENERATOR = "header/etag";
   public static final AuthenticationRealm RESOURCE_TEMPLATES_REALM;
   private static final int APEX_INTERNAL_SCHEMA = 10;
   private static final String IGNORE_PARSING_SCHEMA = "!USER_SCHEMA";

   public RequestDispatcher.Score canDispatch(HasResourceTemplates resourceTemplates, RequestEntity request) {
      CompoundPrincipal principal = request.principal();
      ResourceTemplate match = resourceTemplates.resourceTemplate(principal, request.path());
      if (match == null) {
         return RequestDispatcher.NO_MATCH;
      } else {
         AuthenticationRealm securityRealm = RESOURCE_TEMPLATES_REALM;
         if (DispatchLog.isEnabled()) {
            DispatchLog.log(match.uriTemplate() + " matches: " + request.path() + " score: " + match.uriTemplate().priority());
         }

         // The template's URI priority is the score value and the template id is the handle that
         // dispatch casts back.
         return new RequestDispatcher.Score(match.uriTemplate().priority(), securityRealm, match.id());
      }
   }

   public HttpResource dispatch(HasResourceTemplates resourceTemplates, RequestDispatcher.Score score, RequestEntity request) throws IOException {
      // Works only with a score made by canDispatch, whose handle is the template id.
      MultiTenantEntityPK templateId = (MultiTenantEntityPK)score.handle();
      CompoundPrincipal principal = request.principal();
      // This call may already throw 405 when the template has handlers but none for this method; a
      // null result means no handlers at all and ends in 404.
      ResourceHandler handler = resourceTemplates.resourceHandler(principal, templateId, request.method());
      if (handler == null) {
         if (DispatchLog.isEnabled()) {
            DispatchLog.log("No handler found for method: " + request.method() + " for path: " + request.path());
         }

         throw WebException.notFound();
      } else {
         // Security and content checks run before any template, module or generator lookup.
         this.validate(request, handler);
         ResourceTemplate template = resourceTemplates.resourceTemplate(principal, handler);
         ResourceHandler etag = resourceTemplates.etag(principal, template);
         String resourceType = handler.contentType();
         // Handlers without a content type are served by the "json/query" generator.
         if (resourceType == null) {
            resourceType = "json/query";
         }

         ResourceGenerator generator = this.chooseGenerator(resourceType);
         if (DispatchLog.isEnabled()) {
            DispatchLog.log("Using generator: " + generator.getClass().getName());
         }

         String parsingSchema = null;
         ResourceModule module = resourceTemplates.module(principal, template);
         // The parsing schema stays null when the module is missing or ignoreParsingSchema
         // excludes it; the JDBC principal step may then fall back to the tenant name.
         if (module != null && !this.ignoreParsingSchema(module)) {
            parsingSchema = module.parsingSchema();
         }

         // A missing module gives a page size of 0.
         int pageSize = module == null ? 0 : module.itemsPerPage();
         if (DispatchLog.isEnabled()) {
            DispatchLog.log("Performing JDBC request as: " + parsingSchema);
         }

         RequestEntity rtRequest = ResourceTemplatesJDBCPrincipal.request(request, parsingSchema);
         return new ResourceTemplatesDispatcher.HttpResourceGenerator(template, handler, etag, pageSize, rtRequest, generator);
      }
   }

   private ResourceGenerator chooseGenerator(String resourceType) {
      // Looks up the generator registered for the resource type; when none is registered the
      // client gets 404.
      ResourceGenerator generator = (ResourceGenerator)ServiceLocator.acquire(ResourceGenerator.class, new String[]{"oracle.dbtools.rt.web.ResourceGenerator", resourceType});
      if (generator == null) {
         throw WebException.notFound();
      } else {
         return generator;
      }
   }

   /**
    * Three outcomes: no etag request gives null, one whose content is null or empty gives the
    * empty string, otherwise the generated ETag header value.
    */
   private String currentETag(ResourceRequest etag) {
      if (etag == null) {
         return null;
      } else {
         return NullOrEmpty.nullOrEmpty(etag.content()) ? "" : this.etag(etag);
      }
   }

   private String etag(ResourceRequest request) {
      Entity entity = null;

      String value;
      try {
         // The generated entity is used only for its ETag header and is closed in finally; an
         // IOException is rethrown unchecked.
         entity = this.etag.generate(request);
         value = entity.headers().header(HttpHeader.ETAG).value();
      } catch (IOException e) {
         throw UnrecoverableException.unrecoverable(e);
      } finally {
         Closeables.close(entity);
      }

      return value;
   }

   // modules marked "!USER_SCHEMA" or owned by the internal tenant use no parsing schema
   private boolean ignoreParsingSchema(ResourceModule module) {
      // Both tests must fail for the module's own schema to be used; the tenant test reads the
      // tenant part of the module key.
      if (!"!USER_SCHEMA".equals(module.parsingSchema()) && 10L != module.id().tenantId()) {
         return false;
      } else {
         return true;
      }
   }

   private boolean isRead(RequestEntity request) {
      return HttpMethod.GET.equals(request.method()) || HttpMethod.HEAD.equals(request.method());
   }

   private boolean isRead(ResourceRequest request) {
      return HttpMethod.GET.equals(request.request().method()) || HttpMethod.HEAD.equals(request.request().method());
   }

   private void validate(RequestEntity request, ResourceHandler handler) {
      request.verifySecurityConstraint(handler.securityConstraint(), null);
      // Only requests that isRead does not count as reads are checked against the handler's
      // acceptable types.
      if (!this.isRead(request)) {
         Requests.acceptable(request, ContentType.contentTypes(handler.acceptableTypes()));
      }

   }

   /**
    * Returns rather than throws so callers write throw with the result; a JDBCException caused by
    * an SQLException becomes a 500 with a translatable reason, any other is returned unchanged.
    */
   private static RuntimeException checkForTemplateEvaluationError(JDBCException e) {
      Throwable cause = e.getCause();
      if (cause != null && cause instanceof SQLException) {
         if (DispatchLog.isEnabled()) {
            DispatchLog.log("Error during evaluation of resource template: " + cause.getMessage());
         }

         return WebException.internalError(e, Reason.reason("resource.template.evaluation", new TranslatableMessage(ResourceTemplateMessages.class, "ResourceTemplatesDispatcher.0", "Error during evaluation of resource template", new Object[0])));
      } else {
         return e;
      }
   }

   static {
      RESOURCE_TEMPLATES_REALM = AuthenticationRealm.RESOURCE_TEMPLATES;
   }

   /**
    * Both requests are adapted up front from the same template, page size and JDBC-adjusted
    * request, one for the etag handler and one for the main handler.
    */
   private final class HttpResourceGenerator implements HttpResource {
      private final ResourceRequest etag;
      private final ResourceGenerator generator;
      private final ResourceRequest request;

      private HttpResourceGenerator(ResourceTemplate template, ResourceHandler handler, ResourceHandler etag, int itemsPerPage, RequestEntity request, ResourceGenerator generator) {
         this.etag = ResourceTemplateRequest.adapt(template, etag, itemsPerPage, request);
         this.request = ResourceTemplateRequest.adapt(template, handler, itemsPerPage, request);
         this.generator = generator;
      }

      public String version() {
         String version;
         try {
            // Requests that isRead does not count as reads get no version; the others get the etag
            // value, with evaluation errors mapped as in response.
            if (!ResourceTemplatesDispatcher.this.isRead(this.request)) {
               version = null;
               return version;
            }

            version = ResourceTemplatesDispatcher.this.currentETag(this.etag);
         } catch (JDBCException e) {
            throw ResourceTemplatesDispatcher.checkForTemplateEvaluationError(e);
         }

         return version;
      }

      public Entity response() throws IOException {
         try {
            // Generation runs only when the response is requested, not while dispatch builds this
            // object.
            return this.generator.generate(this.request);
         } catch (JDBCException e) {
            throw ResourceTemplatesDispatcher.checkForTemplateEvaluationError(e);
         }
      }
   }
}
