/*
 * Resolves a directory alias into a TCPTNSEntry on demand, starting either from a known entry or
 * from the server, URL, alias name and scope needed for a lookup. calculateTCPTNSEntry asks
 * LDAPHelper with simple-authentication JNDI settings and caches the entry it builds, so later
 * calls reuse it. A failed or empty lookup leaves the entry null, so the next call tries again.
 */
package oracle.dbtools.raptor.utils;

import java.util.HashSet;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.Attribute;

import oracle.dbtools.util.Logger;

public class LDAPAlias {
	private String m_ldapServer;
	private String m_urlString;
	private String m_aliasName;
	private TCPTNSEntry m_entry = null;
	private String m_genName;
	private int m_scope;
	
	public LDAPAlias(String genName, String ldapServer, String urlString, String aliasName,int scope){
		m_ldapServer=ldapServer;
		m_urlString=urlString;
		m_aliasName=aliasName;
		m_genName=genName;
		m_scope = scope;
	}
	public LDAPAlias(TCPTNSEntry nskEntry){
		if(nskEntry==null)
			Logger.warn(getClass(),"entry==null");
		m_entry=nskEntry;
	}
	public TCPTNSEntry calculateTCPTNSEntry(){
		if(m_entry==null){
			try {
				Attribute aa=LDAPHelper.getAliasDescription(m_ldapServer,m_aliasName,generateEnv(m_urlString), new HashSet<String>(),m_scope);
				if(aa!=null && aa.get()!=null){
					String aliasDescription=aa.get().toString();
					if(aliasDescription!=null){
						m_entry=new TCPTNSEntry(m_genName,aliasDescription);
					}
				}
			} catch (Exception e) {
				// Any lookup error is only logged, and the method then returns null.
				Logger.warn(getClass(),"calculateTCPTNSEntry():"+e.getMessage());
			}

			return m_entry;
		}else{
			return m_entry;
		}
	}
    private Hashtable<String, String> generateEnv(String address) {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, address);
        // derefAliases is set to never, so the directory returns alias entries themselves rather
        // than following them.
        env.put("java.naming.ldap.derefAliases", "never");
        return env;
    }
}
