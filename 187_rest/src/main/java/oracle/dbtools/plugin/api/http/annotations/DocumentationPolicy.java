package oracle.dbtools.plugin.api.http.annotations;

/**
 * Who may see the documentation of a resource.
 */
public enum DocumentationPolicy {
	/**
	 * Only users authorized to use the resource.
	 */
	AUTHORIZED;
}
