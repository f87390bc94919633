/*
 * Finds database tools connection resources through an OCI search client and turns a chosen search
 * result into a stored connection definition. A Builder gathers a profile, resolved by name from
 * the OCI profiles, plus a region and an optional storage. The constructor uses that storage, or
 * the shared ConnectionStorage instance when none was given, and creates the search client from
 * the profile and region. listConnections queries database tools resources.
 * createConnectionDefinition records the search client's authentication method, profile name and
 * region with the result's resource id under type OCI_DBTOOLS. storeConnection builds such a
 * definition and hands it to the inherited store.
 */
package oracle.dbtools.core.oci.connections;

import java.io.IOException;
import java.util.Collection;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.util.StoredConnectionSupport;
import oracle.dbtools.core.oci.AuthenticationProvider;
import oracle.dbtools.core.oci.OCIClientException;
import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;
import oracle.dbtools.core.oci.search.OCISearchClient;
import oracle.dbtools.core.oci.search.ResourceQuery;
import oracle.dbtools.core.oci.search.SearchResult;

public class OCIStoredConnectionSupport extends StoredConnectionSupport {
	/** The database tools connections of any kind (the search is always of those). */
	public static final ResourceQuery.ResourceQueryConstraint ORACLE_DATABASES = ResourceQuery.unconstrained();

	private final OCISearchClient searchClient;

	public static class Builder {
		private OCIProfile profile;
		private String region;
		private ConnectionStorage storage;

		private Builder() {
		}

		/**
		 * Loads the OCI profiles again on every call and fails at once with OCIClientException
		 * when no profile has the given name, so a bad name is reported while building rather than
		 * at search time.
		 */
		public Builder ociProfile(String profileName) {
			try {
				OCIProfiles profiles = OCIProfiles.builder().build();
				this.profile = profiles.getProfile(profileName);
				if (this.profile == null) {
					throw OCIClientException.of("Profile " + profileName + " does not exist");
				}
				return this;
			}
			catch (IOException ioException) {
				// The checked IOException is wrapped in the unchecked OCIClientException, so the
				// fluent builder chain needs no throws clause.
				throw OCIClientException.of(ioException);
			}
		}

		public Builder ociRegion(String region) {
			this.region = region;
			return this;
		}

		public Builder connectionStorage(ConnectionStorage storage) {
			this.storage = storage;
			return this;
		}

		public OCIStoredConnectionSupport build() {
			return new OCIStoredConnectionSupport(this);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Profile and region are passed to OCISearchClient.of as they stand, so each is null if its
	 * builder method was never called.
	 */
	private OCIStoredConnectionSupport(Builder builder) {
		super(builder.storage != null ? builder.storage : ConnectionStorage.instance());
		this.searchClient = OCISearchClient.of(builder.profile, builder.region);
	}

	public Collection<SearchResult> listConnections() {
		return listConnections(ResourceQuery.unconstrained());
	}

	public Collection<SearchResult> listConnections(ResourceQuery.ResourceQueryConstraint constraint) {
		ResourceQuery query = ResourceQuery.databaseToolsQuery(constraint);
		return searchClient.listResources(query);
	}

	public ConnectionDefinition createConnectionDefinition(SearchResult result) {
		// With no override, the connection is named after the search result's display name.
		return createConnectionDefinition(result, result.getDisplayName());
	}

	public ConnectionDefinition createConnectionDefinition(SearchResult result, String nameOverride) {
		AuthenticationProvider authenticationProvider = searchClient.getAuthenticationProvider();
		ConfigurationProperties.Builder builder = ConfigurationProperties.builder()
				.set("name", nameOverride)
				.set("type", "OCI_DBTOOLS");
		builder = builder.set("ociAuthenticationMethod", authenticationProvider.getAuthenticationType());
		// The profile name is recorded only for the "PROFILE" authentication type; any other type
		// stores just the method.
		if ("PROFILE".equals(authenticationProvider.getAuthenticationType())) {
			builder = builder.set("ociProfile", authenticationProvider.getAuthenticationProperty("ProfileName"));
		}
		builder = builder.set("ociRegion", searchClient.getRegion())
				.set("databaseToolsConnectionId", result.getResourceId());
		ConfigurationProperties configurationProperties = builder.build();
		// Each call creates a new unique identifier, so two calls for the same search result give
		// two definitions with different ids.
		ConnectionDefinition definition = ConnectionDefinition.builder(ConnectionIdentifiers.createUniqueIdentifier())
				.dbtoolsProperties(configurationProperties)
				.build();
		return definition;
	}

	public void storeConnection(SearchResult result) {
		storeConnection(result, null);
	}

	public void storeConnection(SearchResult result, String nameOverride) {
		// A null override falls back to the display name, so storeConnection(result) and
		// storeConnection(result, null) behave the same.
		ConnectionDefinition definition = nameOverride != null ? createConnectionDefinition(result, nameOverride)
				: createConnectionDefinition(result);
		storeConnection(definition);
	}
}
