/*
 * Discovers directory servers from an ldap.ora or .ldap configuration file, lists the naming
 * contexts on a server, and searches a context for net service entries. The configuration
 * directory is found by probing a fixed sequence of locations, and the same file supplies both
 * server addresses and default admin contexts. Every search goes through tryThree, which tries a
 * paged search via tryPaged, falls back to a plain DirContext search, and for subtree requests
 * retries with narrower scopes. getOrclServiceEntries caches each entry's description or alias in
 * one of two static maps, chosen by search scope. getEntry and getOneEntry read those maps, so
 * they only return results after a listing with the matching scope has run; main chains servers,
 * contexts and entries in that order.
 */
package oracle.dbtools.raptor.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import oracle.ide.natives.NativeHandler;
import oracle.ide.natives.registry.RegistryException;
import oracle.ide.natives.registry.RegistryNotAvailableException;
import oracle.javatools.jndi.LocalInitialContextFactoryBuilder;
import oracle.javatools.jndi.LocalInitialContextFactoryBuilder.Block;
import oracle.javatools.util.PlatformUtils;

/**
 * All members are static, so the two cached service maps are shared by every caller of the class
 * and replaced by each new listing.
 */
public class LDAPHelper 
{
	
    /**
     * Appended to a home directory; with a "/" separator it yields "/network/admin", so
     * "/u01/home" becomes "/u01/home/network/admin".
     */
    private final static String NETWORK_ADMIN_PATH = File.separator+"network"+File.separator+"admin"; //$NON-NLS-1$ //$NON-NLS-2$
    private final static String LDAP_ADMIN_PATH = File.separator+"ldap"+File.separator+"admin"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Accepts ".ldap" or "ldap.ora" in any letter case. It is used both to test whether a
	 * directory holds a config file and to list those files for reading.
	 */
	private static FilenameFilter filter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            if (name.equalsIgnoreCase(".ldap") || name.toLowerCase().equals("ldap.ora")) { //$NON-NLS-1$ //$NON-NLS-2$
                return true;
            }
            return false;
        }
    };
    /**
     * Page size sent with every PagedResultsControl in tryPaged; larger result sets come back over
     * several round trips.
     */
    private static int PAGESIZE = 499;
    /**
     * Matches an entry of any of the four service object classes; both getOrclServiceEntries and
     * getAliasDescription search with it.
     */
    private final static String LDAP_DB_FILTER = "(|(objectClass=orclNetService)(objectClass=orclService)(objectClass=orclDBServer)(objectClass=orclNetServiceAlias))"; //$NON-NLS-1$
    /**
     * Used by getLDAPContexts to find context entries whose DNs become search bases for service
     * listings.
     */
    private final static String LDAP_CONTEXT_FILTER = "(objectClass=orclContext)"; //$NON-NLS-1$

    /**
     * Filled by subtree-scope listings and read by getEntry and main; it stays null until such a
     * listing gets a non-null answer.
     */
    private static Map<String,LDAPAlias> dbServices = null;
    /**
     * Filled by listings with any other scope and read by getOneEntry; keyed by cn like
     * dbServices.
     */
    private static Map<String,LDAPAlias> dbServicesOne = null;



	/**
	 * Searches the whole subtree below context, so the results land in dbServices and are readable
	 * through getEntry.
	 */
	public static List<String> getOrclServiceEntries(String ldapServer,String context) throws Exception
	{
		return getOrclServiceEntries(ldapServer,context,SearchControls.SUBTREE_SCOPE);

	}

    /*
     * Lists the net service names found under the given context and caches
     * their descriptions (or aliases) for later lookup by name.
     */
    public static List<String> getOrclServiceEntries(String ldapServer,final String context,final int scope) throws Exception
    {
        // Holds cn values in the order the server returns them; two entries with the same cn both
        // appear here while the map keeps only the later one.
        List<String> entryNames = new ArrayList<String>();
        LdapContext ctx = null;
        DirContext di_ctx = null;
        try
        {
            // One environment serves both contexts; simple authentication is set but no principal
            // or credentials are added.
            final Hashtable<String,String> env = new Hashtable<String,String>();
            NamingEnumeration<SearchResult> answer = null;

            env.put("java.naming.security.authentication", "simple"); //$NON-NLS-1$ //$NON-NLS-2$
            String host = stripLdapHost(ldapServer);
            String port = stripLdapPort(ldapServer);
            final String ldapURL = new String("ldap://" + host + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
            env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory"); //$NON-NLS-1$ //$NON-NLS-2$
            env.put("java.naming.provider.url", ldapURL); //$NON-NLS-1$
            // With dereferencing off, alias entries come back as themselves carrying
            // aliasedobjectname, which lets the loop below record them as LDAPAlias objects.
            env.put("java.naming.ldap.derefAliases", "never"); //$NON-NLS-1$ //$NON-NLS-2$

            // The context is built inside callWithModifiedEnvironment, which is given this class's
            // loader under the factory builder key; the Block's result is returned as the context.
            ctx = LocalInitialContextFactoryBuilder.callWithModifiedEnvironment
                    ("oracle.javatools.jndi.factorybuilder.loader", LDAPHelper.class.getClassLoader(),
                            new Block<LdapContext, NamingException>() {
                                @Override
                                public LdapContext call() throws NamingException {
                                    return new InitialLdapContext(env, null);
                                }
                            });
            
            // A second, plain directory context used only as tryThree's fallback when the paged
            // search on ctx fails.
            di_ctx = LocalInitialContextFactoryBuilder.callWithModifiedEnvironment
            ("oracle.javatools.jndi.factorybuilder.loader", LDAPHelper.class.getClassLoader(),
                    new Block<DirContext, NamingException>() {
                        @Override
                        public DirContext call() throws NamingException {
                            return new InitialDirContext(env);
                        }
                    });

            // cn supplies the entry name, orclnetdescstring or orclnetdescname a connect
            // description, and aliasedobjectname the DN an alias points to.
            String[] attrIDs = { "cn", "orclsid", "orcldbglobalname", "orclnetdescstring", "aliasedobjectname","orclnetdescname" }; //$NON-NLS-1$ //$NON-NLS-2$
            SearchControls searchCtls = new SearchControls();
            searchCtls.setReturningAttributes(attrIDs);
            searchCtls.setSearchScope(scope);

            SearchControls searchCtls1 = new SearchControls();
            searchCtls1.setReturningAttributes(attrIDs);
            searchCtls1.setSearchScope(scope);
            
            // For a subtree request tryThree may end up answering with a narrower scope, but
            // results still go to the map picked by the scope argument.
            answer = tryThree(ctx,context,LDAP_DB_FILTER, searchCtls,di_ctx);
            List<String> aliases = new ArrayList<String>();

            if(answer != null)
            {                
                // The map is replaced only when an answer exists, so a null answer leaves the
                // previous listing's cache in place.
                if (scope == SearchControls.SUBTREE_SCOPE) {
                    dbServices = new HashMap<String,LDAPAlias>();
                } else {
                    dbServicesOne = new HashMap<String,LDAPAlias>();
                }
                while (answer.hasMoreElements()) {
                    /*
                     * structure is name of service is cn, tnsentry is in "orclnetdescstring"
                     * If an alias then name is cn and aliasesobjectname points to original service entry
                     */                    
                    try {
                        SearchResult sr = answer.nextElement();
                        Attribute attrName = sr.getAttributes().get("cn"); //$NON-NLS-1$
                        Attribute attrDesc = sr.getAttributes().get("orclnetdescstring"); //$NON-NLS-1$
                        Attribute attrDescAlt = sr.getAttributes().get("orclnetdescname"); //$NON-NLS-1$
                        LDAPAlias attrAlias = null;

                        // Without orclnetdescstring, orclnetdescname is taken as the description
                        // when, stripped of whitespace and lowercased, it begins "(desc"; "(
                        // DESCRIPTION = (ADDRESS=...))" becomes "(description=(address=...))" and
                        // qualifies. Otherwise an aliasedobjectname makes an LDAPAlias holding the
                        // server, URL, target DN and scope.
                        if (attrDesc == null)
                        {
                        	if (attrDescAlt!=null  && attrDescAlt.get()!=null && attrDescAlt.get().toString()!=null &&  attrDescAlt.get().toString().replaceAll("\\s+","").toLowerCase().startsWith("(desc")) {
                        			// we have a description rather than a name
                        			attrDesc = attrDescAlt;
                        	}
                        	else if (sr.getAttributes().get("aliasedobjectname") != null) { //$NON-NLS-1$
	                            // we have an alias rather than a name
	                            if (attrName != null)
	                            {
	                                attrAlias = new LDAPAlias(attrName.get().toString(), ldapServer, ldapURL, sr.getAttributes().get("aliasedobjectname").get().toString(),scope); //$NON-NLS-1$
	                            }
	                        	attrDesc = null;
                        	}
                        }
                        // if we either have an alias or description, we have useful data
                        if (attrDesc == null && attrAlias !=null)
                        {
                            if (scope == SearchControls.SUBTREE_SCOPE) {
                                dbServices.put(attrName.get().toString(), attrAlias);
                            } else {
                                dbServicesOne.put(attrName.get().toString(), attrAlias);
                            }
                            entryNames.add(attrName.get().toString());
                        }
                        else if(attrDesc != null && attrName!=null)
                        {
                            // The raw description text is wrapped with its name and stored as an
                            // LDAPAlias, so both kinds of entry share one map type.
                            TCPTNSEntry entry1 = new TCPTNSEntry(attrName.get().toString(),attrDesc.get().toString());
                            if (scope == SearchControls.SUBTREE_SCOPE) {
                                dbServices.put(attrName.get().toString(), new LDAPAlias(entry1));
                            } else {
                                dbServicesOne.put(attrName.get().toString(), new LDAPAlias(entry1));
                            }
                            entryNames.add(attrName.get().toString());
                        }
                        else{
                            if (attrName != null) {
                                java.util.logging.Logger.getLogger(LDAPHelper.class.getName())
                                    .log(java.util.logging.Level.WARNING, "LDAP:" + attrName.get().toString()); //$NON-NLS-1$
                            }
                        } 
                    }catch(Exception e){
                        java.util.logging.Logger.getLogger(LDAPHelper.class.getClass().getName())
                            .log(java.util.logging.Level.WARNING, e.getStackTrace()[0].toString(), e);
                    }
                } 
            }
         }
        catch (NamingException e)
        {
            // Only the message of the NamingException is carried into the new Exception; its cause
            // and stack are not attached.
            throw new Exception(e.getMessage()); //$NON-NLS-1$
        }
        finally
        {
            // di_ctx is created after ctx, so a non-null di_ctx implies a non-null ctx and closing
            // it inside this block still reaches it.
            if(ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    java.util.logging.Logger.getLogger(LDAPHelper.class.getClass().getName())
                        .log(java.util.logging.Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
                if(di_ctx!=null){
                    try{
                        di_ctx.close();    
                    } catch (NamingException e2) {
                        java.util.logging.Logger.getLogger(LDAPHelper.class.getClass().getName())
                        .log(java.util.logging.Level.WARNING, e2.getStackTrace()[0].toString(), e2);
                    }                        
                }
            }
        }

        // Empty when the search found nothing or every result lacked both a description and an
        // alias.
        return entryNames;
    }
    /**
     * Resolves a chain of aliases by looking up context, taking its description or
     * description-like name, and otherwise recursing into its aliasedobjectname. env must already
     * name the provider URL. aliases records every DN visited across the recursion, and the result
     * is the first description found or null.
     */
    protected static Attribute getAliasDescription(final String server,final String context,final Hashtable<String,String> env,final  Set<String> aliases,final int scope) throws Exception
    {
    	// Set.add returns false for a repeat, which stops cycles: if A aliases B and B aliases A,
    	// the second visit to A returns null.
    	if (!aliases.add(context)) {
    		return null;
    	}
        Attribute attrDesc = null;
        Attribute attrDescAlt = null;
    	
        LdapContext ctx = null;
        DirContext di_ctx = null;
        try
        {
 
           // Each recursion level opens its own pair of contexts, and the finally block closes
           // them before that level returns.
           ctx = LocalInitialContextFactoryBuilder.callWithModifiedEnvironment
                    ("oracle.javatools.jndi.factorybuilder.loader", LDAPHelper.class.getClassLoader(),
                            new Block<LdapContext, NamingException>() {
                                @Override
                                public LdapContext call() throws NamingException {
                                    return new InitialLdapContext(env, null);
                                }
                            });
           
           di_ctx = LocalInitialContextFactoryBuilder.callWithModifiedEnvironment
           ("oracle.javatools.jndi.factorybuilder.loader", LDAPHelper.class.getClassLoader(),
                   new Block<DirContext, NamingException>() {
                       @Override
                       public DirContext call() throws NamingException {
                           return new InitialDirContext(env);
                       }
                   });

           String[] attrIDs = { "cn", "orclsid", "orcldbglobalname", "orclnetdescstring", "aliasedobjectname", "orclnetdescname" }; //$NON-NLS-1$
           SearchControls searchCtls = new SearchControls();
           searchCtls.setReturningAttributes(attrIDs);
           searchCtls.setSearchScope(scope);
           
            // A null context skips the search entirely, so the method returns null after recording
            // it in aliases.
            if (context != null) {
                NamingEnumeration<SearchResult> answer = 
                    tryThree(ctx,context,LDAP_DB_FILTER, searchCtls,di_ctx);
            	
                SearchResult sr = null;
            	// Only the first result is examined; an object-scope lookup of one DN normally
            	// yields a single entry.
            	if (answer != null && answer.hasMoreElements()) {
            		sr = answer.nextElement();
                    attrDesc = sr.getAttributes().get("orclnetdescstring"); //$NON-NLS-1$
                    attrDescAlt = sr.getAttributes().get("orclnetdescname"); //$NON-NLS-1$
            	}
                if (attrDesc == null && attrDescAlt !=null && attrDescAlt.get()!=null && attrDescAlt.get().toString()!=null &&  attrDescAlt.get().toString().replaceAll("\\s+","").toLowerCase().startsWith("(desc")) {
        			// we have a description rather than a name
        			attrDesc = attrDescAlt;
                    } else if (attrDesc == null && sr != null && sr.getAttributes().get("aliasedobjectname") != null && sr.getAttributes().get("aliasedobjectname").get()!=null) { //$NON-NLS-1$
                	// The recursive result becomes this level's answer, so a description found at
                	// the end of the chain is passed back up through every caller.
                	attrDesc = getAliasDescription(server,sr.getAttributes().get("aliasedobjectname").get().toString(),env,aliases,scope); //$NON-NLS-1$
                }
            }
         }
        catch (NamingException e)
        {
        	// A DN that the alias names but the server cannot find ends the chain with a null
        	// result instead of an error; any other NamingException is rethrown with its message
        	// only.
        	if (e instanceof NameNotFoundException) {
        		// we might be looking at a DN which should be found but isn't
        	}
        	else
        	{
        		throw new Exception(e.getMessage());
        	}
        }
        finally
        {
            if(ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    java.util.logging.Logger.getLogger(LDAPHelper.class.getClass().getName())
                        .log(java.util.logging.Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
                
            }
            if(di_ctx!=null){
                try{
                    di_ctx.close();    
                } catch (NamingException e1) {
                    java.util.logging.Logger.getLogger(LDAPHelper.class.getClass().getName())
                        .log(java.util.logging.Level.WARNING, e1.getStackTrace()[0].toString(), e1);
                }
            }
            
        }
        
 
        
        // Null when nothing in the chain had a usable description or a DN repeated.
        return attrDesc;
    }

    /**
     * Reads every page of a search into memory and returns an enumeration over that snapshot. The
     * request controls set here stay on ctx after the method returns, so later searches on the
     * same context still send a paged control.
     */
    public static NamingEnumeration<SearchResult> tryPaged(LdapContext ctx, String start, String filter,     SearchControls searchCtls) throws NamingException {

    	final ArrayList<SearchResult> list = new ArrayList<SearchResult>();

		// Always PAGESIZE; kept local so both control constructions below use the same value.
		int pagesize = PAGESIZE;
            try {
                byte[] cookie = null;
                // The first control is non-critical, so a server that does not support paging may
                // ignore it rather than reject the search.
                ctx.setRequestControls(new Control[]{
                        new PagedResultsControl(pagesize, false)});
                int pagecount = 0;
                // Each search returns one page; the server's cookie from
                // PagedResultsResponseControl is sent back with the next request, and a null
                // cookie ends the loop.
                do {
                    /* perform the search */
                    NamingEnumeration<SearchResult> answer = ctx.search(start, filter, searchCtls);
                    pagecount++;
                    
                    /* iterate over a single page of results */
                    while (answer != null && answer.hasMore()) {
                    	list.add(answer.next());
                    }
                    
                    /* examine the response controls */
                    Control[] controls = ctx.getResponseControls();
                    if (controls != null) {
                        for (int i = 0; i < controls.length; i++) {
                            if (controls[i] instanceof PagedResultsResponseControl) {
                                PagedResultsResponseControl prrc = 
                                    (PagedResultsResponseControl)controls[i];
                                prrc.getResultSize();
                                cookie = prrc.getCookie();
                            }
                        }
                    }

                    /*
                     * Re-activate paged results
                     */
                    ctx.setRequestControls(new Control[]{
                            new PagedResultsControl(pagesize, cookie, true)});
                } while (cookie != null);
            	// The name of the first result, or empty, is logged with the page count and total
            	// size at FINE level for tracing.
            	String searchbase = new String();
            	if (list.size()>0) {
            		searchbase = list.get(0).getName();
            	}
                Logger.getLogger(LDAPHelper.class.getClass().getName())
                    .log(Level.FINE,"LDAPHelper.tryPaged: " + pagecount + " : " + list.size() + " : " + searchbase);
            } catch (NamingException e) {
                throw e;
            } catch (IOException ie) {
                throw new NamingException();
            }

	// close does nothing because the data is already held in the list; past the end, next and
	// nextElement throw NoSuchElementException from the underlying enumeration.
	final Enumeration<SearchResult> internale = Collections.enumeration(list);
	return new NamingEnumeration<SearchResult>() {
	
		@Override
		public boolean hasMoreElements() {
			return internale.hasMoreElements();
		}
	
		@Override
		public SearchResult nextElement() {
			return internale.nextElement();
		}
	
		@Override
		public SearchResult next() throws NamingException {
			return internale.nextElement();
		}
	
		@Override
		public boolean hasMore() throws NamingException {
			return internale.hasMoreElements();
		}
	
		@Override
		public void close() throws NamingException {
			// do nothing			
		}
	};
}


    /**
     * A non-subtree scope is tried once; a subtree scope tries subtree, one-level, then object
     * scope, stopping at the first non-empty answer. Each try uses tryPaged first and the plain
     * di_ctx search if that throws. Example: a subtree search that returns zero entries without
     * error moves on to one-level and then object scope, and if all are empty the empty
     * object-scope answer is returned without throwing.
     */
    public static NamingEnumeration<SearchResult> tryThree(LdapContext ctx, String searchbase, String filter, SearchControls searchCtls,DirContext di_ctx) throws NamingException {
    	    	
    	NamingException nmex = null;
    	// After the loop this holds the last attempt's answer, which may be an empty enumeration
    	// rather than null.
    	NamingEnumeration<SearchResult> answer = null;
    	int searchScope = searchCtls.getSearchScope();
		int[] arry = {searchScope};
    	int[] defaults = {SearchControls.SUBTREE_SCOPE,SearchControls.ONELEVEL_SCOPE,SearchControls.OBJECT_SCOPE};
    	
    	int[] triedarry = null;
    	boolean found = false;
		
		// Narrow scopes have no broader retry, so only the requested scope is tried.
		if (searchScope!=SearchControls.SUBTREE_SCOPE) {
			triedarry = arry;
		}
		else
		{
			triedarry = defaults;
		}
		
    	for (int trial : triedarry) {
    		try {
    			searchCtls.setSearchScope(trial);

    			try {
    	    		answer = tryPaged(ctx,searchbase, filter,searchCtls);
    	    		if (answer != null && answer.hasMoreElements()) { 
    	    			found = true;
    	    			break;
    	    		}
    			} catch (NamingException nex1) {
    				
    				// Only the first paged failure is kept; it is what the caller sees if no scope
    				// produces results.
    				if (nmex == null) {
    					nmex = nex1;
    				}
    				Logger.getLogger(LDAPHelper.class.getClass().getName())
	                    .log(Level.WARNING, "LDAPHelper:tryPaged():" + nex1.getStackTrace()[0].toString(), nex1);
    				
    				// fall back to a plain search on the DirContext
    		    	answer = di_ctx.search(searchbase, filter,searchCtls);

    		    	if (answer != null && answer.hasMoreElements()) {
    		    		found = true;
    		    		break;
    		    	}
    		    	else
    		    	{
    		    		// Rethrowing sends control to the outer catch, which logs it and lets the
    		    		// loop move on to the next scope; an exception from di_ctx.search takes
    		    		// the same route.
    		    		throw nex1;
    		    	}
    			}

    		}
    		catch(NamingException nex2) {
    			Logger.getLogger(LDAPHelper.class.getClass().getName())
                .log(Level.WARNING, nex2.getStackTrace()[0].toString(), nex2);
    		}
    	}
    	// The caller's scope is restored because the loop overwrote it, and callers reuse the same
    	// SearchControls object.
    	searchCtls.setSearchScope(searchScope);
    	// Nothing found with no paged failure returns the last answer; nothing found after a
    	// failure throws the first one.
    	if (!found && nmex != null) {
    		throw nmex;
    	}
    	return answer;    	
    }
    
	/**
	 * Starts from the DEFAULT_ADMIN_CONTEXT values in the config file and appends the DN of every
	 * context entry below the server's root. Because entryNames and exclude become the same list,
	 * each added DN also joins exclude, so a DN seen twice is added once. Connection and search
	 * failures are logged and the names collected so far are returned.
	 */
	public static List<String> getLDAPContexts(String ldapServer) throws Exception {
        List<String> entryNames = new ArrayList<String>();
        List<String> exclude = getLDAPDefaultAdmin();
        
        if (exclude != null) {
        	entryNames = exclude;
        }
        LdapContext ctx = null;
        DirContext di_ctx = null;
        try
        {
            
            final Hashtable<String,String> env = new Hashtable<String,String>();
            NamingEnumeration<SearchResult> answer = null;

           
            env.put("java.naming.security.authentication", "simple"); //$NON-NLS-1$ //$NON-NLS-2$
            String host = stripLdapHost(ldapServer);
            String port = stripLdapPort(ldapServer);
            final String ldapURL = new String("ldap://" + host + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
            env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory"); //$NON-NLS-1$ //$NON-NLS-2$
            env.put("java.naming.provider.url", ldapURL); //$NON-NLS-1$

 
            ctx = LocalInitialContextFactoryBuilder.callWithModifiedEnvironment
                    ("oracle.javatools.jndi.factorybuilder.loader", LDAPHelper.class.getClassLoader(),
                            new Block<LdapContext, NamingException>() {
                                @Override
                                public LdapContext call() throws NamingException {
                                    return new InitialLdapContext(env, null);
                                }
                            });
            
            di_ctx = LocalInitialContextFactoryBuilder.callWithModifiedEnvironment
            ("oracle.javatools.jndi.factorybuilder.loader", LDAPHelper.class.getClassLoader(),
                    new Block<DirContext, NamingException>() {
                        @Override
                        public DirContext call() throws NamingException {
                            return new InitialDirContext(env);
                        }
                    });
            
            
            // Only the DN of each result is used below; the requested attributes just keep the
            // returned entries small.
            String[] attrIDs = { "cn", "DN"}; //$NON-NLS-1$  //$NON-NLS-1$
            SearchControls searchCtls = new SearchControls();
            searchCtls.setReturningAttributes(attrIDs);
            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // Search for objects that have those matching attributes
            answer = tryThree(ctx,ctx.getNameInNamespace() ,LDAP_CONTEXT_FILTER, searchCtls,di_ctx);
            if(answer != null)
            {
                while (answer.hasMoreElements()) {
                    // getNameInNamespace gives the full DN of the result, the form later passed as
                    // context to getOrclServiceEntries.
                    String name = answer.nextElement().getNameInNamespace();
                    if (name != null && (exclude==null || !exclude.contains(name))) {
                    	entryNames.add(name);
                    }
                }
            }
        }catch (Exception e) {
             java.util.logging.Logger.getLogger(LDAPHelper.class.getClass().getName())
                     .log(java.util.logging.Level.WARNING, e.getStackTrace()[0].toString(),e);
        }
        finally
        {
            if(ctx!=null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    e.printStackTrace();
                    
                }
            }
            if (di_ctx!=null) {
                
                try{
                    di_ctx.close();
                }
                catch(NamingException e2)
                {
                    e2.printStackTrace();
                }
            }
            
        }
        return entryNames;
    }

    /*
     * Find all the ldap servers in the sqlnet style ldap.ora (or .ldap) file.
     * 
     * Search user.home
     * Search /etc on Unix
     * Search LDAP_ADMIN
     * Search jdbc.driver.home/ldap/admin, then ORACLE_HOME/ldap/admin
     * Search TNS_ADMIN
     * Search jdbc.driver.home/network/admin, then ORACLE_HOME/network/admin
     * Search the Oracle home from the registry on Windows
     */
    public static List<String> getLDAPServers() {
        // Null when no config location is found or reading fails with an exception; otherwise one
        // "host:port:sslport" string per listed server.
        List<String> entryNames = null;

        try {
            File ldapfile = getLDAPFile();
            if (ldapfile != null) {
            	entryNames = getLDAPServerEntries(ldapfile);
            }
        } catch (Exception e) {
           
        }
        
        return entryNames;
    }
    /**
     * The first location holding a matching file wins, and the directory is returned rather than
     * the file, so readers scan it with filter. checkForLDAP treats a null location as absent, so
     * unset variables are skipped.
     */
    private static File getLDAPFile() {
        String oracleHome = System.getenv("ORACLE_HOME"); //$NON-NLS-1$
        String ldapAdmin =  System.getenv("LDAP_ADMIN"); //$NON-NLS-1$
        String tnsAdmin = System.getenv("TNS_ADMIN"); //$NON-NLS-1$
        String driverHome = System.getProperty("jdbc.driver.home"); //$NON-NLS-1$
        String userDir = System.getProperty("user.home"); //$NON-NLS-1$
 
        
        String foundIn = null; 
        
        // try user home
        if (checkForLDAP(userDir)) {foundIn = userDir;}
        
        // /etc is only probed on non-Windows systems and the registry only on Windows, so each
        // platform has one extra source.
        boolean windows = PlatformUtils.isWindows();
        
        // try /etc if Unix Style OS
        if (!windows && foundIn == null && checkForLDAP("/etc")) {foundIn = "/etc";}; //$NON-NLS-1$
        
        // try LDAP_ADMIN
        if (foundIn==null && checkForLDAP(ldapAdmin)) {foundIn = ldapAdmin;}

        // try driver_home+ ldap/admin);
        if (driverHome != null && foundIn==null && checkForLDAP(driverHome + LDAP_ADMIN_PATH)) {
            foundIn = driverHome+LDAP_ADMIN_PATH;
        }	
        // try oracle.home+ ldap/admin);
        if (oracleHome != null && foundIn==null && checkForLDAP(oracleHome + LDAP_ADMIN_PATH)) {
            foundIn = oracleHome+LDAP_ADMIN_PATH;
        }	
        
        // try TNS_ADMIN
        if (tnsAdmin!=null && foundIn==null && checkForLDAP(tnsAdmin)) {foundIn = tnsAdmin;}
        
        // try driver_home+ network/admin);
        if (driverHome != null && foundIn==null && checkForLDAP(driverHome + NETWORK_ADMIN_PATH)) {
            foundIn = driverHome+NETWORK_ADMIN_PATH;
        }

        // try ORACLE_HOME + network/admin
        if (oracleHome != null && foundIn==null && checkForLDAP(oracleHome + NETWORK_ADMIN_PATH)) {
            foundIn = oracleHome+NETWORK_ADMIN_PATH;
        }

        // try registry on Win32; the last subkey with an ORACLE_HOME_KEY wins
        if (foundIn==null && windows) {
        	// The registry path below is returned without a checkForLDAP test; if it holds no
        	// config file, the readers find nothing and return empty lists.
        	String home = null;

            try {
                // read through the oracle homes registered under SOFTWARE\ORACLE
                String path = "SOFTWARE\\ORACLE";
                String key_file = null;

                // ask registry
                new NativeHandler().initialize();

                Iterator iter = NativeHandler.getRegistry().getLocalMachineKey().openKey(path, 131097L).iterateSubKeys();

                while (iter.hasNext()) {
                    Object key = iter.next();
                    key.toString();
                    try {
                        String sub_key =
                                path + "\\" + key.toString(); //$NON-NLS-1$
                        // we have the key referencing the file reference
                        key_file =
                                NativeHandler.getRegistry().getLocalMachineKey().openKey(sub_key, 131097L).getStringValue("ORACLE_HOME_KEY"); //$NON-NLS-1$ ;

                    } catch (RegistryException rexex) {
                        // ignore subkeys without an ORACLE_HOME_KEY value
                    }

                } //while
                // key_file holds the value from the last subkey that had ORACLE_HOME_KEY, and that
                // key's ORACLE_HOME value becomes the home.
                if (key_file != null) {
                    home =
                            NativeHandler
                                    .getRegistry()
                                    .getLocalMachineKey()
                                    .openKey(key_file, 131097L)
                                    .getStringValue("ORACLE_HOME"); //$NON-NLS-1$
                    
                }
            } catch (RegistryNotAvailableException ra) {
            	// An unavailable registry is logged while other registry errors are ignored;
            	// either way home stays null and the method returns null.
            	java.util.logging.Logger.getLogger(LDAPHelper.class.getClass().getName())
                .log(java.util.logging.Level.WARNING, ra.getStackTrace()[0].toString(), ra);
            } catch (RegistryException rex) {
                // ignore registry lookup failures
            }
            if (home != null) {
            	foundIn = home + NETWORK_ADMIN_PATH;
            }
        } // windows
     
        // Null means no candidate location held a config file.
        return (foundIn != null ? new File(foundIn) : null);
    }
    /**
     * Null when no config location exists; the location search runs again on every call because
     * nothing is cached.
     */
    private static List<String> getLDAPDefaultAdmin()
    {
        List<String> entryNames =  null;
        try {
            File ldapfile = getLDAPFile();
            if (ldapfile != null) {
            	entryNames = getLDAPDefaultAdminEntries(ldapfile);
            }
        } catch (Exception e) {
           
        }
        
        return entryNames;     	
    }
    /**
     * A directory is scanned for matching files and each is read recursively; a file contributes
     * the text between the first and last double quote of each line whose trimmed form begins
     * DEFAULT_ADMIN_CONTEXT.
     */
    private static List<String> getLDAPDefaultAdminEntries(File ldapfile) {
        List<String> entryNames = new ArrayList<String>();
        
        // file is directory
        if (ldapfile != null && ldapfile.exists() && ldapfile.isDirectory()) {
        	    // Entries from listFiles are regular files in the usual case, so each recursive
        	    // call takes the file-reading branch.
        	    File[] files = ldapfile.listFiles(filter);
        		for (File f : files) {
        			entryNames.addAll(getLDAPDefaultAdminEntries(f));
        		}
        }
        else
        {
	        BufferedReader in;
	        String line = "";
	
	        // handle case where admin path is top level ldap.ora file
	        if (ldapfile != null && ldapfile.exists())
	        {
	            /*
	             * structure is name=value
	             */
	            try
	            {
	                in = new BufferedReader(new InputStreamReader(new FileInputStream(ldapfile)));
	                while ((line = in.readLine()) != null)
	                {
	                    // Search for line beginning with
	                    // DEFAULT_ADMIN_CONTEXT = "cn=OracleContext,cn=TndsDomain"                       
	                    if (line.trim().startsWith("DEFAULT_ADMIN_CONTEXT")) //$NON-NLS-1$
	                    {
	                        int start = line.indexOf("\""); //$NON-NLS-1$
	                        int end = line.lastIndexOf("\""); //$NON-NLS-1$
	                        // Needs two distinct quotes; DEFAULT_ADMIN_CONTEXT =
	                        // "dc=example,dc=com" gives dc=example,dc=com, and a value of "" adds
	                        // an empty string.
	                        if (start != -1 && end != -1 && end >start)
	                        {
	                            entryNames.add(line.substring(start+1, end));
	                        }

	                    }
	                }

	                // close the read stream
	                in.close();
	            } catch (FileNotFoundException fe) {
	                //  ignore files not present
	            } catch (IOException e) {
	                //  ignore unreadable ldap
	            }                
	            
	        }
	        
        
        }
        return entryNames;
    }

    
 
    /**
     * Collects servers from DIRECTORY_SERVERS lines, scanning a directory's matching files
     * recursively like getLDAPDefaultAdminEntries. Unlike that method, the key must start at the
     * first column because the line is not trimmed.
     */
    private static List<String> getLDAPServerEntries(File ldapfile) {
        BufferedReader in = null;
        String line = "";
        List<String> entryNames = new ArrayList<String>();
        
        
        // file is directory
        if (ldapfile != null && ldapfile.exists() && ldapfile.isDirectory()) {
        	    File[] files = ldapfile.listFiles(filter);
        		for (File f : files) {
        			entryNames.addAll(getLDAPServerEntries(f));
        		}
        }
        else if (ldapfile != null && ldapfile.exists())
        {
            /*
             * structure is name=value
             */
            try
            {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(ldapfile)));
                while ((line = in.readLine()) != null)
                {
                    // Search for line beginning with
                    // DIRECTORY_SERVERS=
                    // Read the rest of the line and split
                    // out into a string token of servers
                    // (host:port:sslport,host:port:sslport)
                    if (line.startsWith("DIRECTORY_SERVERS")) //$NON-NLS-1$
                    {
                    	// Takes the text between the first "(" and first ")";
                    	// "DIRECTORY_SERVERS=(ldap1:389:636, ldap2:389:636)" yields the tokens
                    	// "ldap1:389:636" and "ldap2:389:636". A line without the parentheses
                    	// makes substring throw StringIndexOutOfBoundsException, which these
                    	// catches do not handle, so getLDAPServers returns null.
                    	line = line.substring(line.indexOf("(")+1, line.indexOf(")"));
                    	StringTokenizer st = new StringTokenizer(line,",");//$NON-NLS-1$
                    	while (st.hasMoreTokens())
                        {
                    		String token = st.nextToken();
                    		if(token != null)
                            {                                   
                    			entryNames.add(token.trim());
                            }
                        }
                    }
                }

                // close the read stream
                in.close();
                    
            }
            catch (FileNotFoundException fe)
            {
                //  ignore files not present
            }
            catch (IOException e)
            {
                //  ignore unreadable ldap
            }
            finally
            {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e2) {
                        //  ignore close failures
                    }
                }
            }
        }
        return entryNames;
    }
    /**
     * True only when location exists and its listing contains at least one name accepted by
     * filter.
     */
    private static boolean checkForLDAP(String location) {
    	
    	boolean resp = false;
    	
    	if (location != null) {
    		File h = new File(location);
    		if (h.exists() && h.listFiles(filter).length > 0) {
    			resp = true;
    		}
    	}
    	return resp;
    }
    /**
     * Looks only in the subtree cache; null when no subtree listing has run or the name was not
     * found. The TCPTNSEntry is recomputed from the stored LDAPAlias on each call.
     */
    public static TCPTNSEntry getEntry(String name) {
    	if (dbServices!=null && dbServices.get(name)!=null) {
    		return dbServices.get(name).calculateTCPTNSEntry();
    	}
    	else return null;
    }
    /**
     * Same as getEntry but reads the cache filled by listings with a non-subtree scope.
     */
    public static TCPTNSEntry getOneEntry(String name) {
        if (dbServicesOne!=null && dbServicesOne.get(name)!=null) {
            return dbServicesOne.get(name).calculateTCPTNSEntry();
        }
        else return null;
    }
    /**
     * Returns the trimmed text before the first colon, so "myhost:389:636" gives "myhost"; a
     * string without a colon makes substring throw.
     */
    public static String stripLdapHost(String ldapServer) {
    	String host = ldapServer.substring(0, ldapServer.indexOf(":")); //$NON-NLS-1$
    	return host.trim();
    }
    /**
     * Keeps the text between the first and second colon, so " myhost : 389 : 636" gives "389";
     * without any colon the whole trimmed string comes back.
     */
    public static String stripLdapPort(String ldapServer)
    {
        String port = ldapServer.substring(ldapServer.indexOf(":") + 1); //$NON-NLS-1$
        // If there is another colon, drop everything from it on.
        if (port.indexOf(":") != -1) //$NON-NLS-1$
        {
            port = port.substring(0, port.indexOf(":")); //$NON-NLS-1$
        }
        return port.trim();
    }
    
    /**
     * Walks servers, then contexts, then entries, looking up each listed name in dbServices; the
     * resolved entries are computed but not printed or stored. An exception from a service listing
     * ends the run.
     */
    public static void main(String[] argc) throws Exception {
    	List<String> ldapServers = LDAPHelper.getLDAPServers();
    	if (ldapServers != null) {
	    	for (String ldapServer : ldapServers) {
	    		List<String> contexts = LDAPHelper.getLDAPContexts(ldapServer);
	    		if (contexts != null) {
		    		for (String context : contexts) {
		    			List<String> entries = LDAPHelper.getOrclServiceEntries(ldapServer,context);
		    			if (entries != null) {
			    			for (String entry : entries) {
			    				LDAPAlias LDAPAlias = dbServices.get(entry);
			    				if (LDAPAlias!=null && (LDAPAlias.calculateTCPTNSEntry()!=null)) {	    				
			    				}
			    			}
		    			}
		    		}
	    		}
	    	}
        }
    }
    
}
