/*
 * Builds the request used to evaluate templates by putting in a JDBC principal for a pool named
 * with an "_rt" suffix and, when a parsing schema is known, a proxy principal for that schema.
 */
package oracle.dbtools.rt.resource.templates.v2;

import oracle.dbtools.common.jdbc.JDBCCallProvider;
import oracle.dbtools.common.jdbc.JDBCPrincipal;
import oracle.dbtools.common.jdbc.JDBCProxyPrincipal;
import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.rt.tenants.TenantPrincipal;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.Requests;
import oracle.dbtools.rt.web.WebException;

class ResourceTemplatesJDBCPrincipal {
   private static final String RESOURCE_TEMPLATES_POOL_SUFFIX = "_rt";

   static RequestEntity request(RequestEntity request, String parsingSchema) {
      JDBCCallProvider jdbc = (JDBCCallProvider)ServiceLocator.acquire(JDBCCallProvider.class);
      CompoundPrincipal existingPrincipal = request.principal();
      JDBCPrincipal existing = (JDBCPrincipal)existingPrincipal.principal(JDBCPrincipal.class);
      // Falls back to the default principal, looked up with a null name, when the request carries
      // none; if either lookup fails the result is 503.
      if (existing == null) {
         existing = jdbc.principal((String)null);
      }

      if (existing == null) {
         throw WebException.serviceUnavailable();
      } else {
         // The pool name is the existing principal's name plus "_rt", e.g. "db1" becomes "db1_rt".
         JDBCPrincipal resourceTemplates = jdbc.principal(existing.getName() + "_rt");
         if (resourceTemplates == null) {
            throw WebException.serviceUnavailable();
         } else {
            RequestEntity addedJDBCPrincipal = Requests.replacePrincipal(request, resourceTemplates, JDBCPrincipal.class);
            // Without a module parsing schema the tenant principal's name is used; with neither,
            // the request keeps only the replaced JDBC principal and gets no proxy.
            if (parsingSchema == null) {
               TenantPrincipal tenant = (TenantPrincipal)existingPrincipal.principal(TenantPrincipal.class);
               if (tenant != null) {
                  parsingSchema = tenant.getName();
               }
            }

            if (parsingSchema == null) {
               return addedJDBCPrincipal;
            } else {
               JDBCProxyPrincipal proxy = new JDBCProxyPrincipal(parsingSchema);
               return Requests.replacePrincipal(addedJDBCPrincipal, proxy, JDBCProxyPrincipal.class);
            }
         }
      }
   }
}
