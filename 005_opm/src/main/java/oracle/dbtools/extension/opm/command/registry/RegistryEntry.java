package oracle.dbtools.extension.opm.command.registry;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import oracle.dbtools.common.utils.Version;

/**
 * One entry of the built-in registry (registry/registry.json), bound by Jackson: the package id,
 * name, description, tags, version, the bundle file under registry/bundles, its checksum and
 * whether installing it needs an admin connection.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistryEntry {
	private String id;
	private String name;
	private String description;
	private List<String> tags;
	private Version version;
	private String bundle;
	private String checksum;
	private boolean requiresAdmin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version == null ? null : new Version(version);
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public boolean getRequiresAdmin() {
		return requiresAdmin;
	}

	public void setRequiresAdmin(boolean requiresAdmin) {
		this.requiresAdmin = requiresAdmin;
	}
}
