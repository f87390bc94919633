/*
 * Lists the names of the services a user administers, reading them from an LDAP directory through
 * JNDI. One connection is bound with the given admin DN and password. The user entry found by
 * orclmtuid supplies its memberof groups and its tenant. Each group is then searched as a service
 * admin group within that tenant, and the cn of every matching service entry is collected. Any
 * exception is rethrown as IllegalStateException, and the enumerations and context are closed in
 * finally.
 */
package oracle.idm.security.cloudservices;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class ServiceAdminManager {
   public ServiceAdminManager() {

   }

   public ArrayList<String> getManagedServices(String ldapURL, String binddn, String passwd, String username) {
      ArrayList<String> allServiceList = new ArrayList<String>();
      DirContext localCtx = null;
      NamingEnumeration answer = null;
      NamingEnumeration services = null;
      try {
         Hashtable factEnv = new Hashtable();

         factEnv.put("java.naming.security.principal", binddn);
         factEnv.put("java.naming.security.credentials", passwd);
         factEnv.put("java.naming.provider.url", "ldap://" + ldapURL + "/");
         factEnv.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
         localCtx = new InitialDirContext(factEnv);
         // The search base is the default subscriber read from this Oracle context entry, and both
         // searches below are confined to that subtree.
         Attributes attrs = localCtx.getAttributes("cn=common,cn=products,cn=oraclecontext");
         String searchbase = (String) attrs.get("orcldefaultSubscriber").get();
         Attributes matchAttrs = new BasicAttributes(true);
         matchAttrs.put(new BasicAttribute("orclmtuid", username));
         String[] returnAttrs = { "memberof", "orclmttenantuname" };
         System.out.println("looking for " + username);

         SearchControls ctls = new SearchControls();
         ctls.setReturningAttributes(returnAttrs);
         // 2 is SearchControls.SUBTREE_SCOPE, which searches the whole subtree below the base.
         ctls.setSearchScope(2);

         // filter arguments are escaped by the directory context
         String filter = "(&(orclmtuid={0})(objectclass=orclidxperson))";

         // Several matching user entries are processed in turn, and their services all go into one
         // list.
         answer = localCtx.search(searchbase, filter, new Object[] { username }, ctls);
         int i = 0;
         while (answer.hasMore()) {
            SearchResult sr = (SearchResult)answer.next();

            attrs = sr.getAttributes();
            Attribute groupattr = attrs.get("memberof");
            // Entries without memberof are skipped. For the rest, orclmttenantuname must be
            // present, or get() on a null attribute throws and the whole call fails.
            if (groupattr != null) {
               Enumeration gnames = groupattr.getAll();


               String tenantName = (String) attrs.get("orclmttenantuname").get();

               while (gnames.hasMoreElements()) {


                  String groupname = (String) gnames.nextElement();
                  SearchControls lctls = new SearchControls();


                  lctls.setSearchScope(2);
                  // Both values are passed as filter arguments, and a group contributes only
                  // services whose admin group and tenant both match.
                  services = localCtx.search(searchbase, "(&(orclmtserviceadmingroup={0})(orclmttenantuname={1}))", new Object[] { groupname, tenantName }, lctls);

                  System.out.println("Group name " + groupname);
                  while (services.hasMore()) {

                     System.out.println("Getting the servicenames and serviceTypes  for" + groupname);
                     SearchResult service = (SearchResult)services.next();
                     Attributes lAttrs = service.getAttributes();
                     // Each service entry needs both cn and orclMTServiceType, or the call fails.
                     String serviceName = (String) lAttrs.get("cn").get();
                     String serviceType = ((String) lAttrs.get("orclMTServiceType").get()).trim();

                     System.out.println(">>Getting the servicenames and serviceTypes  for" + serviceType);
                     allServiceList.add(serviceName);

                  }
                  // Closed per group, so only one service enumeration is open at a time.
                  services.close();
               }
            }

         }
         System.out.println("ENd function " + new Date().getTime() + "ival " + i);
      } catch (Exception ex) {
         System.out.println("Exception in getting the list of services ");
         ex.printStackTrace();
         throw new IllegalStateException("Exception in getting the list of services", ex);
      } finally {
         // Each close has its own try, so a failure closing one resource still lets the others
         // close, and close errors are ignored.
         try {
            if (services != null) services.close();
         } catch (NamingException ne) {
         }
         try {
            if (answer != null) answer.close();
         } catch (NamingException ne) {
         }
         try {
            if (localCtx != null) localCtx.close();
         } catch (NamingException ne) {
         }
      }
      // Empty when the user is not found or administers nothing. Duplicates remain when several
      // groups grant the same service.
      return allServiceList;
   }

   public static void main(String[] args) {
      ServiceAdminManager mgr = new ServiceAdminManager();
      ArrayList<String> results = mgr.getManagedServices("directory.example:3060", "cn=orcladmin", "<password>", "jane.doe@mail.example");
      for (String name: results)
         System.out.println(name);
   }
}
