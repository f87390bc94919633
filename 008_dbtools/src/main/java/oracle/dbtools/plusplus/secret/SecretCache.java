/*
 * Holds named text secrets in memory for the life of the process, behind one lazily created shared
 * instance. Names map to TextSecret objects. Adding a name that already exists, or removing a name
 * that is absent, raises SecretCacheException with a formatted resource message. Removal closes
 * the stored secret.
 */
package oracle.dbtools.plusplus.secret;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

public class SecretCache {

	/**
	 * Holder idiom: CACHE is built on the first getInstance call, when the JVM initialises this
	 * nested class.
	 */
	private static class Holder {
		private static final SecretCache CACHE = new SecretCache();
	}

	public static SecretCache getInstance() {
		return Holder.CACHE;
	}

	private final Map<String, TextSecret> secretMap = new HashMap<>();

	private SecretCache() {
	}

	/**
	 * A missing name yields TextSecret.none() instead of null, so callers need no null check.
	 */
	public TextSecret findSecret(String name) {
		TextSecret secret = secretMap.get(name);
		return secret != null ? secret : TextSecret.none();
	}

	/**
	 * The secret is closed only after it has left the map, so later lookups of that name get
	 * none().
	 */
	public void removeSecret(String name) throws SecretCacheException {
		TextSecret secret = secretMap.remove(name);
		if (secret == null) {
			throw SecretCacheException.of(SecretResources.format("ERROR_SECRET_NOT_FOUND", name));
		}
		secret.close();
	}

	/**
	 * Returns the map's own key set, so it reflects later adds and removes and has HashMap's
	 * unspecified order.
	 */
	public Collection<String> listSecrets() {
		return secretMap.keySet();
	}

	/**
	 * Duplicates are rejected before anything is stored, so an existing secret is never replaced.
	 */
	public TextSecret addSecret(String name, char[] secret) throws SecretCacheException {
		if (secretMap.containsKey(name)) {
			throw SecretCacheException.of(SecretResources.format("ERROR_DUPLICATE_NAME", name));
		}
		TextSecret textSecret = Secrets.instance().of(secret, true);
		secretMap.put(name, textSecret);
		return textSecret;
	}

}
