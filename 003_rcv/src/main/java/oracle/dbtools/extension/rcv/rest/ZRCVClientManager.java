/*
 * Wraps the Recovery Service SDK client to onboard, update, look up, remove and poll protected
 * databases, and to read and create recovery service subnets, protection policies and work
 * requests. Each instance builds or receives one DatabaseRecoveryClient, and its public instance
 * methods issue their requests through that shared client, so an endpoint change affects every
 * later call. The wait methods poll a GET until the resource leaves Creating, Deleting or Updating
 * or the time budget runs out. Higher-level helpers chain these steps, for example delete then
 * wait, or resolve a database id then list and filter. Failures surface differently: some as
 * Result exceptions, some as RuntimeException, and file-write failures as a null return.
 */
package oracle.dbtools.extension.rcv.rest;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ResourcePrincipalAuthenticationDetailsProvider;
import com.oracle.bmc.database.model.DatabaseSummary;
import com.oracle.bmc.recovery.DatabaseRecoveryClient;
import com.oracle.bmc.recovery.model.CreateProtectedDatabaseDetails;
import com.oracle.bmc.recovery.model.CreateRecoveryServiceSubnetDetails;
import com.oracle.bmc.recovery.model.FetchProtectedDatabaseConfigurationDetails;
import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.ProtectedDatabase;
import com.oracle.bmc.recovery.model.ProtectedDatabaseCollection;
import com.oracle.bmc.recovery.model.ProtectedDatabaseSummary;
import com.oracle.bmc.recovery.model.ProtectionPolicy;
import com.oracle.bmc.recovery.model.ProtectionPolicySummary;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnet;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnetSummary;
import com.oracle.bmc.recovery.model.UpdateProtectedDatabaseDetails;
import com.oracle.bmc.recovery.model.WorkRequest;
import com.oracle.bmc.recovery.model.WorkRequestResource;
import com.oracle.bmc.recovery.requests.CreateProtectedDatabaseRequest;
import com.oracle.bmc.recovery.requests.CreateRecoveryServiceSubnetRequest;
import com.oracle.bmc.recovery.requests.DeleteProtectedDatabaseRequest;
import com.oracle.bmc.recovery.requests.FetchProtectedDatabaseConfigurationRequest;
import com.oracle.bmc.recovery.requests.GetProtectedDatabaseRequest;
import com.oracle.bmc.recovery.requests.GetProtectionPolicyRequest;
import com.oracle.bmc.recovery.requests.GetRecoveryServiceSubnetRequest;
import com.oracle.bmc.recovery.requests.GetWorkRequestRequest;
import com.oracle.bmc.recovery.requests.ListProtectedDatabasesRequest;
import com.oracle.bmc.recovery.requests.ListProtectionPoliciesRequest;
import com.oracle.bmc.recovery.requests.ListRecoveryServiceSubnetsRequest;
import com.oracle.bmc.recovery.requests.UpdateProtectedDatabaseRequest;
import com.oracle.bmc.recovery.responses.CreateProtectedDatabaseResponse;
import com.oracle.bmc.recovery.responses.CreateRecoveryServiceSubnetResponse;
import com.oracle.bmc.recovery.responses.DeleteProtectedDatabaseResponse;
import com.oracle.bmc.recovery.responses.FetchProtectedDatabaseConfigurationResponse;
import com.oracle.bmc.recovery.responses.GetProtectedDatabaseResponse;
import com.oracle.bmc.recovery.responses.GetProtectionPolicyResponse;
import com.oracle.bmc.recovery.responses.GetRecoveryServiceSubnetResponse;
import com.oracle.bmc.recovery.responses.ListProtectedDatabasesResponse;
import com.oracle.bmc.recovery.responses.ListProtectionPoliciesResponse;
import com.oracle.bmc.recovery.responses.ListRecoveryServiceSubnetsResponse;
import com.oracle.bmc.recovery.responses.UpdateProtectedDatabaseResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.common.DatabaseUtils;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.OCIAuthentication;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.workflows.Result;

/**
 * This class is responsible for initializing and providing a client to perform
 * RCV Cloud operations
 */
