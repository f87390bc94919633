/*
 * Declares one store's configuration view, its properties, alias, modification time and KVStore
 * handle, along with the property keys used in the store's files.
 */
package oracle.dbtools.plugin.nosql.conf;

import oracle.kv.KVStore;

public interface KVStoreConfiguration {

	public static final String PROP_SECURITY_PROPERTIES = "oracle.dbtools.kv.store.security.properties";
	public static final String PROP_PAGE_LIMIT = "oracle.dbtools.kv.store.pagelimit";
	/**
	 * Default page limit, held as text like the values get returns.
	 */
	public static final String PAGE_LIMIT_DEFAULT = "500"; 

    public static final String PROP_STORE_HOSTS = "oracle.dbtools.kv.store.hosts";
    public static final String PROP_STORE_NAME = "oracle.dbtools.kv.store.name";
    /**
     * These four keys match entries that the add command sets or removes in the copied client
     * security file.
     */
    public static final String PROP_WALLET_NAME = "oracle.kv.auth.wallet.dir";
    public static final String PROP_PWDFILE_NAME = "oracle.kv.auth.pwdfile.file";
    public static final String PROP_USER_NAME = "oracle.kv.auth.username";
    public static final String PROP_USER_PWD = "oracle.dbtools.kv.store.auth.pwd";

    public String name();

    public String get(String key);

    public String get(String key, String defaultValue);

    public long lastModified();

    public String storeName();
    
    public KVStore getStore();
}
