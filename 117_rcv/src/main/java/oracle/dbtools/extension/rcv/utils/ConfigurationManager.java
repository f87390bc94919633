/*
 * Manages the recovery-service configuration files kept in a database's network directory, which
 * is the TNS admin path taken from FleetAgentContext. Configuration is downloaded from OCI as a
 * zip bundle, or as separate rcv.conf and dbrsnames files when the service rejects the bundle. The
 * dbrsnames entries are then merged into tnsnames.ora under aliases prefixed with the DB unique
 * name, and the previous file is copied to tnsnames.ora.prev before any rewrite. The rcv.conf
 * readers parse the file as JSON and branch on schema and version: version 1 reads "actions"
 * arrays, while version 2 and above read "currentState". Missing files or keys give defaults
 * (empty lists, null or "DBRS"); unparsable JSON raises the Result config exception.
 */
package oracle.dbtools.extension.rcv.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.bmc.recovery.model.FetchProtectedDatabaseConfigurationDetails;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.jdbc.wallet.TNSEntry;
import oracle.dbtools.jdbc.wallet.TNSNames;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.LogArchiveDestination;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.security.pki.OracleWallet;

/**
 * Holds no instance state; every field and method is static, and each method resolves its paths on
 * every call.
 */
public class ConfigurationManager{

    /**
     * The rcv.conf filename
     */
    public static final String RCV_CONF = "rcv.conf.txt";

    /**
     * The tnsnames filename
     */
    public static final String DBRS_NAMES = "dbrsnames.ora.txt";

    /**
     * The pem certificate
     */
    public static final String CERT_PEM = "certChainPem.txt";

    /**
     * key for log archive destination groups
     */
    public static final String LOG_ARCHIVE_DESTION_GROUPS = "logArchiveDestinationGroups";

    /**
     * key for log archive config
     */
    public static final String LOG_ARCHIVE_CONFIG = "logArchiveConfig";

    /**
     * Joins the TNS admin directory and the rcv.conf filename, for example "/net" gives
     * "/net/rcv.conf.txt". A FleetAgentContext must already exist for dbUniqueName.
     */
    public static String getRcvConf(String dbUniqueName) {
        return FleetAgentContext.get(dbUniqueName).getTnsAdmin() + File.separatorChar + RCV_CONF;
    }

    /**
     * Download and unzip configuration from OCI
     *
     */
    public static void downloadAndUnzipConfigBundle(String endpoint, String protectedDatabaseId, String downloadDirectory) {
        // One client serves both the bundle request and the per-file fallback requests below.
        RecoveryClientManager recoveryClientManager = new RecoveryClientManager(endpoint, null);
        try {
            // The zip is written into the target directory and unzipped in place. The extracted
            // rcv.conf.txt and dbrsnames.ora.txt therefore land where getRcvConf and
            // updateTnsnamesOra look for them.
            String downloadPath = downloadDirectory + File.separatorChar + "config.zip";
            recoveryClientManager.getConfiguration(protectedDatabaseId, FetchProtectedDatabaseConfigurationDetails.ConfigurationType.All, downloadPath);
            Utils.unzipFile(downloadPath, downloadDirectory);
        } catch (Exception e) {
            // Fall back to fetching the files one by one when the bundle cannot be served
            if (e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage().contains("Unknown resource CaBundle")) {
                // The fallback writes rcv.conf and dbrsnames directly under the filenames the
                // readers expect. This path fetches no certificate file, so
                // importRecoveryServiceCertificate does nothing unless certChainPem.txt is already
                // present.
                String rcvConfPath = downloadDirectory + File.separator + RCV_CONF;
                recoveryClientManager.getConfiguration(protectedDatabaseId, FetchProtectedDatabaseConfigurationDetails.ConfigurationType.Rcvconf, rcvConfPath);
                recoveryClientManager.getConfiguration(protectedDatabaseId, FetchProtectedDatabaseConfigurationDetails.ConfigurationType.Tnsnames, downloadDirectory + File.separator + DBRS_NAMES);
            } else {
                // No throws clause is needed because a precise rethrow allows it: the try block
                // throws only unchecked exceptions, so callers receive the original exception
                // unchanged.
                throw e;
            }
        }
    }