public class ZRCVClientManager {
    /**
     * The instance of the DatabaseRecoveryClient object that performs the RCV Cloud
     * operations
     */
    private DatabaseRecoveryClient client;
    /**
     * Optional sink used by log(); the client-only constructor leaves it null, and log() then
     * prints to standard output instead.
     */
    private Logger logger;

    /**
     * Builds the SDK client from the provider chosen by the authentication method, then points it
     * at the given endpoint; the endpoint is set after build, so any endpoint the builder picked
     * is replaced.
     */
    public ZRCVClientManager(OCIAuthentication authentication, String endpoint, Logger logger) {
        AbstractAuthenticationDetailsProvider provider = getAuthenticationDetailsProvider(authentication);
        this.client = DatabaseRecoveryClient.builder().build(provider);
        this.client.setEndpoint(endpoint);
        this.logger = logger;
    }

    /**
     * Uses API-key authentication; which config file and profile that means is decided by
     * OCIAuthentication, not here.
     */
    public ZRCVClientManager(String endpoint, Logger logger) {
        this(new OCIAuthentication(OCIAuthentication.Method.API_KEY), endpoint, logger);
    }

    /**
     * Takes an already-built client as is: no endpoint is set and logger stays null, so log()
     * output goes to standard output.
     */
    public ZRCVClientManager(DatabaseRecoveryClient client) {
        this.client = client;
    }

    /**
     * Mutates the shared client, so every later request from this instance goes to the new
     * endpoint.
     */
    public void setEndpoint(String endpoint) {
        this.client.setEndpoint(endpoint);
    }

    /**
     * Falls back to System.out when no logger was given, printing regardless of level, so FINE
     * messages appear there too.
     */
    private void log(Level level, String message) {
        if (this.logger != null) {
            this.logger.log(level, message);
        } else {
            System.out.println(message);
        }
    }

    /**
     * Given an {@link OCIAuthentication} object, returns either
     * {@link ConfigFileAuthenticationDetailsProvider} for API-key based
     * authentication or {@link ResourcePrincipalAuthenticationDetailsProvider} for
     * resource principal based authentication
     * 
     * @param authentication An instance of {@link OCIAuthentication} object
     * @return An instance of {@link ConfigFileAuthenticationDetailsProvider} or
     *         {@link ResourcePrincipalAuthenticationDetailsProvider}
     */
    public static AbstractAuthenticationDetailsProvider getAuthenticationDetailsProvider(
            OCIAuthentication authentication) {
        // The method is read without a null check, so a null authentication or null method fails
        // here with NullPointerException.
        OCIAuthentication.Method method = authentication.getMethod();
        if (method.equals(OCIAuthentication.Method.RESOURCE_PRINCIPAL)) {
            // Resource principal auth needs the RPT endpoint supplied by OCIClientManager; no
            // config file is read on this path.
            String endpoint = OCIClientManager.getResourcePrincipalRptEndpoint();
            ResourcePrincipalAuthenticationDetailsProvider provider = ResourcePrincipalAuthenticationDetailsProvider
                    .builder().build_1_1(endpoint, null);
            return provider;
        }
        // Any method other than RESOURCE_PRINCIPAL falls through to the config-file provider built
        // from the given file and profile.
        try {
            return new ConfigFileAuthenticationDetailsProvider(authentication.getConfigFile(),
                    authentication.getProfileName());
        } catch (IOException e) {
            // The checked IOException is wrapped unchecked, with the config file path in the
            // message to show which file failed to load.
            throw new RuntimeException(
                    "Failed to authenticate to ZRCV API with API keys in " + authentication.getConfigFile(), e);
        }
    }

    /**
     * Passes dryRun as the opc-dry-run header, so with true the service checks the request without
     * creating anything; the full response is logged at FINE either way.
     */
    public CreateProtectedDatabaseResponse onboardProtectedDatabase(CreateProtectedDatabaseDetails database,
            boolean dryRun) {
        CreateProtectedDatabaseRequest createProtectedDatabaseRequest = CreateProtectedDatabaseRequest.builder()
                .createProtectedDatabaseDetails(database).opcDryRun(dryRun).build();
        CreateProtectedDatabaseResponse response = this.client.createProtectedDatabase(createProtectedDatabaseRequest);
        log(Level.FINE, response.toString());
        return response;
    }

