package oracle.dbtools.plugin.api.http.annotations;

/**
 * Whether the syntax of a request path is checked before the resource is dispatched to.
 */
public enum PathSyntaxPolicy {
	/**
	 * The path is checked.
	 */
	CHECK,
	/**
	 * The path is passed on as it is.
	 */
	DO_NOT_CHECK;
}