    /**
     * Check if two sets of tnsnames.ora entries are equal
     *
     * @return true if values match for all keys, false otherwise
     */
    public static boolean isTnsnamesOraEquals(Map<String, TNSEntry> entries1, Map<String, TNSEntry> entries2) {
        // Compares only connection descriptors, matched by exact alias key, so callers must
        // normalise key case first. The first pass needs every alias in entries1 to exist in
        // entries2 with an equal descriptor. The second pass, below, catches aliases found only in
        // entries2. For example, {A:x} against {A:x, B:y} passes this loop and fails at B in the
        // next one.
        for (String alias : entries1.keySet()) {
            String value = entries1.get(alias).getConnectionDescriptor();
            if (entries2.containsKey(alias)) {
                if (!entries2.get(alias).getConnectionDescriptor().equals(value)) {
                    return false;
                }
            } else {
                    return false;
            }
        }

        // Without this reverse pass, an entries2 that is a superset of entries1 would count as
        // equal.
        for (String alias : entries2.keySet()) {
            String value = entries2.get(alias).getConnectionDescriptor();
            if (entries1.containsKey(alias)) {
                if (!entries1.get(alias).getConnectionDescriptor().equals(value)) {
                    return false;
                }
            } else {
                return false;
            }

        }
        // Two empty maps also reach this point and compare as equal.
        return true;
    }

    /**
     * Update the tnsnames.ora file with the tnsnames configuration entries.
     *
     * @return true if the file configuration has been changed and false otherwise.
     */
    public static boolean updateTnsnamesOra(Database database) throws IOException {
        FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
        ProtectedDatabaseCache cache = fleetAgentContext.getProtectedDatabaseCache();
        String tnsAdmin = fleetAgentContext.getTnsAdmin();
        String tnsnamesOraPath = String.join(File.separator, tnsAdmin, "tnsnames.ora");
        String dbrsnamesOraPath = String.join(File.separator, tnsAdmin, DBRS_NAMES);
        File dbrsNamesFile = new File(dbrsnamesOraPath);
        // An existing dbrsnames.ora.txt is reused without contacting the service. Only a missing
        // file triggers a download into the TNS admin directory.
        if (!dbrsNamesFile.exists()) {
            downloadAndUnzipConfigBundle(cache.getEndpoint(), database.getOcid(), tnsAdmin);
        }

        TNSNames dbrsNames = TnsnamesHelper.getTnsNames(dbrsnamesOraPath);
        Map<String, TNSEntry> newTnsNamesEntries = new HashMap<>();
        boolean overwriteTnsnames = false;
        // Apply ADE setup
        boolean isADE = System.getenv("ADE_VIEW_ROOT") != null;
        // Each dbrsnames alias gets the DB unique name as a prefix and is uppercased. For example,
        // database "orcl" and alias "dbrs" give "ORCL_DBRS". Uppercasing matches the uppercased
        // keys built from the current tnsnames.ora below, so alias case cannot cause a mismatch on
        // its own.
        for (String alias : dbrsNames.nsNames()) {
            TNSEntry entry = dbrsNames.getTNSEntry(alias);
            String newAlias = prependAliasWithDbUniqueName(database.getDbUniqueName(), alias);
            if (isADE) {
                String regex = "(hosta|hostb)\\.test\\.example";

                TNSEntry newEntry = TNSEntry
                        .builder(entry.getConnectionDescriptor().replaceAll(regex, "127.0.0.1"))
                        .build();
                newTnsNamesEntries.put(newAlias.toUpperCase(), newEntry);
            } else {
                newTnsNamesEntries.put(newAlias.toUpperCase(), dbrsNames.getTNSEntry(alias));
            }
        }

        // Keys from the existing file are uppercased so that isTnsnamesOraEquals compares like
        // with like.
        if (Files.exists(Paths.get(tnsnamesOraPath))) {
            TNSNames currentTnsnames = TnsnamesHelper.getTnsNames(tnsnamesOraPath);
            Map<String, TNSEntry> currentTnsNamesEntries = new HashMap<>();
            for (String alias : currentTnsnames.nsNames()) {
                currentTnsNamesEntries.put(alias.toUpperCase(), currentTnsnames.getTNSEntry(alias));
            }

            // The new map holds only entries derived from dbrsnames. Any other alias in the
            // current tnsnames.ora makes the maps unequal, and the rewrite below leaves that alias
            // out. After the rewrite, the alias survives only in the .prev copy.
            overwriteTnsnames = !isTnsnamesOraEquals(currentTnsNamesEntries, newTnsNamesEntries);
        } else {
            overwriteTnsnames = true;
        }

        if (overwriteTnsnames) {
            // A failed backup, for example on a first run with no tnsnames.ora yet, is ignored so
            // that the write still happens. Each rewrite overwrites the previous .prev file.
            try {
                Utils.copyFileContent(tnsnamesOraPath, tnsnamesOraPath + ".prev");
            } catch (IOException e) {
                //Nothing to do
            }
            // The file is written from a HashMap, so entry order in the output is not tied to the
            // order in dbrsnames.
            TnsnamesHelper.writeTnsNames(tnsnamesOraPath, newTnsNamesEntries);
        }
        // True means tnsnames.ora was rewritten; false means its entries already matched the
        // dbrsnames-derived set.
        return overwriteTnsnames;
    }

