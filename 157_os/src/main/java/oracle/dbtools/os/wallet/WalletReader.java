package oracle.dbtools.os.wallet;

import java.util.Map;

/**
 * This interface is used to return credentials from an Oracle Wallet. The credentials
 * have been stored in the wallet in the following key/value pairs
 * "oracle.security.client.connect_string=<connect_string>, oracle.security.client.username=<username>, oracle.security.client.password=<password>".
 * The credentials are associated to non-negative integers that represent the index of each StoreEntitiy
 * in the map.
 */
public interface WalletReader {
	/**
	 * Keys are the numeric suffix of each alias, so entries sharing an index merge into one
	 * StoreEntity.
	 */
	public Map<Integer, StoreEntity> getWalletEntries(String walletPath, char[] password);
}
