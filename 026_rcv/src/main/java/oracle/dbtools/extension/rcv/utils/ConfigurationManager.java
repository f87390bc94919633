/*
 * Loads and caches the recovery-service configuration (rcv.conf) per database unique name and
 * derives values from it: the catalog alias, wallet TNS aliases, VPC user name and log archive
 * destinations. getRcvConf is the entry point for each of these readers: it downloads the
 * configuration bundle into the TNS admin directory when the file is missing, then reuses the
 * cached parse when the file's modification time or MD5 sum is unchanged. The catalog-alias and
 * wallet-entry readers prefer a pending action in rcv.conf over its current state, and otherwise
 * fall back to "<dbUniqueName>_DBRS" cut to 30 characters. The class also imports the service
 * certificate into the wallet and reads the protocol from a tnsnames file.
 */
package oracle.dbtools.extension.rcv.utils;

import com.oracle.bmc.recovery.model.FetchProtectedDatabaseConfigurationDetails;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.dbtools.jdbc.wallet.TNSEntry;
import oracle.dbtools.jdbc.wallet.TNSNames;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.LogArchiveDestination;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.models.rcvconf.Action;
import oracle.dbtools.extension.rcv.models.rcvconf.CurrentState;
import oracle.dbtools.extension.rcv.models.rcvconf.LogArchiveDestinationGroupAction;
import oracle.dbtools.extension.rcv.models.rcvconf.RcvConf;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.security.pki.OracleWallet;

public class ConfigurationManager {

    public static final String RCV_CONF = "rcv.conf.txt";
    public static final String DBRS_NAMES = "dbrsnames.ora.txt";
    public static final String CERT_PEM = "certChainPem.txt";
    /**
     * Static cache keyed by database unique name, shared across threads; the shown code replaces
     * entries on reload but never removes them.
     */
    private static ConcurrentHashMap<String, RcvConf> rcvConfMap = new ConcurrentHashMap<>();

    /**
     * Cache check order: equal modification time returns the cached object at once; otherwise an
     * equal MD5 sum also returns it, e.g. a touched but unchanged file. The cached entry keeps its
     * old timestamp, so later calls hash the file again until it is reloaded.
     */
    public static RcvConf getRcvConf(String dbUniqueName) {
        FleetAgentContext fleetAgentContext = FleetAgentContext.get(dbUniqueName);
        ProtectedDatabaseCache protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();
        String rcvConfTxt = fleetAgentContext.getRcvConfFile();
        String currentMd5Sum = null;
        // A missing rcv.conf triggers a download; any unchecked failure from the download
        // propagates to the caller before parsing.
        if (!Files.exists(Path.of(rcvConfTxt))) {
            downloadAndUnzipConfigBundle(protectedDatabaseCache.getEndpoint(), protectedDatabaseCache.getOcid(),  fleetAgentContext.getTnsAdmin());
        }

        File f = new File(rcvConfTxt);
        if (rcvConfMap.containsKey(dbUniqueName)) {
            RcvConf rcvConf = rcvConfMap.get(dbUniqueName);
            if (rcvConf.getLastModified() == f.lastModified())
                return rcvConf;

            // presume file has changed, create md5sum for the current file and compare against cached md5sum
            try {
                currentMd5Sum = Utils.getMD5Sum(rcvConfTxt);
            } catch (NoSuchAlgorithmException | IOException ignored) {}

            if (currentMd5Sum != null) {
                // compare new md5sum against cached md5sum
                String cachedMd5Sum = rcvConfMap.get(dbUniqueName).getMd5sum();
                if (cachedMd5Sum != null && cachedMd5Sum.equals(currentMd5Sum)) {
                    // file hadn't changed, no need to reparse
                    return rcvConf;
                }
            }
        }
        try {
            RcvConf rcvConf = RcvConf.load(rcvConfTxt, dbUniqueName);
            rcvConfMap.put(dbUniqueName, rcvConf);
            return rcvConf;
        } catch (IOException e) {
            // The full stack trace is logged only at FINE; the thrown RuntimeException carries
            // just the path and the message.
            RCVCommandBase.getLogger().getLogger().log(Level.FINE, e.getMessage(), e);
            throw new RuntimeException("Failed to parse RCV conf " + rcvConfTxt + ": " + e.getMessage());
        }
    }

    /**
     * A present action with an empty payload skips the current state and goes straight to the
     * default, e.g. "PRODDB" gives "PRODDB_DBRS".
     */
    public static String getCatalogAlias(String dbUniqueName) {
        RcvConf rcvConf = getRcvConf(dbUniqueName);

        Optional<Action<String>> actionOptional = rcvConf.getActions().getRmanCatalogConnectionAction();
        if (actionOptional.isPresent()) {
            String[] payload = actionOptional.get().getPayload();
            if (payload.length > 0) {
                return payload[0];
            }
        } else {
            Optional<String> aliasOptional = rcvConf.getCurrentState().getRmanCatalogConnection();
            if (aliasOptional.isPresent()) {
                return aliasOptional.get();
            }
        }
        return updateAliasWithDbUniqueName(dbUniqueName, "DBRS");
    }