    /**
     * The wallet location comes from the protected database cache. The certificate is taken from
     * certChainPem.txt in the TNS admin directory and added only when that file exists; otherwise
     * the method returns silently.
     */
    public static void importRecoveryServiceCertificate(String dbUniqueName) {
        ProtectedDatabaseCache protectedDatabaseCache = RCVCommandBase.getProtectedDatabaseCache(dbUniqueName);
        String walletLocation = protectedDatabaseCache.getWalletLocation();
        Path certPath = getCertificatePath(dbUniqueName);

        if (Files.exists(certPath)) {
            OracleWallet wallet = WalletManager.createWallet(walletLocation);
            WalletManager.addCertificate(wallet, certPath);
        }
    }

    /**
     * Returns the protocol value of the first entry whose descriptor contains a PROTOCOL clause,
     * or null if no entry has one or the file has no entries. For example,
     * "(ADDRESS=(PROTOCOL=TCPS)(HOST=h))" gives "TCPS". The iteration order of tnsEntries decides
     * which entry counts as first.
     */
    public static String getProtocolFromTnsnames(String tnsnamesPath) throws IOException {

        TNSNames tnsNames = TnsnamesHelper.getTnsNames(tnsnamesPath);
        Collection<TNSEntry> tnsEntries = tnsNames.tnsEntries();
        for(TNSEntry tnsEntry : tnsEntries){
            String value = tnsEntry.getConnectionDescriptor();
            // The match ignores case and captures everything up to the closing parenthesis. A form
            // with spaces around "=", such as "(PROTOCOL = TCP)", does not match.
            String regex = "(?i)\\(protocol=([^\\)]+)\\)";

            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(value);
            if (matcher.find()){
                String protocol = matcher.group(1);
                return protocol;
            }
        }
        return null;
    }

    /**
     * Resolves to the same directory as getRcvConf, so the certificate downloaded with the bundle
     * is found here.
     */
    public static Path getCertificatePath(String dbUniqueName) {
        return Paths.get(FleetAgentContext.get(dbUniqueName).getTnsAdmin() + File.separator + CERT_PEM);
    }

