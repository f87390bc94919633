package oracle.dbtools.url.mapping.file;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One {@code <pool>} entry of the pool configuration file ({@code url-mapping.xml}): the pool's
 * name and its routing rule ({@code base-path}, {@code base-url} or {@code uri-pattern}), with the
 * {@code schema-name}, {@code workspace-id} and {@code updated} attributes, kept as written.
 */
public final class PoolMapping {
	PoolMapping(Map<String, String> attributes) {
		this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
	}

	Map<String, String> attributes() {
		return attributes;
	}

	private final Map<String, String> attributes;
}