    /**
     * Updates the protected {@link ProtectedDatabase} with the provided details
     * 
     * @param details The config and/or tag details provided to update the protected
     *                database
     * @param protectedDatabaseId The OCI ID of the protected database
     * @return The {@link UpdateProtectedDatabaseResponse} of the update request
     */
    public UpdateProtectedDatabaseResponse updateProtectedDatabase(UpdateProtectedDatabaseDetails details,
            String protectedDatabaseId) {
        // The details go in as the request body and the id selects the target; the update is
        // asynchronous, so callers poll with waitForProtectedDatabaseUpdate to see it finish.
        UpdateProtectedDatabaseRequest request = UpdateProtectedDatabaseRequest.builder()
                .body$(details)
                .protectedDatabaseId(protectedDatabaseId)
                .build();
        UpdateProtectedDatabaseResponse response = this.client.updateProtectedDatabase(request);
        return response;
    }

    /**
     * Fetches the requested configuration type and streams its body into fileName, replacing any
     * existing file. SDK failures are rethrown as a Result exception, but local file failures are
     * logged at INFO and turned into a null return, so callers must check for null. On success the
     * returned response's input stream has already been read to the end and closed here.
     */
    public FetchProtectedDatabaseConfigurationResponse getConfiguration(String protectedDatabaseId,
            FetchProtectedDatabaseConfigurationDetails.ConfigurationType type, String fileName) {
        FetchProtectedDatabaseConfigurationDetails fetchProtectedDatabaseConfigurationDetails = FetchProtectedDatabaseConfigurationDetails
                .builder().configurationType(type).build();
        FetchProtectedDatabaseConfigurationRequest fetchProtectedDatabaseConfigurationRequest = FetchProtectedDatabaseConfigurationRequest
                .builder().protectedDatabaseId(protectedDatabaseId)
                .fetchProtectedDatabaseConfigurationDetails(fetchProtectedDatabaseConfigurationDetails).build();
        FetchProtectedDatabaseConfigurationResponse response = null;
        try {
            response = this.client.fetchProtectedDatabaseConfiguration(fetchProtectedDatabaseConfigurationRequest);
        } catch (Exception e) {
            throw Result.wfFetchProtectedDatabaseConfigurationException(
                    "Failed to fetch database configuration", e);
        }
        // fileName may be relative, in which case it resolves against the working directory.
        java.nio.file.Path path = Paths.get(fileName);
        try {
            // a bare file name has no parent directory to create
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
        } catch (IOException ex) {
            log(Level.INFO, ex.getMessage());
            return null;
        }

        // An existing file is deleted and recreated, and the stream is also opened with
        // append=false, so old content never survives.
        try {
            File targetFile = new File(fileName);
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            } else {
                targetFile.delete();
                targetFile.createNewFile();
            }
            // Try-with-resources closes both the response body and the file even when a read or
            // write throws.
            try (InputStream inputStream = response.getInputStream();
                    FileOutputStream outputStream = new FileOutputStream(targetFile, false)) {
                int read;
                // Copies in 8192-byte chunks; writing only the first read bytes keeps a short
                // final chunk from writing leftover bytes, e.g. a 20000-byte body is written as
                // 8192 + 8192 + 3616.
                byte[] bytes = new byte[8192];
                while ((read = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
            }
            return response;
        } catch (IOException ex) {
            log(Level.INFO, ex.getMessage());
            return null;
        }
    }

    /**
     * Convenience overload that polls by the database's id; the passed object's own state is not
     * used.
     */
    public ProtectedDatabase waitForProtectedDatabaseUpdate(ProtectedDatabase protectedDatabase, int waitTime,
            int waitInterval) {
        String protectedDatabaseId = protectedDatabase.getId();
        return waitForProtectedDatabaseUpdate(protectedDatabaseId, waitTime, waitInterval);
    }

    public ProtectedDatabase waitForProtectedDatabaseUpdate(String protectedDatabaseId, int waitTime,
            int waitInterval) {
        GetProtectedDatabaseRequest request = GetProtectedDatabaseRequest.builder()
                .protectedDatabaseId(protectedDatabaseId).build();
        return waitForProtectedDatabaseUpdate(request, waitTime, waitInterval);
    }

    /**
     * Polls until the state leaves Creating, Deleting or Updating, or until the elapsed total
     * reaches waitTime seconds. With waitTime 300 and waitInterval 5, time takes 0, 5, ..., 295,
     * giving at most 60 sleeps and 61 GETs. With waitTime 0 it returns the first fetch unchanged.
     * The time bound holds only for a positive waitInterval. Whatever state was last seen is
     * returned, so callers must check it, since a timeout does not throw.
     */
    public ProtectedDatabase waitForProtectedDatabaseUpdate(GetProtectedDatabaseRequest request, int waitTime,
            int waitInterval) {
        ProtectedDatabase protectedDatabase = this.client.getProtectedDatabase(request).getProtectedDatabase();
        LifecycleState state = protectedDatabase.getLifecycleState();
        for (int time = 0; time < waitTime && (state.equals(LifecycleState.Creating)
                || state.equals(LifecycleState.Deleting)
                || state.equals(LifecycleState.Updating)); time += waitInterval) {
            try {
                // The interval is in seconds and is converted to milliseconds for Thread.sleep.
                Thread.sleep(waitInterval * 1000);
            } catch (InterruptedException ex) {
                // An interrupt is rethrown unchecked with only the message, which ends the wait.
                throw new RuntimeException(ex.getMessage());
            }
            protectedDatabase = this.client.getProtectedDatabase(request).getProtectedDatabase();
            state = protectedDatabase.getLifecycleState();
        }
        return protectedDatabase;
    }

    /**
     * Reads the work request once and then waits on each of its resource identifiers in turn as a
     * protected database id, without polling the work request's own status. Waits run one after
     * another, so the total can reach the number of resources times waitTime. Results keep
     * resource order.
     */
    public List<ProtectedDatabase> waitForWorkRequestToFinish(String workRequestId, int waitTime, int waitInterval) {

        List<ProtectedDatabase> databases = new ArrayList<>();
        GetWorkRequestRequest getWorkRequestRequest = GetWorkRequestRequest.builder()
                .workRequestId(workRequestId)
                .build();
        WorkRequest workRequest = this.client.getWorkRequest(getWorkRequestRequest).getWorkRequest();
        List<WorkRequestResource> resources = workRequest.getResources();
        resources.stream()
                .map(resource -> resource.getIdentifier())
                .forEach(id -> {
                    ProtectedDatabase db = waitForProtectedDatabaseUpdate(id, waitTime, waitInterval);
                    databases.add(db);
                });
        return databases;
    }    

    /**
     * One GET with no polling; the returned status is a snapshot at call time.
     */
    public WorkRequest getWorkRequest(String workRequestId) {
        GetWorkRequestRequest getWorkRequestRequest = GetWorkRequestRequest.builder()
                .workRequestId(workRequestId)
                .build();
        return this.client.getWorkRequest(getWorkRequestRequest).getWorkRequest();
    }    

    /**
     * Filters the active protected databases in OCI by the given database id
     * 
     * @param compartmentId compartment to list the protected databases in
     * @param databaseId    database id to match
     * @return The list of matching protected database summaries
     */
    public List<ProtectedDatabaseSummary> filterProtectedDatabasesByDatabaseId(String compartmentId, String databaseId) {
        // Lists every active protected database in the compartment, following pagination, then
        // keeps those whose databaseId equals the one given.
        List<ProtectedDatabaseSummary> summaryList = new ArrayList<>();
        String nextPage = null;
        // The first request has page null, which asks for the first page; each later request uses
        // the opc-next-page token from the previous response, and the loop ends when that token is
        // null.
        do {
            ListProtectedDatabasesRequest request = ListProtectedDatabasesRequest.builder()
                    .compartmentId(compartmentId)
                    .lifecycleState(LifecycleState.Active)
                    .page(nextPage)
                    .build();
            ListProtectedDatabasesResponse response = this.client.listProtectedDatabases(request);
            ProtectedDatabaseCollection collection = response.getProtectedDatabaseCollection();
            // A response without a collection is treated as no further matches rather than an error.
            if (collection == null) {
                break;
            }
            summaryList.addAll(collection.getItems());
            nextPage = response.getOpcNextPage();
        } while (nextPage != null);
        // Summaries with no databaseId are skipped, and a null databaseId argument matches
        // nothing, giving an empty list rather than an exception.
        List<ProtectedDatabaseSummary> filteredList = summaryList.stream()
                .filter(summary -> summary.getDatabaseId() != null && summary.getDatabaseId().equals(databaseId))
                .collect(Collectors.toList());
        return filteredList;
    }

    /**
     * Any SDK failure, including a missing id, is rethrown as a Result exception, so a normal
     * return always carries the response's database.
     */
    public ProtectedDatabase getProtectedDatabase(String protectedDatabaseId) {
        GetProtectedDatabaseRequest request = GetProtectedDatabaseRequest.builder()
                .protectedDatabaseId(protectedDatabaseId).build();
        GetProtectedDatabaseResponse response = null;
        try {
            response = this.client.getProtectedDatabase(request);
        } catch (Exception e) {
            throw Result.rcvGetProtectedDatabaseException("Failed to get protected database details",
                    e);
        }
        return response.getProtectedDatabase();
    }

    /**
     * Only issues the delete; the work runs asynchronously, and the response carries the request
     * and work-request ids.
     */
    public DeleteProtectedDatabaseResponse removeProtectedDatabase(String protectedDatabaseId) {
        DeleteProtectedDatabaseRequest request = DeleteProtectedDatabaseRequest.builder()
                .protectedDatabaseId(protectedDatabaseId).build();
        return this.client.deleteProtectedDatabase(request);
    }

    /**
     * Deletes only when the database is Active; in any other state it just waits, so a call on a
     * database already Deleting does not send a second delete. It then polls for up to 300 seconds
     * at 5-second steps and returns the last state seen, which may still be Deleting.
     */
    public ProtectedDatabase waitForRemoveProtectedDatabase(String protectedDatabaseId) {
        ProtectedDatabase db = getProtectedDatabase(protectedDatabaseId);
        LifecycleState state = db.getLifecycleState();
        if (state.equals(LifecycleState.Active)) {
            DeleteProtectedDatabaseResponse response = removeProtectedDatabase(protectedDatabaseId);
            log(Level.FINE, response.getOpcRequestId());
            log(Level.FINE, response.getOpcWorkRequestId());
        }
        db = waitForProtectedDatabaseUpdate(protectedDatabaseId, 300, 5);
        return db;
    }

    /**
     * Returns only the items of the single page the request selects; no further pages are fetched.
     */
    public List<RecoveryServiceSubnetSummary> getRecoveryServiceSubnets(ListRecoveryServiceSubnetsRequest request) {
        ListRecoveryServiceSubnetsResponse response = this.client.listRecoveryServiceSubnets(request);
        return response.getRecoveryServiceSubnetCollection().getItems();
    }

    /**
     * Plain lookup with no state check; use the wait overloads to follow a subnet through a
     * transition.
     */
    public RecoveryServiceSubnet getRecoveryServiceSubnet(GetRecoveryServiceSubnetRequest request) {
        GetRecoveryServiceSubnetResponse response = this.client.getRecoveryServiceSubnet(request);
        return response.getRecoveryServiceSubnet();
    }

    /**
     * The create is asynchronous; the returned subnet usually still needs
     * waitForRecoveryServiceSubnetUpdate before it can be used.
     */
    public RecoveryServiceSubnet createRecoveryServiceSubnet(String vcnId, String compartmentId, String displayName,
            String subnetId) {
        CreateRecoveryServiceSubnetDetails details = CreateRecoveryServiceSubnetDetails.builder()
                .vcnId(vcnId)
                .compartmentId(compartmentId)
                .displayName(displayName)
                .subnetId(subnetId)
                .build();
        CreateRecoveryServiceSubnetRequest request = CreateRecoveryServiceSubnetRequest.builder()
                .body$(details).build();
        CreateRecoveryServiceSubnetResponse response = this.client.createRecoveryServiceSubnet(request);
        return response.getRecoveryServiceSubnet();
    }

    public RecoveryServiceSubnet waitForRecoveryServiceSubnetUpdate(RecoveryServiceSubnet subnet, int waitTime,
            int waitInterval) {
        String id = subnet.getId();
        return waitForRecoveryServiceSubnetUpdate(id, waitTime, waitInterval);
    }

    public RecoveryServiceSubnet waitForRecoveryServiceSubnetUpdate(String recoveryServiceSubnetId, int waitTime,
            int waitInterval) {
        GetRecoveryServiceSubnetRequest request = GetRecoveryServiceSubnetRequest.builder()
                .recoveryServiceSubnetId(recoveryServiceSubnetId).build();
        return waitForRecoveryServiceSubnetUpdate(request, waitTime, waitInterval);
    }

    /**
     * Same polling as the protected-database version: it stops on a non-transitional state or once
     * time reaches waitTime, e.g. 60 seconds at 10-second steps gives at most 6 sleeps and 7 GETs,
     * and it returns the last subnet seen without throwing on timeout.
     */
    public RecoveryServiceSubnet waitForRecoveryServiceSubnetUpdate(GetRecoveryServiceSubnetRequest request,
            int waitTime, int waitInterval) {
        RecoveryServiceSubnet subnet = this.client.getRecoveryServiceSubnet(request)
                .getRecoveryServiceSubnet();
        LifecycleState state = subnet.getLifecycleState();
        for (int time = 0; time < waitTime
                && (state.equals(LifecycleState.Creating) || state.equals(LifecycleState.Deleting)
                        || state.equals(LifecycleState.Updating)); time += waitInterval) {
            try {
                Thread.sleep(waitInterval * 1000);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex.getMessage());
            }
            subnet = this.client.getRecoveryServiceSubnet(request).getRecoveryServiceSubnet();
            state = subnet.getLifecycleState();
        }
        return subnet;
    }

