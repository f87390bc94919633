/*
 * Builds an OCI Database service client from resource-principal or config-file API-key
 * authentication, then uses it to find a database on the current DB system. getDatabaseSummary
 * reads the DB system OCID from global metadata, fetches the system for its compartment, lists its
 * DB homes, then lists each home's databases until one has a matching unique name and is
 * Available. Static helpers query the instance metadata service to tell whether the code runs in
 * OCI, to read the DB system identifier, and to build regional Database and Recovery endpoint URLs
 * from the reported region. SDK call failures are rethrown through Result.ociDatabaseApiException.
 */
package oracle.dbtools.extension.rcv.rest;

import com.oracle.bmc.Region;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ResourcePrincipalAuthenticationDetailsProvider;
import com.oracle.bmc.database.DatabaseClient;
import com.oracle.bmc.database.model.DatabaseSummary;
import com.oracle.bmc.database.model.DbHomeSummary;
import com.oracle.bmc.database.model.DbSystem;
import com.oracle.bmc.database.requests.GetDbSystemRequest;
import com.oracle.bmc.database.requests.ListDatabasesRequest;
import com.oracle.bmc.database.requests.ListDbHomesRequest;
import com.oracle.bmc.database.responses.GetDbSystemResponse;
import com.oracle.bmc.database.responses.ListDatabasesResponse;
import com.oracle.bmc.database.responses.ListDbHomesResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.http.HttpConnectTimeoutException;
import java.util.List;
import java.util.stream.Collectors;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.InstanceMetadata;
import oracle.dbtools.extension.rcv.models.OCIAuthentication;
import oracle.dbtools.extension.rcv.workflows.Result;

public class OCIClientManager {

    /**
     * Assigned once in the constructor and used by every instance method.
     */
    private DatabaseClient databaseClient;

    public OCIClientManager(OCIAuthentication authentication) {
        OCIAuthentication.Method method = authentication.getMethod();
        // The resource-principal branch derives its endpoint from the region reported by the
        // instance metadata service, so this path needs that service to be reachable.
        if (method.equals(OCIAuthentication.Method.RESOURCE_PRINCIPAL)) {
            String ociResourcePrincipalRptEndpoint = getResourcePrincipalRptEndpoint();
            ResourcePrincipalAuthenticationDetailsProvider authenticationDetailsProvider = ResourcePrincipalAuthenticationDetailsProvider.builder().build_1_1(ociResourcePrincipalRptEndpoint, null);
            databaseClient = new DatabaseClient(authenticationDetailsProvider);
        } else {
            try {
                ConfigFileAuthenticationDetailsProvider authenticationDetailsProvider = new ConfigFileAuthenticationDetailsProvider(authentication.getConfigFile(), authentication.getProfileName());
                databaseClient = new DatabaseClient(authenticationDetailsProvider);
            } catch (IOException e) {
                // The checked IOException from reading the config file is rethrown unchecked, so
                // callers of the constructor handle no checked exceptions.
                throw new RuntimeException("OCI SDK authentication failed using API keys", e);
            }
        }
    }

    /**
     * The identifier returned is the display name field of the instance metadata, not an id field.
     * It needs a live metadata connection and passes on the HTTP call's checked exceptions.
     */
    public static String getDbSystemOcid() throws IOException, InterruptedException {
        InstanceMetadata instanceMetadata = new InstanceMetadata(InstanceMetadataClient.getInstanceMetadataResponse());
        String dbSystemId = instanceMetadata.getDisplayName();
        return dbSystemId;
    }

