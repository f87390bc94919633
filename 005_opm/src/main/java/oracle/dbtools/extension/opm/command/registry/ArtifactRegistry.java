package oracle.dbtools.extension.opm.command.registry;

import java.net.URL;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import oracle.dbtools.common.utils.Version;

public class ArtifactRegistry {
	private static final String BUNDLES_PATH = "/registry/bundles/";
	private final List<RegistryEntry> entries;

	/**
	 * The list is copied into an unmodifiable one; List.copyOf throws on a null list or null
	 * entries.
	 */
	public ArtifactRegistry(List<RegistryEntry> entries) {
		this.entries = List.copyOf(entries);
	}

	/**
	 * The registry resource is read again on every call; nothing is cached.
	 */
	public static ArtifactRegistry load() {
		List<RegistryEntry> entries = new RegistryLoader().load();
		return new ArtifactRegistry(entries);
	}

	/** Returns all entries sorted by id. */
	public List<RegistryEntry> list() {
		return entries.stream().sorted(Comparator.comparing(RegistryEntry::getId)).collect(Collectors.toList());
	}

	/**
	 * Search across id, name, description, and tags; case-insensitive contains. If
	 * query is null/blank, returns all (sorted).
	 */
	public List<RegistryEntry> search(String query) {
		if (query == null || query.isBlank())
			return list();
		// Lowercasing uses the default locale, the same as in matches(), so both sides of the
		// contains check agree.
		String q = query.strip().toLowerCase();
		return entries.stream().filter(e -> matches(e, q)).sorted(Comparator.comparing(RegistryEntry::getId))
				.collect(Collectors.toList());
	}

	private boolean matches(RegistryEntry entry, String query) {
		// The id, name and description must be non-null here, or a NullPointerException is thrown;
		// only tags are null-checked.
		if (entry.getId().toLowerCase().contains(query))
			return true;
		if (entry.getName().toLowerCase().contains(query))
			return true;
		if (entry.getDescription().toLowerCase().contains(query))
			return true;
		if (entry.getTags() != null) {
			for (String tag : entry.getTags()) {
				if (tag.toLowerCase().contains(query))
					return true;
			}
		}
		return false;
	}

	/** Finds an exact match by id, or null if none. */
	public RegistryEntry findById(String id) {
		// When several versions share an id, findAny does not promise which one is returned;
		// findLatestById picks the highest.
		return entries.stream().filter(e -> e.getId().equals(id)).findAny().orElse(null);
	}

	/** Finds an exact match by id + version, or null if none. */
	public RegistryEntry findByNameAndVersion(String name, Version version) {
		return entries.stream().filter(e -> e.getId().equals(name))
		.filter(e -> e.getVersion().compareTo(version) == 0)
		.findAny().orElse(null);
	}

	/** If multiple entries share an id, return the one with the highest version. */
	public RegistryEntry findLatestById(String id) {
		// Comparator.comparing throws if any matching entry has a null version.
		return entries.stream().filter(e -> e.getId().equals(id)).max(Comparator.comparing(RegistryEntry::getVersion))
				.orElse(null);
	}
	
	/** Returns the URL of the entry's bundle resource, or null if it does not exist. */
    public URL getBundleUrl(RegistryEntry entry) {
        // Bundle names resolve against this class's classpath, under the bundles folder.
        return getClass().getResource(BUNDLES_PATH + entry.getBundle());
    }
}
