package oracle.dbtools.extension.rcv.controllers;

import java.io.IOException;

import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.OCIAuthentication;
import oracle.dbtools.extension.rcv.rest.OCIClientManager;

/**
 * A class for managing GlobalMetadata.
 *
 */
public class GlobalMetadataManager {

    /**
     * Loaded once when the class is initialised; every caller shares this instance.
     */
    private static GlobalMetadata globalMetadata = GlobalMetadata.load();

    public static GlobalMetadata getGlobalMetadata() {
        return globalMetadata;
    }

    public static String getRecoveryServiceEndpoint() {
        return globalMetadata.getRecoveryServiceEndpoint();
    }

    public static String getDbSystemOcid() {
        // Let's cache the DB System OCID once we initially look it up.
        String dbSystemOcid = globalMetadata.getDbSystemOcid();
        // The OCID is looked up only on OCI and only while none is stored. A lookup failure
        // returns null without storing anything, so the next call tries again.
        if (dbSystemOcid == null && getSystemType().equals("OCI")) {
            try {
                dbSystemOcid = OCIClientManager.getDbSystemOcid();
            } catch (IOException | InterruptedException e) {
                return null;
            }
            globalMetadata.setDbSystemOcid(dbSystemOcid);
        }
        return dbSystemOcid;
    }

    /**
     * Returns the stored system type. If none is stored yet, checks whether
     * we are running in OCI and stores the result in the global metadata.
     *
     * @return The system type
     */
    public static String getSystemType() {
        String systemType = globalMetadata.getSystemType();
        // The OCI probe runs only once; after that the stored value is returned even if the
        // environment changes.
        if (systemType == null) {
            boolean isOCI = OCIClientManager.amIInOCI();
            if (isOCI) {
                globalMetadata.setSystemType("OCI");
            } else {
                globalMetadata.setSystemType("ON_PREMISES");
            }
        }
        return globalMetadata.getSystemType();
    }

    public static OCIAuthentication getAuthentication() {
        return globalMetadata.getAuthentication();
    }
}
