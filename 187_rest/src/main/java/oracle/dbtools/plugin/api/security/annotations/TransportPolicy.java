package oracle.dbtools.plugin.api.security.annotations;

/**
 * Over which transport a resource may be used.
 */
public enum TransportPolicy {
	/**
	 * Over any transport.
	 */
	ANY,
	/**
	 * Only over a secure transport (HTTPS).
	 */
	SECURE;
}
