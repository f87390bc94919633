/*
 * Looks up OCI database resources through one OCI SDK DatabaseClient held in a static field. The
 * constructor must run before any instance lookup, because it builds that client from the provider
 * OCIUtils makes out of the authentication settings. getDatabaseSummary goes from the DB system id
 * stored in global metadata to the system's compartment (through getDbSystem), then to each DB
 * home of that system, then to the databases in each home. When one of these OCI calls fails, the
 * error is rethrown as an exception built by Result with a formatted message.
 */
package oracle.dbtools.extension.rcv.oci;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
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
import java.util.List;
import java.util.stream.Collectors;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.OCIAuthentication;
import oracle.dbtools.extension.rcv.workflows.Result;

public class DatabaseClientManager {
    /**
     * Static, so all instances share one client, and each new construction replaces it for every
     * one of them.
     */
    private static DatabaseClient databaseClient;

    public DatabaseClientManager(OCIAuthentication authentication) {
        OCIAuthentication.Method method = authentication.getMethod();
        AbstractAuthenticationDetailsProvider provider 
            = OCIUtils.getAuthenticationDetailsProvider(authentication);
        databaseClient = DatabaseClient.builder().build(provider);
    }

    /**
     * Reads the host's instance metadata over HTTP and returns its displayName field, or null when
     * that field is absent; it needs no DatabaseClient, so it works without any instance.
     */
    public static String getDbSystemOcid() throws IOException, InterruptedException {
        InstanceMetadata instanceMetadata = new InstanceMetadata(InstanceMetadataClient.getInstanceMetadataResponse());
        return instanceMetadata.getDisplayName();
    }

    public DbSystem getDbSystem(String dbSystemId) {
        GetDbSystemRequest getDbSystemRequest = GetDbSystemRequest.builder().dbSystemId(dbSystemId).build();
        GetDbSystemResponse getDbSystemResponse;
        try {
            // Any exception from the SDK call, not only service errors, is wrapped with the
            // requested id in the message.
            getDbSystemResponse = databaseClient.getDbSystem(getDbSystemRequest);
        } catch (Exception e) {
            throw Result.ociDatabaseApiException(
                    RcvMessages.format("OCI_DATABASE_API_GET_DBSYSTEM",
                            dbSystemId), e);
        }
        return getDbSystemResponse.getDbSystem();
    }

    public DatabaseSummary getDatabaseSummary(String dbUniqueName) {
        // The system searched comes from global metadata and not from the arguments, so between
        // calls only the requested unique name changes.
        GlobalMetadata globalMetadata = RCVCommandBase.getGlobalMetadata();
        String dbSystemId = globalMetadata.getDbSystemOcid();

        DbSystem dbSystem = getDbSystem(dbSystemId);
        // A null system or an empty home list ends the search with null instead of an exception.
        if(dbSystem == null) {
            return null;
        }
        // The system's compartment scopes both the home listing and each database listing below.
        String compartmentId = dbSystem.getCompartmentId();

        ListDbHomesRequest listDbHomesRequest = ListDbHomesRequest.builder()
                .compartmentId(compartmentId)
                .dbSystemId(dbSystemId)
                .build();
        ListDbHomesResponse listDbHomesResponse;
        try {
            listDbHomesResponse = databaseClient.listDbHomes(listDbHomesRequest);
        } catch (Exception e) {
            throw Result.ociDatabaseApiException(
                    RcvMessages.format("OCI_DATABASE_API_GET_HOMES",
                            compartmentId,
                            dbSystemId), e);
        }
        List<DbHomeSummary> dbHomeSummaryList = listDbHomesResponse.getItems();
        if(dbHomeSummaryList.isEmpty()) {
            return null;
        }

        // Every DB home listed is searched in list order; the first home holding a match wins.
        for (DbHomeSummary dbHomeSummary : dbHomeSummaryList) {
            if(dbHomeSummary == null) {
                continue;
            }
            String dbHomeId = dbHomeSummary.getId();

            ListDatabasesRequest listDatabasesRequest = ListDatabasesRequest.builder()
                    .systemId(dbSystemId)
                    .compartmentId(compartmentId)
                    .dbHomeId(dbHomeId)
                    .build();
            ListDatabasesResponse response;
            try {
                response = databaseClient.listDatabases(listDatabasesRequest);
            } catch (Exception e) {
                throw Result.ociDatabaseApiException(
                        RcvMessages.format("OCI_DATABASE_API_GET_DBSYSTEM",
                                compartmentId,
                                dbSystemId,
                                dbHomeId), e);
            }
            List<DatabaseSummary> databases = response.getItems();

            // Keeps only databases with a non-null unique name equal to the requested one (case
            // ignored) and a lifecycle state of Available; for example, a request for db1 matches
            // a database named DB1 only while it is Available.
            databases = databases.stream()
                        .filter(db -> {
                            return db.getDbUniqueName() != null 
                                && db.getDbUniqueName().equalsIgnoreCase(dbUniqueName) 
                                && db.getLifecycleState().equals(DatabaseSummary.LifecycleState.Available);
                        })
                        .collect(Collectors.toList());

            // A home with no match passes the search on to the next home; within a home the first
            // match in listing order is returned.
            if(databases == null || databases.isEmpty()) {
                continue;
            }
            return databases.get(0);
        }
        return null;
    }
}
