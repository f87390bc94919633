package oracle.dbtools.plugin.api.http.annotations;

/**
 * Whether a resource may be used by pages of other origins (CORS).
 */
public enum CrossOriginSharingPolicy {
	/**
	 * Other origins may use the resource.
	 */
	ALLOW,
	/**
	 * Other origins may not use the resource.
	 */
	DENY,
	/**
	 * The policy of the enclosing resource (class, package) applies.
	 */
	INHERIT;
}