    /**
     * @return true if the script is ran in OCI
     */
    public static boolean amIInOCI() {
        try {
            // A connect timeout, a refused or unreachable connection, or an interrupt counts as
            // being outside OCI. Any other IO failure still returns true, so reaching the metadata
            // host at all means OCI.
            new InstanceMetadata(InstanceMetadataClient.getInstanceMetadataResponse());
        } catch (HttpConnectTimeoutException | ConnectException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (IOException ignored) {
        }
        // assume the script is ran in OCI unless the metadata connection could not be made
        return true;
    }

    public DbSystem getDbSystem(String dbSystemId) {
        GetDbSystemRequest getDbSystemRequest = GetDbSystemRequest.builder()
                .dbSystemId(dbSystemId)
                .build();

        GetDbSystemResponse getDbSystemResponse;
        try {
            getDbSystemResponse = databaseClient.getDbSystem(getDbSystemRequest);
        } catch (Exception e) {
            throw Result.ociDatabaseApiException("Failed to get database system details.", e);
        }

        return getDbSystemResponse.getDbSystem();
    }

    /**
     * Returns null when the system, its DB homes, or a matching database is missing. API
     * failures throw instead of returning null.
     */
    public DatabaseSummary getDatabaseSummary(String dbUniqueName) {
        // The DB system OCID must already be stored in the global metadata before this is called.
        GlobalMetadata globalMetadata = RCVCommand.getGlobalMetadata();
        String dbSystemId = globalMetadata.getDbSystemOcid();

        DbSystem dbSystem = getDbSystem(dbSystemId);
        if (dbSystem == null) {
            return null;
        }
        String compartmentId = dbSystem.getCompartmentId();

        ListDbHomesRequest listDbHomesRequest = ListDbHomesRequest.builder()
                .compartmentId(compartmentId)
                .dbSystemId(dbSystemId)
                .build();

        ListDbHomesResponse listDbHomesResponse;
        try {
            listDbHomesResponse = databaseClient.listDbHomes(listDbHomesRequest);
        } catch (Exception e) {
            throw Result.ociDatabaseApiException("Failed to get list of database homes on the system.", e);
        }

        List<DbHomeSummary> dbHomeSummaryList = listDbHomesResponse.getItems();
        if (dbHomeSummaryList.isEmpty()) {
            return null;
        }

        // Every DB home on the system is searched, in the order the API lists them.
        for (DbHomeSummary dbHomeSummary : dbHomeSummaryList) {
            if (dbHomeSummary == null) {
                continue;
            }
            String dbHomeId = dbHomeSummary.getId();

            ListDatabasesRequest listDatabasesRequest = ListDatabasesRequest.builder()
                    .systemId(dbSystemId)
                    .compartmentId(compartmentId)
                    .dbHomeId(dbHomeId)
                    .build();

            ListDatabasesResponse listDatabasesResponse;
            try {
                listDatabasesResponse = databaseClient.listDatabases(listDatabasesRequest);
            } catch (Exception e) {
                throw Result.ociDatabaseApiException("Failed to get list of the databases on the system.", e);
            }

            List<DatabaseSummary> databases = listDatabasesResponse.getItems();
            // Keeps only databases with a non-null unique name that matches ignoring case and that
            // are in the Available state. For example, a search for "orcl_abc" matches "ORCL_ABC"
            // when Available, but not when it is in any other state.
            databases = databases
                    .stream()
                    .filter(db -> db.getDbUniqueName() != null && db.getDbUniqueName().equalsIgnoreCase(dbUniqueName) && db.getLifecycleState().equals(DatabaseSummary.LifecycleState.Available))
                    .collect(Collectors.toList());

            // The first match in the first home that has one is returned, and later homes are
            // never queried.
            if (databases != null && !databases.isEmpty()) {
                return databases.get(0);
            }
        }

        return null;
    }

    public static Region getRegion() {
        // The metadata lookup runs again on each call, and nothing is cached here. Both Region
        // calls come first because getRegionFromImds reads the region that the instance metadata
        // service reports.
        Region.enableInstanceMetadataService();
        Region.registerFromInstanceMetadataService();
        Region region = Region.getRegionFromImds();
        return region;
    }

    public static String getResourcePrincipalRptEndpoint() {
        Region region = getRegion();
        String regionString = region.getRegionId();
        return "https://database." + regionString + ".oraclecloud.com";
    }

    public static String getRecoveryServiceEndpoint() {
        Region region = getRegion();
        String regionString = region.getRegionId();
        // Delegates to the string overload, so both produce the same URL shape.
        return getRecoveryServiceEndpoint(regionString);
    }

    public static String getRecoveryServiceEndpoint(String region) {
        return "https://recovery." + region + ".oci.oraclecloud.com";
    }

}