    /**
     * Finds this connection's protected database id in two steps: it derives a database id and
     * compartment from the system type, then returns the first active protected database in that
     * compartment whose databaseId matches. It returns null when no database or no match is found.
     */
    public String getProtectedDatabaseOcid(Connection conn) {
        GlobalMetadata globalMetadata = RCVCommand.getGlobalMetadata();
        String dbUniqueName = RCVCommand.getDbUniqueName(conn);
        String dbOcid = null;
        String compartmentId = null;
        // For the "OCI" system type, both the database id and the compartment come from the
        // database summary that OCIClientManager finds by unique name.
        if (globalMetadata.getSystemType().equals("OCI")) {
            OCIAuthentication authentication = globalMetadata.getAuthentication();
            OCIClientManager ociClientManager = new OCIClientManager(authentication);
            DatabaseSummary databaseSummary = ociClientManager.getDatabaseSummary(dbUniqueName);
            if (databaseSummary == null) {
                log(Level.FINE, "no database found");
                return null;
            }
            dbOcid = databaseSummary.getId();
            compartmentId = databaseSummary.getCompartmentId();
        } else {
            // this is for on premise database
            dbOcid = DatabaseUtils.generateDatabaseIdForOnPremiseClient(conn);
            // On-premise databases take their compartment from stored protected-database metadata,
            // which must have been set beforehand.
            ProtectedDatabaseMetadata metadata = RCVCommand.getProtectedDatabaseMetadata(dbUniqueName);
            compartmentId = metadata.getCompartmentId();
            if (compartmentId == null) {
                throw new IllegalStateException(
                        "Compartment ID is missing from the metadata. Please provide it using 'rcv add protected_database'.");
            }
        }
        // When several protected databases match, the first in listing order wins.
        if (dbOcid != null) {
            List<ProtectedDatabaseSummary> summaryList = filterProtectedDatabasesByDatabaseId(compartmentId, dbOcid);
            if (summaryList.size() > 0) {
                return summaryList.get(0).getId();
            }
        }
        return null;
    }
    