    /**
     * Restore last good tnsnames.ora file
     *
     * @param tnsAdmin The network directory
     */
    public static void restoreLastConfiguration(String tnsAdmin) throws IOException {
        // The move consumes tnsnames.ora.good. If that file is absent, Files.move throws
        // NoSuchFileException and tnsnames.ora is left untouched.
        String goodTnsNames = String.join(File.separator, tnsAdmin, "tnsnames.ora.good");
        String tnsNames = String.join(File.separator, tnsAdmin, "tnsnames.ora");
        // An existing tnsnames.ora is replaced; the .good file is consumed by the move.
        Files.move(Paths.get(goodTnsNames), Paths.get(tnsNames), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Callers check that the file exists first, so mainly unreadable or invalid JSON reaches the
     * catch. The IOException is wrapped so callers get the Result config failure without a checked
     * exception.
     */
    private static JsonNode readJson(ObjectMapper objectMapper, String rcvConfFile) {
        try {
            return objectMapper.readTree(new File(rcvConfFile));
        } catch (IOException e) {
            throw Result.conmanReadConfigException(rcvConfFile, e);
        }
    }

    /**
     * Builds the same rcv.conf path as getRcvConf and delegates to getCatalogAliasFromRcvConf.
     */
    public static String getCatalogAlias(String dbUniqueName) throws IOException {
        String networkDirectory = FleetAgentContext.get(dbUniqueName).getTnsAdmin();
        return getCatalogAliasFromRcvConf(networkDirectory + File.separator + RCV_CONF);
    }

    /**
     * Returns "DBRS" when the file is missing, when schema or version is absent, when schema is
     * not 1, when version is below 1, or when the catalog key is absent.
     */
    public static String getCatalogAliasFromRcvConf(String rcvConfFile) {
        if (Files.exists(Paths.get(rcvConfFile))) {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode jsonNode = readJson(objectMapper, rcvConfFile);
            if (jsonNode.has("schema") && jsonNode.has("version")) {
                int schema = jsonNode.get("schema").asInt();
                int version = jsonNode.get("version").asInt();

                // Non-numeric schema or version values read as 0 through asInt, so they fall
                // through to the default.
                if(schema == 1 && version == 1){
                    // schema : 1, version: 1
                    if(jsonNode.has("actions") && jsonNode.path("actions").has("rmanCatalogConnection")) {
                        JsonNode entriesNode = jsonNode.path("actions").path("rmanCatalogConnection");
                        // Version 1 keeps the alias as the first payload value of the first
                        // rmanCatalogConnection action; an empty array yields a missing node and
                        // falls through to the default.
                        JsonNode firstPayloadItem = entriesNode.path(0).path("payload").path(0);
                        if (!firstPayloadItem.isMissingNode()) {
                            return firstPayloadItem.asText();
                        }
                    }
                } else if (schema == 1 && version > 1) {
                    // schema : 1, version: 2+
                    if(jsonNode.has("currentState") && jsonNode.path("currentState").has("rmanCatalogConnection")) {
                        // From version 2 onward, rmanCatalogConnection is a single value directly
                        // under currentState rather than an action with a payload.
                        JsonNode entriesNode = jsonNode.path("currentState");
                        return entriesNode.get("rmanCatalogConnection").asText();
                    }
                }
            }
        }
        return "DBRS";
    }


    public static List<String> getWalletEntries(String dbUniqueName) {
        return getWalletEntriesFromRcvConf(getRcvConf(dbUniqueName));
    }

    /**
     * Returns the list of wallet entries.
     *
     * @param rcvConfFile the path to rcv.conf file
     * @return list of entries
     */
    public static List<String> getWalletEntriesFromRcvConf(String rcvConfFile){
        // Never returns null; if the file or the expected keys are missing, the list is empty.
        List<String> aliases = new ArrayList<>();
        if (Files.exists(Paths.get(rcvConfFile))) {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode jsonNode = readJson(objectMapper, rcvConfFile);
            if (jsonNode.has("schema") && jsonNode.has("version")) {
                int schema = jsonNode.get("schema").asInt();
                int version = jsonNode.get("version").asInt();

                if(schema == 1 && version == 1){
                    if(jsonNode.has("actions") && jsonNode.path("actions").has("walletEntries")) {
                        JsonNode walletEntriesNode = jsonNode.path("actions").path("walletEntries");
                        if (walletEntriesNode.isArray()) {
                            for (JsonNode entry : walletEntriesNode) {
                                // Only ADD operations count, and the operation type is matched
                                // case-insensitively. Other operation types are skipped rather
                                // than applied, so [{ADD,[A,B]},{REMOVE,[A]}] gives [A,B].
                                // Duplicates across actions are kept.
                                if (entry.has("operationType") && entry.get("operationType").asText().equalsIgnoreCase("ADD") && entry.has("payload")) {
                                    JsonNode payloadNode = entry.get("payload");
                                    if (payloadNode.isArray()) {
                                        for (JsonNode alias : payloadNode) {
                                            aliases.add(alias.asText());
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (schema == 1 && version > 1) {
                    if(jsonNode.has("currentState") && jsonNode.path("currentState").has("walletEntries")) {
                        JsonNode walletEntriesNode = jsonNode.path("currentState").path("walletEntries");
                        // From version 2 onward, the aliases are a flat array under
                        // currentState.walletEntries.tnsAliases with no operation types.
                        if(walletEntriesNode.has("tnsAliases")){
                            JsonNode tnsAliasesNode = walletEntriesNode.path("tnsAliases");
                            if (tnsAliasesNode.isArray()) {
                                for (JsonNode alias : tnsAliasesNode) {
                                    aliases.add(alias.asText());
                                }
                            }
                        }
                    }
                }
            }
        }
        return aliases;
    }

    /**
     * Takes the rcv.conf path directly, unlike the DB-name-based getters. It returns null when the
     * file, the keys or vpcUser are missing, and for version 1 files.
     */
    public static String getVpcUserName(String rcvConfFile) {
        String vpcUser = null;
        if (Files.exists(Paths.get(rcvConfFile))) {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode jsonNode = readJson(objectMapper, rcvConfFile);
            if (jsonNode.has("schema") && jsonNode.has("version")) {
                int schema = jsonNode.get("schema").asInt();
                int version = jsonNode.get("version").asInt();

                // vpcUser exists only from version 2 and is read from currentState; null is
                // returned when it is absent.
                if(schema == 1 && version > 1){
                    // schema : 1, version: >1
                    if(jsonNode.has("currentState") && jsonNode.path("currentState").has("walletEntries")) {
                        JsonNode walletEntriesNode = jsonNode.path("currentState").path("walletEntries");
                        if(walletEntriesNode.has("vpcUser")){
                            vpcUser = walletEntriesNode.get("vpcUser").asText();
                        }
                    }
                }
            }
        }
        return vpcUser;
    }

    /**
     * For version 1, only the first logArchiveConfig action's payload is read and any later
     * actions are ignored. For version 2 and above, the currentState array is read directly. Any
     * other case gives an empty list.
     */
    public static List<String> getLogArchiveConfig(String rcvConfFile) {
        List<String> destinationNames = new ArrayList<>();
        if (Files.exists(Paths.get(rcvConfFile))) {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode jsonNode = readJson(objectMapper, rcvConfFile);
            if (jsonNode.has("schema") && jsonNode.has("version")) {
                int schema = jsonNode.get("schema").asInt();
                int version = jsonNode.get("version").asInt();

                if(schema == 1 && version == 1){
                    // schema : 1, version: 1
                    if(jsonNode.has("actions") && jsonNode.path("actions").has(LOG_ARCHIVE_CONFIG)) {
                        JsonNode configsNode = jsonNode.path("actions").path(LOG_ARCHIVE_CONFIG);
                        // The hasNext check guards get(0), which returns null on an empty array
                        // and would fail at the has call that follows.
                        if (configsNode.isArray() && configsNode.iterator().hasNext()) {
                            JsonNode firstConfigNode = configsNode.get(0);
                            if (firstConfigNode.has("payload")) {
                                JsonNode payloadNode = firstConfigNode.path("payload");
                                if (payloadNode.isArray()) {
                                    for (JsonNode node : payloadNode) {
                                        destinationNames.add(node.asText());
                                    }
                                }
                            }
                        }
                    }
                } else if (schema == 1 && version > 1) {
                    // schema : 1, version: 2+
                    if(jsonNode.has("currentState") && jsonNode.path("currentState").has(LOG_ARCHIVE_CONFIG)) {
                        JsonNode configsNode = jsonNode.path("currentState").path(LOG_ARCHIVE_CONFIG);
                        if (configsNode.isArray()) {
                            for (JsonNode node : configsNode) {
                                destinationNames.add(node.asText());
                            }
                        }
                    }
                }
            }
        } return destinationNames;
    }

    /**
     * get log archive config list of objects from rcv.conf file
     * @param rcvConfFile the rcv.conf
     * @return log archive destination groups
     */
    public static List<LogArchiveDestination> getLogArchiveDestinationGroups(String rcvConfFile) throws IOException {
        // Only the first destination group is read in both layouts. Version 1 nests the
        // destinations in actions.logArchiveDestinationGroups[0].payload[0]; version 2 and above
        // use currentState.logArchiveDestinationGroups[0] directly. A destination that fails to
        // map raises an IOException from readValue, which this method declares.
        List<LogArchiveDestination> destinations = new ArrayList<>();
        if (Files.exists(Paths.get(rcvConfFile))) {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode jsonNode = readJson(objectMapper, rcvConfFile);
            if (jsonNode.has("schema") && jsonNode.has("version")) {
                int schema = jsonNode.get("schema").asInt();
                int version = jsonNode.get("version").asInt();

                if(schema == 1 && version == 1){
                    // schema : 1, version: 1
                    if(jsonNode.has("actions") && jsonNode.path("actions").has(LOG_ARCHIVE_DESTION_GROUPS)) {
                        JsonNode groupsNode = jsonNode.path("actions").path(LOG_ARCHIVE_DESTION_GROUPS);
                        if (groupsNode.isArray() && groupsNode.iterator().hasNext()) {
                            JsonNode firstGroupNode = groupsNode.get(0);
                            if (firstGroupNode.has("payload")) {
                                JsonNode payloadNode = firstGroupNode.path("payload");
                                if (payloadNode.isArray() && payloadNode.iterator().hasNext()) {
                                    JsonNode firstPayloadNode = payloadNode.get(0);
                                    if (firstPayloadNode.isArray()) {
                                        for (JsonNode destinationNode : firstPayloadNode) {
                                            // Each destination node is turned back into JSON text
                                            // and bound to LogArchiveDestination with the same
                                            // mapper.
                                            LogArchiveDestination destination = objectMapper.readValue(destinationNode.toString(), LogArchiveDestination.class);
                                            // Group 1 is assigned because only the first group is
                                            // read.
                                            destination.setGroup(1);
                                            destinations.add(destination);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (schema == 1 && version > 1) {
                    // schema : 1, version: 2+
                    if(jsonNode.has("currentState") && jsonNode.path("currentState").has(LOG_ARCHIVE_DESTION_GROUPS)) {
                        JsonNode groupsNode = jsonNode.path("currentState").path(LOG_ARCHIVE_DESTION_GROUPS);
                        if (groupsNode.isArray() && groupsNode.iterator().hasNext()) {
                            JsonNode firstGroupNode = groupsNode.get(0);
                            if (firstGroupNode.isArray() && firstGroupNode.iterator().hasNext()) {
                                for (JsonNode destinationNode : firstGroupNode) {
                                    // Binds and tags each destination the same way as the version
                                    // 1 branch, so both layouts return the same model.
                                    LogArchiveDestination destination = objectMapper.readValue(destinationNode.toString(), LogArchiveDestination.class);
                                    destination.setGroup(1);
                                    destinations.add(destination);
                                }
                            }
                        }
                    }
                }
            }
        }
        return destinations;
    }

    /**
     * Prefix a TNS alias with the DB unique name
     * @param dbUniqueName db unique name
     * @param alias the TNS alias
     * @return the TNS alias prefixed by the DB unique name
     */
    public static String prependAliasWithDbUniqueName(String dbUniqueName, String alias) {
        // Does not change case; for example "orcl" and "dbrs" give "orcl_dbrs". updateTnsnamesOra
        // uppercases the result afterwards.
        return dbUniqueName + "_" + alias;
    }
}
