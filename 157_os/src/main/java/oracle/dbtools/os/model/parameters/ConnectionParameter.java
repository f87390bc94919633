/*
 * Validates a connection value by looking it up in a wallet: the value must equal some entry's
 * connect string rendered without its password. Entries come from a reader shared by all
 * instances, are read on first use and then cached per instance. validateAndGetSafeValue maps an
 * accepted value to the matching entry's full rendering, or to an empty string.
 */
package oracle.dbtools.os.model.parameters;

import java.util.Map;

import oracle.dbtools.os.wallet.StoreEntity;
import oracle.dbtools.os.wallet.WalletReader;
import oracle.dbtools.os.wallet.WalletReaderProvider;

public class ConnectionParameter extends OSParameterBase {
    
    private String walletPath;
    private char[] walletPass;
    
    public ConnectionParameter(String name, OSParameterProvider.ParameterType type, String description, String defaultValue, String walletPath, char[] walletPass, boolean isRequired) {
        // The caller's defaultValue is dropped and "" stored instead, which the overridden
        // isValidDefaultValue below accepts.
        super(name, type, description, "", isRequired, null);
        this.walletPath = walletPath;
        this.walletPass = walletPass;
    }

    @Override
    public boolean isValid(String value) {
    	StoreEntity matchingValue = compareParameterToWallet(value);
    	boolean isValid = true;
    	if(matchingValue == null) {
    		isValid = false;
    	}
    	return isValid;
    }

    
	/*
	 * Reads the entries from the wallet once and caches them
	 */
	private Map<Integer, StoreEntity> readWalletEntries() {
		Map<Integer, StoreEntity> entries = null;
		// A null cache means the wallet has not been read yet; after the first read the same map
		// is reused, so later wallet changes are not seen by this instance.
		if (this.entries != null) {
			entries = this.entries;
		} else {
			entries = walletReader.getWalletEntries(walletPath, walletPass);
			this.entries = entries;
		}
		return entries;
	}
	
	/*
	 * Finds the wallet entry whose connect string without password equals the given value
	 */
	private StoreEntity compareParameterToWallet(String value) {
		StoreEntity matchingEntity = null;

		Map<Integer, StoreEntity> entries = readWalletEntries();

		// Returns the first entry, in the map's iteration order, whose password-free string equals
		// value; a null value never equals one, so it yields null.
		for (Integer key: entries.keySet()) {
			StoreEntity currentEntity = entries.get(key);
			String currentConnectStr = currentEntity.toStringNoPass();
			if (currentConnectStr.equals(value)) {
				return currentEntity;
			}
		}
		return matchingEntity;	
	}
	
    /**
     * Returns "" for a null or unmatched value; otherwise returns the entry's toString rather than
     * the password-free form used for matching.
     */
    public String validateAndGetSafeValue(String value) {
       	StoreEntity matchingEntity = compareParameterToWallet(value);
    	if (value == null || matchingEntity == null) {
    		  return "";
    	}
    	return matchingEntity.toString();
    }

    @Override
    public boolean isValidDefaultValue() {
        // The base constructor calls this before walletPath and walletPass are assigned; bypassing
        // isValid keeps it from reading the wallet at that point.
        return isRequired || ("".equals(defaultValue));
    }
    
    public static String BASE_PREFIX = "oracle.security.client.";
    public static String USERNAME_ALIAS_PREFIX = BASE_PREFIX + "username";
    public static String PASSWORD_ALIAS_PREFIX = BASE_PREFIX + "password";
    public static String CONNECT_ALIAS_PREFIX = BASE_PREFIX + "connect_string";    
    
    private Map<Integer, StoreEntity> entries;

	/**
	 * Static, so every instance shares one reader; only the entries cache is per instance.
	 */
	private static WalletReader walletReader = new WalletReaderProvider(null);
    
}
