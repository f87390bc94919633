/*
 * Holds one NoSQL store's settings, read from a properties file whose parent folder name becomes
 * the configuration name, plus optional security properties read from a path that file gives
 * relative to that same folder. getStore first looks in the KVStoreUtil cache under that name. On
 * a miss it builds a KVStoreConfig from the store name and the comma-delimited host list, picks a
 * login path from the security properties, opens the store and caches it. All fields are final and
 * set once by the constructor chain.
 */
package oracle.dbtools.plugin.nosql.conf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.nosql.KVStoreUtil;
import oracle.kv.KVStore;
import oracle.kv.KVStoreConfig;
import oracle.kv.KVStoreFactory;
import oracle.kv.PasswordCredentials;
import oracle.kv.ReauthenticateHandler;

class KVStoreConfigurationImpl implements KVStoreConfiguration {

	/**
	 * Modification time of the properties file, or the creation time for a configuration built
	 * from a store name and hosts.
	 */
	private final long lastModified;
	
	private final String name;
	
	private final Properties properties;
	
	private final Properties securityProperties;
	
	KVStoreConfigurationImpl(File conf) {
		// For a file at .../nosql3/mystore/nosql.properties the name is "mystore", and the
		// security file is looked up inside .../nosql3/mystore.
		this(name(conf), read(conf), conf.lastModified(), conf.getParentFile());
	}

	KVStoreConfigurationImpl(String name, Properties props, long lastModified, File confOwner) {
		// When the properties carry no security-properties key, read returns null and the store is
		// opened without security settings.
		this(name, props, read(confOwner, props.getProperty(KVStorePropertyFile.KEY_SECURITY_PROPERTIES)), lastModified);
	}

	KVStoreConfigurationImpl(String name, Properties props, Properties securityProps, long lastModified) {
		this.name = name;
		this.properties = props;
		this.securityProperties = securityProps;
		this.lastModified = lastModified;
	}

	
	/**
	 * Creates a configuration named "test" for the given store and hosts.
	 * @param storeName
	 * @param hosts
	 * @param securityProperties
	 */
	KVStoreConfigurationImpl(String storeName, String[] hosts, Properties securityProperties) {
		this("test", properties(storeName, hosts), securityProperties, System.currentTimeMillis());
	}

	@Override
	public String get(String propertyName) {
		return properties.getProperty(propertyName);
	}
	
	@Override
	public String get(String propertyName, String defaultValue) {
		return properties.getProperty(propertyName, defaultValue);
	}

	@Override
	public KVStore getStore() {
		
		// A cached store is returned as is, so the connection is opened once per name until the
		// cache is cleared.
		final KVStore KVstore = KVStoreUtil.getStore(this.name);
		if (KVstore != null) {
			return KVstore;
		}
			
		final KVStoreConfig config = new KVStoreConfig(storeName(), hosts());
		if (securityProperties != null) {
			config.setSecurityProperties(securityProperties);
			String wallet = securityProperties.getProperty("oracle.kv.auth.wallet.dir");
			String pwdfile = securityProperties.getProperty("oracle.kv.auth.pwdfile.file");
			// With a wallet or password file, the credentials come from those, so no credentials
			// or reauthenticate handler are passed.
			if (wallet != null || pwdfile != null) {
				KVStore store = KVStoreFactory.getStore(config, null, null);
				KVStoreUtil.putStore(this.name, store);
				return store;
			} else {
				// No wallet or password file: log in with the stored user name and password
				String user = securityProperties.getProperty("oracle.kv.auth.username");
				String value = securityProperties.getProperty("oracle.dbtools.kv.store.auth.pwd");
				value = Passwords.comingIn(value);
				final PasswordCredentials loginCreds = new PasswordCredentials(user, value.toCharArray());
				// When the store asks for reauthentication, the handler logs in again with the
				// same user and password.
				KVStore store = KVStoreFactory.getStore(config, loginCreds, new ReauthenticateHandler() {
					@Override
					public void reauthenticate(KVStore kstore) {
						kstore.login(loginCreds);
					}
				});
				KVStoreUtil.putStore(this.name, store);
				return store;
			}
		}
		// Reached only when there are no security properties.
		KVStore store = KVStoreFactory.getStore(config);
		KVStoreUtil.putStore(this.name, store);
		return store;
	}

	@Override
	public long lastModified() {
		return lastModified;
	}
	
	@Override
	public String name() {
		return name;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KVStoreConfiguration [name=");
		builder.append(name);
		builder.append(", properties=");
		builder.append(properties);
		builder.append(", securityProperties=");
		builder.append(securityProperties);
		builder.append(", lastModified=");
		builder.append(lastModified);
		builder.append("]");
		return builder.toString();
	}

	private String[] hosts() {
		return Text.commaDelimited(properties.getProperty(KVStorePropertyFile.KEY_HOST_LIST));
	}
	
	
	@Override
	public String storeName() {
		return properties.getProperty(KVStorePropertyFile.KEY_STORE_NAME);
	}

	private static String name(File conf) {
		// The folder holding nosql.properties names the configuration, not the file itself.
		return  conf.getParentFile().getName() ;
	}

	private static Properties properties(String storeName, String... hosts) {
		Properties props = new Properties();
		props.setProperty(KVStorePropertyFile.KEY_STORE_NAME, storeName);
		// For hosts {"h1:5000", "h2:5000"} the stored value is "h1:5000, h2:5000".
		props.setProperty(KVStorePropertyFile.KEY_HOST_LIST, Iterables.join(Iterables.iterable(hosts), ", "));
		return props;
	}
	
	/**
	 * A null file gives null rather than empty properties. A read failure is rethrown unchecked as
	 * IllegalStateException, and the stream is closed either way.
	 */
	private static Properties read(File propertiesFile) {
		if (propertiesFile == null) {
			return null;
		}
		
		InputStream content = null;
		try {
			Properties props = new Properties();
			content = Files.inputStream(propertiesFile);
			props.load(content);
			return props;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			Closeables.close(content);
		}
	}

	private static Properties read(File compOwner, String propertiesPath) {
		if (propertiesPath == null) {
			return null;
		}
		
		// The path is joined with "/" onto the store's folder, so a value such as
		// "client.security" names a file beside nosql.properties.
		return read(Files.file(compOwner.getPath() + "/" +  propertiesPath));
	}

}
