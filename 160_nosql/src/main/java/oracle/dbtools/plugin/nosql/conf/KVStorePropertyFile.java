/*
 * Mutable holder that collects one store's settings and writes them in properties format. Each
 * setter fills one field, and print writes toString's lines to a file or writer. The KEY_
 * constants are the keys KVStoreConfigurationImpl reads back.
 */
package oracle.dbtools.plugin.nosql.conf;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class KVStorePropertyFile
{
	/**
	 * These key strings must match the literal keys toString writes.
	 */
	public static final String KEY_STORE_NAME            = "oracle.dbtools.kv.store.name";
	public static final String PAGE_LIMIT = "oracle.dbtools.kv.store.pagelimit";
	public static final String KEY_HOST_LIST             = "oracle.dbtools.kv.store.hosts";
	public static final String KEY_SECURITY_PROPERTIES   = "oracle.dbtools.kv.store.security.properties";
	public static final String KEY_REQUIRED_ROLS   = "oracle.dbtools.kv.store.requiredRoles";
	
	/**
	 * Null means unset, and toString leaves out every optional line whose value is null.
	 */
	String oracleDbtoolsKVStorePageLimit = null;
	String oracleDbtoolsKVStoreName = null;
	String oracleDbtoolsKVStoreHosts = null;
	String oracleDbtoolsKVStoreSecurityProperties = null;
	String oracleDbtoolsKVStoreRequiredRoles = null;
	
	public void setOracleDbtoolsKVStoreName(String oracle_dbtools_kv_store_name)
	{
	  oracleDbtoolsKVStoreName = oracle_dbtools_kv_store_name;
	}

	public String getOracleDbtoolsKVStoreName()
	{
	  return oracleDbtoolsKVStoreName;
	}
	
	public void setOracleDbtoolsKVStorePageLimit(String oracle_dbtools_kv_pagelimit)
	{
	  oracleDbtoolsKVStorePageLimit = oracle_dbtools_kv_pagelimit;
	}

	public String getOracleDbtoolsKVStorePageLimit()
	{
	  return oracleDbtoolsKVStorePageLimit;
	}


	public void setOracleDbtoolsKVStoreHosts(String oracle_dbtools_kv_store_hosts)
	{
	  oracleDbtoolsKVStoreHosts = oracle_dbtools_kv_store_hosts;
	}

	public String getOracleDbtoolsKVStoreHosts()
	{
	  return oracleDbtoolsKVStoreHosts;
	}

	public void setOracleDbtoolsKVStoreSecurityProperties(String oracle_dbtools_kv_store_security_properties)
	{
	  oracleDbtoolsKVStoreSecurityProperties = oracle_dbtools_kv_store_security_properties;
	}

	public String getOracleDbtoolsKVStoreSecurityProperties()
	{
	  return oracleDbtoolsKVStoreSecurityProperties;
	}
	
	public void setOracleDbtoolsKVStoreRequiredRoles(String oracle_dbtools_kv_store_requiredRoles)
	{
	  oracleDbtoolsKVStoreRequiredRoles = oracle_dbtools_kv_store_requiredRoles;
	}

	public String getOracleDbtoolsKVStoreRequiredRoles()
	{
	  return oracleDbtoolsKVStoreRequiredRoles;
	}
	
    
    /**
     * The file is overwritten, and the writer is flushed and closed even if printing fails.
     */
    public void print(File noSQLPropertiesFile) throws IOException
	{
	  PrintWriter out = new PrintWriter(noSQLPropertiesFile);
	  try
	  {
			print(out);
	  }
	  finally
	  {
            out.flush();
            out.close();
	  }
	}
	
	public void print(PrintWriter out)
	{
		out.print(toString());
	}
	
	
	public String toString()
	{
        StringBuffer str = new StringBuffer();
		// Name and hosts are always written; a null value is printed as the text "null".
		str.append("oracle.dbtools.kv.store.name=").append(oracleDbtoolsKVStoreName).append("\n");
		str.append("oracle.dbtools.kv.store.hosts=").append(oracleDbtoolsKVStoreHosts).append("\n");
		if (oracleDbtoolsKVStorePageLimit != null) {
			str.append("oracle.dbtools.kv.store.pagelimit=").append(oracleDbtoolsKVStorePageLimit).append("\n");
		}
		if (oracleDbtoolsKVStoreSecurityProperties != null) {
			// The value written is always client.security, whatever the field holds, so only its
			// being non-null matters. That is the file name processSecurityFiles looks for in each
			// store folder.
			str.append("oracle.dbtools.kv.store.security.properties=client.security\n");
		}
		if (oracleDbtoolsKVStoreRequiredRoles != null) {
			str.append("oracle.dbtools.kv.store.requiredRoles=").append(oracleDbtoolsKVStoreRequiredRoles).append("\n");
		}
		return str.toString();		
	}
}
