/*
 * Opens an Oracle wallet and groups its secret-store entries into StoreEntity objects keyed by the
 * numeric suffix of each alias. Each alias has the username, password and connect-string prefixes
 * stripped, and what remains must parse as an integer. The value is then set on the entity for
 * that index, so "…username3" and "…password3" end up in entry 3. Wallet failures and secret-store
 * failures are both rethrown as InternalServerException.
 */
package oracle.dbtools.os.wallet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

@Provides
public class WalletReaderProvider implements WalletReader {
	
	/**
	 * These prefixes are removed from each alias to leave only its entry index.
	 */
	public static String BASE_PREFIX = "oracle.security.client.";
	public static String USERNAME_ALIAS_PREFIX = BASE_PREFIX+"username";
	public static String PASSWORD_ALIAS_PREFIX = BASE_PREFIX+ "password";
	public static String CONNECT_ALIAS_PREFIX = BASE_PREFIX+ "connect_string";
	
	/**
	 * Optional logger: debug output is skipped when it is null.
	 */
	private final Log LOG;
	
	@Inject
	public WalletReaderProvider(Log log) {
		LOG = log;
	}
	
	/**
	 * Returns an empty map if the store holds no indexed aliases. An entity may lack any field
	 * whose alias is absent from the wallet.
	 */
	public Map<Integer, StoreEntity> getWalletEntries(String walletPath, char[] password) {
		Map<Integer, StoreEntity> entries = new HashMap<Integer,StoreEntity>();
		OracleWallet wallet = new OracleWallet();
		try {
			// The secret store is read only after this open succeeds, and an IOException here
			// aborts the whole read.
			wallet.open(walletPath, password);
			debug("[OSC] Opened wallet");
			try {
				OracleSecretStore secretStore = wallet.getSecretStore();
				Enumeration<String> aliases = secretStore.internalAliasesU();
				while(aliases.hasMoreElements()) {
					String alias = aliases.nextElement();
					char[] value = secretStore.getSecret(alias);
		        	//aliases contain entry index and prefixes in the form {key.prefix}{index}
		        	//remove prefixes
		        	String strippedAlias = alias.replace(CONNECT_ALIAS_PREFIX, "");
		        	strippedAlias = strippedAlias.replace(PASSWORD_ALIAS_PREFIX, "");
		        	strippedAlias = strippedAlias.replace(USERNAME_ALIAS_PREFIX, "");
		        	// For "oracle.security.client.username3" this gives 3. Any alias with another
		        	// prefix or a non-numeric rest is skipped.
		        	Integer aliasIndex;
		        	try {
		        		aliasIndex = Integer.parseInt(strippedAlias);
		        	} catch (NumberFormatException e) {
		        		debug("[OSC] skipping alias without entry index");
		        		continue;
		        	}
		        	debug("[OSC] adding property for alias entry with index: "+aliasIndex);
		        	// Reuses the entity already started for this index, so the three parts of one
		        	// credential merge into one object.
		        	StoreEntity entity = entries.get(aliasIndex);
		        	if(entity == null) {
		        		entity = new StoreEntity();
		        	}
					entity.setProperty(alias, value);
					// Needed for a newly created entity; for an existing one it re-puts the same
					// object.
					entries.put(aliasIndex,entity);
				}
			} catch (OracleSecretStoreException e) {
				throw new InternalServerException(e, new Reason[0]);
			}
		} catch (IOException e) {
			throw new InternalServerException(e, new Reason[0]);
		}
		return entries;
	}
	
	/**
	 * Logs at the finest level, and only when a logger was injected.
	 */
	private void debug(String debugStr) {
		if(LOG!=null) {LOG.finest(debugStr);}
	}
}