    /**
     * Same lookup as the one-argument version, but the caller supplies the compartment for
     * on-premise databases. For the "OCI" system type the given compartmentId is overwritten with
     * the compartment from the database summary, so the argument only matters off OCI.
     */
    public String getProtectedDatabaseOcid(Connection conn, String compartmentId) {
        GlobalMetadata globalMetadata = RCVCommand.getGlobalMetadata();
        String dbUniqueName = RCVCommand.getDbUniqueName(conn);
        String dbOcid = null;
        if (globalMetadata.getSystemType().equals("OCI")) {
            OCIAuthentication authentication = globalMetadata.getAuthentication();
            OCIClientManager ociClientManager = new OCIClientManager(authentication);
            DatabaseSummary databaseSummary = ociClientManager.getDatabaseSummary(dbUniqueName);
            if (databaseSummary == null) {
                log(Level.FINE, "no database found");
                return null;
            }
            dbOcid = databaseSummary.getId();
            compartmentId = databaseSummary.getCompartmentId();
        } else {
            // this is for on premise database
            dbOcid = DatabaseUtils.generateDatabaseIdForOnPremiseClient(conn);

        }
        if (dbOcid != null) {
            List<ProtectedDatabaseSummary> summaryList = filterProtectedDatabasesByDatabaseId(compartmentId, dbOcid);
            if (summaryList.size() > 0) {
                return summaryList.get(0).getId();
            }
        }
        return null;
    }

