package oracle.dbtools.url.mapping;

import java.net.URI;

public interface RequestMappers {	
	
	public RequestMapper anyPath();
	public RequestMapper basePath(final String basePath);
	/**
	 * The result matches the URL's host and port, narrowed to its path when the context path
	 * yields one.
	 */
	public RequestMapper baseUrl(final URI baseUrl);
	/**
	 * Detect if mapper is a PL/SQL gateway mapper
	 * 
	 * @param mapper
	 *            a URL mapper
	 * @return <code>true</code> if a top-level PL/SQL-based mapper,
	 *         <code>false</code> otherwise
	 */
	public boolean isPLSQLMapper(final RequestMapper mapper);
	
	/**
	 * Returns the PL/SQL gateway equivalent of the provided mapper
	 * @param mapper a mapper to apply to an PL/SQL gateway 
	 * @return the PL/SQL gateway equivalent of the provided mapper 
	 */
	public RequestMapper plsql(final RequestMapper mapper);
	
	@Deprecated
	public RequestMapper regex(final String pattern);

	public RequestMapper serverName(final String host, final int port);
}