    /**
     * Fetches the full bundle as config.zip and unzips it into the same directory. Exceptions from
     * the try body are unchecked, since the method declares none, so rethrowing e needs no
     * wrapping.
     */
    public static void downloadAndUnzipConfigBundle(String endpoint, String protectedDatabaseId, String downloadDirectory) {
        RecoveryClientManager recoveryClientManager = new RecoveryClientManager(endpoint, null);
        try {
            String downloadPath = downloadDirectory + File.separatorChar + "config.zip";
            recoveryClientManager.getConfiguration(protectedDatabaseId, FetchProtectedDatabaseConfigurationDetails.ConfigurationType.All, downloadPath);
            Utils.unzipFile(downloadPath, downloadDirectory);
        } catch (Exception e) {
            // fall back to fetching the files one by one when the service does not support fetching the bundle
            if (e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage().contains("Unknown resource CaBundle")) {
                String rcvConfPath = downloadDirectory + File.separator + RCV_CONF;
                recoveryClientManager.getConfiguration(protectedDatabaseId, FetchProtectedDatabaseConfigurationDetails.ConfigurationType.Rcvconf, rcvConfPath);
                recoveryClientManager.getConfiguration(protectedDatabaseId, FetchProtectedDatabaseConfigurationDetails.ConfigurationType.Tnsnames, downloadDirectory + File.separator + DBRS_NAMES);
            } else {
                throw e;
            }
        }
    }

    /**
     * Adds the certificate to the wallet only when certChainPem.txt exists under the TNS admin
     * directory; otherwise the wallet is left untouched.
     */
    public static void importRecoveryServiceCertificate(String dbUniqueName) {
        ProtectedDatabaseCache protectedDatabaseCache = RCVCommandBase.getProtectedDatabaseCache(dbUniqueName);
        // Import certificate to wallet
        String walletLocation = protectedDatabaseCache.getWalletLocation();
        Path certPath = getCertificatePath(dbUniqueName);

        if (Files.exists(certPath)) {
            OracleWallet wallet = WalletManager.createWallet(walletLocation);
            WalletManager.addCertificate(wallet, certPath);
        }
    }

    /**
     * Returns the protocol of the first entry, in the collection's iteration order, whose
     * descriptor contains "(protocol=...)" in any case, e.g. "(ADDRESS=(PROTOCOL=TCPS)(HOST=h))"
     * gives "TCPS"; returns null when no entry matches.
     */
    public static String getProtocolFromTnsnames(String tnsnamesPath) throws IOException {
        TNSNames tnsNames = TnsnamesHelper.getTnsNames(tnsnamesPath);

        Collection<TNSEntry> tnsEntries = tnsNames.tnsEntries();
        for (TNSEntry entry : tnsEntries) {
            String value = entry.getConnectionDescriptor();
            // Define the regular expression for capturing the protocol value
            String regex = "(?i)\\(protocol=([^\\)]+)\\)";

            // Compile the regular expression
            Pattern pattern = Pattern.compile(regex);

            // Match the pattern against the input string
            Matcher matcher = pattern.matcher(value);

            // Check if a match is found
            if (matcher.find()) {
                return matcher.group(1); // Return the captured group (protocol value)
            }
        }
        return null;
    }

    public static Path getCertificatePath(String dbUniqueName) {
        return Paths.get(FleetAgentContext.get(dbUniqueName).getTnsAdmin() + File.separator + CERT_PEM);
    }

    /**
     * An action with an operation other than ADD yields the default alias and does not consult the
     * current state; the returned lists are immutable.
     */
    public static List<String> getWalletEntriesFromRcvConf(String dbUniqueName) {
        RcvConf rcvConf = getRcvConf(dbUniqueName);

        Optional<Action<String>> actionOptional = rcvConf.getActions().getWalletEntriesAction();
        if (actionOptional.isPresent()) {
            Action<String> action = actionOptional.get();
            String opType = action.getOperationType();
            String[] payload = action.getPayload();

            if (opType.equalsIgnoreCase("ADD")) {
                return List.of(payload);
            }
        } else {
            CurrentState currentState = rcvConf.getCurrentState();
            Optional<String[]> aliasesOptional = currentState.getTnsAliases();
            if (aliasesOptional.isPresent()) {
                String[] tnsAliases = aliasesOptional.get();
                return List.of(tnsAliases);
            }
        }
        return List.of(updateAliasWithDbUniqueName(dbUniqueName, "DBRS"));
    }

    public static Optional<String> getVpcUserNameFromRcvConf(String dbUniqueName) {
        RcvConf rcvConf = getRcvConf(dbUniqueName);
        // Reads only the current state; pending actions are not considered for the VPC user.
        return rcvConf.getCurrentState().getVpcUser();
    }

    /**
     * Returns a mutable list with ADD-action destinations first, then every current-state group
     * flattened, so a destination present in both appears twice; a non-ADD action contributes
     * nothing.
     */
    public static List<LogArchiveDestination> getLogArchiveDestinationGroups(String dbUniqueName) {
        RcvConf rcvConf = getRcvConf(dbUniqueName);
        List<LogArchiveDestination> destinations = new ArrayList<>();
        Optional<LogArchiveDestinationGroupAction> actionOptional = rcvConf.getActions().getLogArchiveDestinationGroupsAction();
        if (actionOptional.isPresent()) {
            LogArchiveDestinationGroupAction action = actionOptional.get();
            if (action.getOperationType().equalsIgnoreCase("ADD")) {
                destinations.addAll(List.of(action.getPayload()));
            }
        }

        Optional<LogArchiveDestination[][]> destinationsOptional = rcvConf.getCurrentState().getLogArchiveDestinationGroups();
        destinationsOptional.ifPresent(logArchiveDestinations -> destinations.addAll(Arrays.stream(logArchiveDestinations)
                .flatMap(Arrays::stream)
                .collect(Collectors.toList())));

        return destinations;
    }


    public static String updateAliasWithDbUniqueName(String dbUniqueName, String alias) {
        String newAlias = dbUniqueName + "_" + alias;
        // Caps the result at 30 characters, e.g. a 35-character combination keeps only its first
        // 30, which can drop the alias suffix and make names that share their first 30 characters
        // collide.
        return newAlias.substring(0, Math.min(newAlias.length(), 30));
    }
}
