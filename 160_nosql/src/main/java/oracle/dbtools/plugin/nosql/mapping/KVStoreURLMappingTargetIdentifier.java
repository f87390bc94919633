package oracle.dbtools.plugin.nosql.mapping;

import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * Identifies the store a request was mapped to, by the name of its configuration.
 */
class KVStoreURLMappingTargetIdentifier implements URLMappingTargetIdentifier {
	KVStoreURLMappingTargetIdentifier(final String name) {
		this.name = name;
	}

	String name() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	private final String name;
}
