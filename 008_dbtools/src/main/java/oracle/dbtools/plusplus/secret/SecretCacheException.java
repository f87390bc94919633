/*
 * Checked exception for cache failures, built only through its static of factories because both
 * constructors are private.
 */
package oracle.dbtools.plusplus.secret;

class SecretCacheException extends Exception {

	/**
	 * Message-only form, used for the duplicate-name and not-found errors.
	 */
	static SecretCacheException of(String msg) {
		return new SecretCacheException(msg);
	}
	
	static SecretCacheException of(String msg, Throwable cause) {
		return new SecretCacheException(msg, cause);
	}
	
	private SecretCacheException(String msg) {
		super(msg);
	}
	
	private SecretCacheException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