    /**
     * Given an instance of {@link ListProtectionPoliciesRequest}, returns the list
     * of matching {@link ProtectionPolicySummary} objects
     * 
     * @param request instance of {@link ListProtectionPoliciesRequest}
     * @return list of {@link ProtectionPolicySummary} objects
     */
    public List<ProtectionPolicySummary> getProtectionPolicies(ListProtectionPoliciesRequest request) {
        // Any SDK failure is rethrown as a Result exception; only the page selected by the request
        // is returned.
        ListProtectionPoliciesResponse response;
        try {
           response = this.client.listProtectionPolicies(request);
        } catch (Exception e) {
           throw Result.rcvGetProtectionPolicyException("Failed to get protection policy details",
                   e);
        }
        return response.getProtectionPolicyCollection().getItems();
    }

    /**
     * Returns a list of default protection policies
     * 
     * @param compartmentId compartment of the protection policies
     * @return The list of default protection policies
     */
    public List<ProtectionPolicySummary> getDefaultProtectionPolicies(String compartmentId) {
        // Lists the active policies in the compartment and keeps those flagged as predefined,
        // which excludes user-created policies.
        ListProtectionPoliciesRequest request = new ListProtectionPoliciesRequest.Builder()
                .compartmentId(compartmentId)
                .lifecycleState(LifecycleState.Active)
                .build();
        List<ProtectionPolicySummary> items = getProtectionPolicies(request);
        return items.stream().filter(item -> item.getIsPredefinedPolicy()).collect(Collectors.toList());
    }

