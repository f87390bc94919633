/*
 * Imports connections found by an OCI resource search and stores each one through
 * OCIStoredConnectionSupport. Instances come only from the builder, which carries the display name
 * to search for, the support object and the arguments for Importer. loadConnections asks for
 * resources whose displayName matches the configured name and keys each result by its display
 * name. importConnection stores one result under the chosen name and turns a DbtoolsException into
 * a failure result instead of throwing.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import oracle.dbtools.core.oci.connections.OCIStoredConnectionSupport;
import oracle.dbtools.core.oci.search.ResourceQuery;
import oracle.dbtools.core.oci.search.SearchResult;
import oracle.dbtools.core.util.DbtoolsException;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreOptions;
import oracle.dbtools.plusplus.util.CommandContext;

public class OCIImporter extends Importer<SearchResult> {

    /**
     * Every setter is optional; an unset field stays null and reaches the importer as null,
     * because build performs no checks.
     */
    public static class Builder  {
        private String displayName;
        private OCIStoredConnectionSupport connectionSupport;
        private ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy;
        private Collection<String> existingConnection;
        private CommandContext commandContext;
        
        /**
         * Private, so instances start only from OCIImporter.builder().
         */
        private Builder() {
        }
        
        public Builder displayName(String displayName) {
            this.displayName = displayName;
            
            return this;
        }

        public Builder connectionSupport(OCIStoredConnectionSupport connectionSupport) {
            this.connectionSupport = connectionSupport;
            
            return this;
        }

        public Builder duplicatesPolicy(ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy) {
            this.duplicatesPolicy = duplicatesPolicy;
            
            return this;
        }

        /**
         * The plural setter fills the singular field; both hold the names of connections already
         * stored.
         */
        public Builder existingConnections(Collection<String> existingConnection) {
            this.existingConnection = existingConnection;
            
            return this;
        }

        public Builder commandContext(CommandContext ctx) {
            this.commandContext = ctx;
            
            return this;
        }
        
        public OCIImporter build() {
            return new OCIImporter(this);
        }
    }

    private final String displayName;
    private final OCIStoredConnectionSupport connectionSupport;
    
    static public Builder builder() {
        return new Builder();
    }

    private OCIImporter(Builder builder) {
        // The Importer base takes the policy, the existing names and the context; only the display
        // name and the support object are kept here.
        super(builder.duplicatesPolicy, builder.existingConnection, builder.commandContext);
        this.displayName = builder.displayName;
        this.connectionSupport = builder.connectionSupport;
    }

    @Override
    protected Map<String, SearchResult> loadConnections() {
        this.cmdCtx.getScriptRunnerContext();
        // Only resources whose displayName matches the configured name are returned by the search.
        final ResourceQuery.ResourceQueryConstraint constr
                = ResourceQuery.matchConstraint("displayName", this.displayName);
        // If two search results share a display name, the first one found is kept.
        final Map<String, SearchResult> connections =
                this.connectionSupport.listConnections(constr)
                                      .stream()
                                      .collect(Collectors.toMap(
                                              searchResult -> searchResult.getDisplayName(),
                                              Function.identity(),
                                              (first, second) -> first));
        return connections;
    }

    @Override
    protected String getConnectionName(final SearchResult connectionDefinition) {
        // This must agree with the map key chosen in loadConnections, which is also the display
        // name.
        return connectionDefinition.getDisplayName();
    }

    @Override
    protected ImportedConnectionResult importConnection(final SearchResult searchResult,
                                                        final String name) {
        try {
            // Only DbtoolsException is caught; any other runtime exception reaches the caller.
            connectionSupport.storeConnection(searchResult, name);
        } catch (DbtoolsException ex) {
            return ImportedConnectionResult.failure(name, ex.getLocalizedMessage());
        }

        return ImportedConnectionResult.success(name);
    }
}
