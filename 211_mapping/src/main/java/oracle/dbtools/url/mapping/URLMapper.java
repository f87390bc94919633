package oracle.dbtools.url.mapping;

import javax.servlet.ServletRequest;

/**
 * Maps a request to a {@link URLMapping}.
 */
public interface URLMapper {
	/**
	 * @return the mapping of the request, or null when the request is not mapped
	 */
	URLMapping map(ServletRequest request);
}
