/*
 * Keeps process-wide settings for the recovery tool in a JSON file under the global metadata
 * directory: the system type, the DB system OCID and how to authenticate to OCI. load returns one
 * lazily created instance, whose constructor reads the file if it exists. The getters fill a
 * missing system type or OCID by probing the environment, and the setters change only memory. save
 * writes the current state back, so setter changes and lazy lookups stay unsaved until save is
 * called.
 */
package oracle.dbtools.extension.rcv.models;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.oci.DatabaseClientManager;
import oracle.dbtools.extension.rcv.oci.OCIUtils;
import oracle.dbtools.extension.rcv.workflows.Result;

public class GlobalMetadata {

    private static final String METADATA_FILE_NAME = "global_metadata.json";
    private static final String DB_SYSTEM_OCID = "dbSystemOcid";
    private static final String SYSTEM_TYPE = "systemType";
    private static final String AUTHENTICATION_TYPE = "authType";
    private static final String PROFILE_NAME = "profileName";
    private static final String OCI_CONFIG = "ociConfig";

    /**
     * Singleton created on the first load; every later load returns the same object, so an edit
     * made by one caller is seen by all callers.
     */
    private static GlobalMetadata metadataInstance;
    private static String metadataDirectory;
    private static String metadataFile;

    private String systemType;
    private boolean isOCISystem;
    private String dbSystemOcid;
    private OCIAuthentication authentication;

    static {
        // Resolved once when the class initialises, so the file path is fixed for the life of the
        // process.
        metadataDirectory = RCVCommandBase.getGlobalMetadataDirectory();
        metadataFile = String.join(File.separator, metadataDirectory, METADATA_FILE_NAME);
    }

    private GlobalMetadata() {
        if (Files.exists(Paths.get(metadataFile))) {
            File f = new File(metadataFile);
            InputStream fileStream = null;
            try {
                fileStream = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                this.authentication = new OCIAuthentication();
                return;
            }

            try (JsonReader jsonReader = Json.createReader(fileStream)) {
                JsonObject jsonObject = jsonReader.readObject();
                if (jsonObject.containsKey(DB_SYSTEM_OCID)) {
                    this.dbSystemOcid = jsonObject.getString(DB_SYSTEM_OCID);
                }
                if (jsonObject.containsKey(SYSTEM_TYPE)) {
                    this.systemType = jsonObject.getString(SYSTEM_TYPE);
                }
                if (jsonObject.containsKey(AUTHENTICATION_TYPE)) {
                    String authType = jsonObject.getString(AUTHENTICATION_TYPE);
                    // The stored method name is upper-cased before lookup, so "api_key" works; an
                    // unknown name throws, and the catch below wraps it. The method is set before
                    // the config file and the profile because those setters check their values
                    // against it.
                    this.authentication = new OCIAuthentication(OCIAuthentication.Method.valueOf(authType.toUpperCase()));
                    if (jsonObject.containsKey(OCI_CONFIG)) {
                        this.authentication.setConfigFile(jsonObject.getString(OCI_CONFIG));
                    }
                    if (jsonObject.containsKey(PROFILE_NAME)) {
                        this.authentication.setProfileName(jsonObject.getString(PROFILE_NAME));
                    }
                }
            } catch (Exception e) {
                // Any read or parse failure, including a document that is not an object or a value
                // that is not a string, is rethrown as the tool's metadata processing error rather
                // than falling back to defaults.
                throw Result.metadataJsonProcessingException(metadataFile, e);
            }
        }

        // Reached when the file is absent or holds no authType; the default is API key
        // authentication with the default profile.
        if (this.authentication == null) {
            this.authentication = new OCIAuthentication();
        }
    }

    public static synchronized GlobalMetadata load() {
        if (metadataInstance == null) {
            metadataInstance = new GlobalMetadata();
        }
        return metadataInstance;
    }

    /**
     * Null fields are left out of the file. The config file and profile are written only for API
     * key authentication, with "~/.oci/config" and "DEFAULT" written when they are null. The whole
     * file is overwritten.
     */
    public void save() {
        if (!Files.exists(Paths.get(metadataDirectory))) {
            GlobalMetadata.createMetadataDirectory();
        }

        JsonObjectBuilder builder = Json.createObjectBuilder();
        if (this.dbSystemOcid != null) {
            builder.add(DB_SYSTEM_OCID, this.dbSystemOcid);
        }

        if (this.systemType != null) {
            builder.add(SYSTEM_TYPE, this.systemType);
        }

        if (this.authentication != null) {
            OCIAuthentication.Method method = this.authentication.getMethod();
            String ociConfig = this.authentication.getConfigFile();
            String profileName = this.authentication.getProfileName();

            builder.add(AUTHENTICATION_TYPE, this.authentication.getMethod().toString());
            if (method.equals(OCIAuthentication.Method.API_KEY)) {
                if (ociConfig != null) {
                    builder.add(OCI_CONFIG, ociConfig);
                } else {
                    builder.add(OCI_CONFIG, "~/.oci/config");
                }
                if (profileName != null) {
                    builder.add(PROFILE_NAME, profileName);
                } else {
                    builder.add(PROFILE_NAME, "DEFAULT");
                }
            }
        }

        File f = new File(metadataFile);
        try {
            try (JsonWriter writer = Json.createWriter(new FileOutputStream(f))) {
                JsonObject metadataJson = builder.build();
                writer.writeObject(metadataJson);
            }
        } catch (Exception e) {
            throw Result.metadataFileSaveException(metadataFile, e);
        }
    }

    public String getSystemType() {
        if (this.systemType == null) {
            // An ADE_VIEW_ROOT environment variable forces ON_PREMISES without probing; otherwise
            // OCIUtils.amIInOCI chooses between OCI and ON_PREMISES. The answer is cached in the
            // field, so the next save writes it out.
            if (System.getenv("ADE_VIEW_ROOT") != null) {
                this.systemType = "ON_PREMISES";
            } else {
                boolean isOCI = OCIUtils.amIInOCI();
                if (isOCI) {
                    this.systemType = "OCI";
                } else {
                    this.systemType = "ON_PREMISES";
                }
            }
        }
        return systemType;
    }

    public String getDbSystemOcid() {
        // The OCID is looked up only for OCI systems; an on-premises system returns whatever was
        // loaded or set, possibly null.
        if (this.dbSystemOcid == null && getSystemType().equals("OCI")) {
            try {
                this.dbSystemOcid = DatabaseClientManager.getDbSystemOcid();
            } catch (IOException | InterruptedException e) {
                // A failed lookup returns null without caching anything, so the next call tries
                // again; an interrupt is flagged on the thread again before returning.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }

        return this.dbSystemOcid;
    }

    public OCIAuthentication getAuthentication() {
        return this.authentication;
    }

    public static String getMetadataFile() {
        return metadataFile;
    }

    public void setDbSystemOcid(String ocid) {
        this.dbSystemOcid = ocid;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public void setAuthentication(OCIAuthentication auth) {
        this.authentication = auth;
    }

    public static void createMetadataDirectory() {
        // Reads the directory from RCVCommandBase again instead of using the static field; a
        // creation error is rethrown as the tool's directory error.
        String metadataDirectory = RCVCommandBase.getGlobalMetadataDirectory();
        if (!Files.exists(Paths.get(metadataDirectory))) {
            try {
                Files.createDirectories(Paths.get(metadataDirectory));
            } catch (Exception e) {
                throw Result.metadataGlobalDirectoryException(metadataDirectory, e);
            }
        }
    }
}