    /**
     * Returns the list of all available protection policies in a compartment
     * 
     * @param compartmentId compartment to check for protection policies
     * @return The list of all available protection policies
     */
    public List<ProtectionPolicySummary> getProtectionPolicies(String compartmentId) {
        // Limited to Active policies, so policies being created or deleted are left out.
        ListProtectionPoliciesRequest request = new ListProtectionPoliciesRequest.Builder()
                .compartmentId(compartmentId)
                .lifecycleState(LifecycleState.Active)
                .build();
        return getProtectionPolicies(request);
    }

    /**
     * Returns the list of protection policies matching the display name provided
     * 
     * @param policyName    display name of the protection policy
     * @param compartmentId compartment to check for protection policies
     * @return The list of protection policies matching the provided name
     */
    public List<ProtectionPolicySummary> getProtectionPoliciesByName(String policyName, String compartmentId) {
        // The display name is matched by the service, so several active policies with the same
        // name can all be returned.
        ListProtectionPoliciesRequest request = new ListProtectionPoliciesRequest.Builder()
                .compartmentId(compartmentId)
                .displayName(policyName)
                .lifecycleState(LifecycleState.Active)
                .build();
        return getProtectionPolicies(request);
    }

    /**
     * Returns every matching id in listing order; the list is empty when no active policy has that
     * name.
     */
    public List<String> getProtectionPolicyOcids(String policyName, String compartmentId) {
        List<ProtectionPolicySummary> items = getProtectionPoliciesByName(policyName, compartmentId);
        return items.stream()
                .map(ProtectionPolicySummary::getId)
                .collect(Collectors.toList());
    }

    /**
     * The policy is looked up by id alone; compartmentId is not sent with the request.
     */
    public ProtectionPolicy getProtectionPolicy(String policyId, String compartmentId) {
        GetProtectionPolicyRequest request = GetProtectionPolicyRequest.builder().protectionPolicyId(policyId).build();
        GetProtectionPolicyResponse response = this.client.getProtectionPolicy(request);
        return response.getProtectionPolicy();
    }
}
