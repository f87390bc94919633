/*
 * Holds process-wide settings for the recovery tooling (DB system OCID, Recovery Service endpoint,
 * system type and OCI authentication) in one shared instance obtained from load(), which reads
 * them from a JSON file in the global metadata directory. Values absent from the file are worked
 * out lazily by the getters: the system type from an environment variable or an OCI check, and the
 * endpoint and OCID through OCIClientManager. Values found or set this way live only in memory
 * until save() rewrites the whole file from the non-null fields.
 */
package oracle.dbtools.extension.rcv.models;

import com.oracle.bmc.ConfigFileReader;
import com.oracle.bmc.Region;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;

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

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.rest.OCIClientManager;
import oracle.dbtools.extension.rcv.workflows.Result;

public class GlobalMetadata
{

    private static final String METADATA_FILE_NAME = "global_metadata.json";
    private static final String DB_SYSTEM_OCID = "dbSystemOcid";
    private static final String RECOVERY_SERVICE_ENDPOINT = "recoveryServiceEndpoint";
    private static final String SYSTEM_TYPE = "systemType";
    private static final String AUTHENTICATION_TYPE = "authType";
    private static final String PROFILE_NAME = "profileName";
    private static final String OCI_CONFIG = "ociConfig";
    /**
     * Created on the first load() call and reused after that, so the file is read once per class
     * loading.
     */
    private static GlobalMetadata metadataInstance;
    /**
     * Both paths are fixed when the class is initialised, so a later change in the directory
     * reported by RCVCommand is seen only by createMetadataDirectory.
     */
    private static String metadataDirectory = RCVCommand.getGlobalMetadataDirectory();
    private static String metadataFile =
        String.join(File.separator, metadataDirectory, METADATA_FILE_NAME);
    private String recoveryServiceEndpoint;
    private String systemType;
    private boolean isOCISystem;
    private String dbSystemOcid;
    private OCIAuthentication authentication;

    /**
     * Class Constructor.
     */
    private GlobalMetadata()
    {
        if (Files.exists(Paths.get(metadataFile)))
        {
            File f = new File(metadataFile);
            InputStream fileStream;
            try
            {
                fileStream = new FileInputStream(f);
            }
            catch (FileNotFoundException e)
            {
                // The file was seen to exist but could not be opened; this returns early with the
                // default authentication.
                authentication = new OCIAuthentication();
                return;
            }
            
            // Each key is optional; a key missing from the JSON leaves its field null so the
            // matching getter can derive it later.
            try (JsonReader jsonReader = Json.createReader(fileStream);)
            {
                JsonObject jsonObject = jsonReader.readObject();
                if (jsonObject.containsKey(DB_SYSTEM_OCID))
                {
                    dbSystemOcid = jsonObject.getString(DB_SYSTEM_OCID);
                }

                if (jsonObject.containsKey(SYSTEM_TYPE))
                {
                    systemType = jsonObject.getString(SYSTEM_TYPE);
                }

                if (jsonObject.containsKey(RECOVERY_SERVICE_ENDPOINT))
                {
                    recoveryServiceEndpoint = jsonObject.getString(RECOVERY_SERVICE_ENDPOINT);
                }

                if (jsonObject.containsKey(AUTHENTICATION_TYPE))
                {
                    String authType = jsonObject.getString(AUTHENTICATION_TYPE);
                    // The stored name is upper-cased before Method.valueOf, so "api_key" and
                    // "API_KEY" both resolve; an unknown name throws IllegalArgumentException,
                    // which the catch below turns into the metadata processing exception.
                    authentication = new OCIAuthentication(OCIAuthentication.Method.valueOf(authType.toUpperCase()));
                    // The config file and profile are read only when an authentication type is
                    // present; without one they are ignored and the default authentication is
                    // used.
                    if (jsonObject.containsKey(OCI_CONFIG))
                    {
                        authentication.setConfigFile(jsonObject.getString(OCI_CONFIG));
                    }

                    if (jsonObject.containsKey(PROFILE_NAME))
                    {
                        authentication.setProfileName(jsonObject.getString(PROFILE_NAME));
                    }
                }
            }
            catch (Exception e)
            {
                // Any parse problem, such as malformed JSON or a non-string value read with
                // getString, stops loading with the exception built by Result, naming the file.
                throw Result.metadataJsonProcessingException(
                    String.format("Failed to process: %s", metadataFile), e);
            }
        }
        // Reached when the file is absent or names no authentication type, so after construction
        // getAuthentication returns an object unless setAuthentication(null) is called.
        if (authentication == null)
        {
            authentication = new OCIAuthentication();
        }
    }

    /**
     * Loads a metadata instance.
     */
    public static synchronized GlobalMetadata load()
    {
        // Synchronized on the class, so concurrent first calls cannot create two instances and
        // every caller gets the same object.
        if (metadataInstance == null)
        {
            metadataInstance = new GlobalMetadata();
        }
        return metadataInstance;
    }
    
    /**
     * Saves metadata into json file.
     * 
     * @throws IOException
     */
    public void save() throws IOException
    {
        if (!Files.exists(Paths.get(metadataDirectory)))
        {
            createMetadataDirectory();
        }

        // Null fields are left out of the JSON, and since the file is rewritten in full, a field
        // set to null since loading drops out of it.
        JsonObjectBuilder builder = Json.createObjectBuilder();
        if (dbSystemOcid != null)
        {
            builder.add(DB_SYSTEM_OCID, dbSystemOcid);
        }

        if (recoveryServiceEndpoint != null)
        {
            builder.add(RECOVERY_SERVICE_ENDPOINT, recoveryServiceEndpoint);
        }

        if (systemType != null)
        {
            builder.add(SYSTEM_TYPE, systemType);
        }

        if (authentication != null)
        {
            OCIAuthentication.Method method = authentication.getMethod();
            String ociConfig = authentication.getConfigFile();
            String profileName = authentication.getProfileName();
            builder.add(AUTHENTICATION_TYPE, method.toString());

            // For API key authentication the config path and profile are always written, falling
            // back to "~/.oci/config" and "DEFAULT" when unset; other methods store only the type.
            if (method.equals(OCIAuthentication.Method.API_KEY))
            {
                if (ociConfig != null)
                {
                    builder.add(OCI_CONFIG, ociConfig);
                }
                else
                {
                    builder.add(OCI_CONFIG, "~/.oci/config");
                }
                if (profileName != null)
                {
                    builder.add(PROFILE_NAME, profileName);
                }
                else
                {
                    builder.add(PROFILE_NAME, "DEFAULT");
                }
            }
        }

        File f = new File(metadataFile);
        // FileOutputStream truncates any existing file, and open or write failures surface as the
        // Result save exception rather than the declared IOException.
        try (JsonWriter writer = Json.createWriter(new FileOutputStream(f)))
        {
            writer.writeObject(builder.build());
        }
        catch (Exception e)
        {
            throw Result.metadataFileSaveException(
                String.format("Failed to save: %s", metadataFile), e);
        }
    }

    /**
     * Gets the Recovery Service endpoint for the current region.
     * 
     * Set the Recovery Service endpoint if it's not present in the metadata.
     * 
     */
    public String getRecoveryServiceEndpoint()
    {
        // Computed once and cached; a value loaded from the file or set through
        // setRecoveryServiceEndpoint skips the lookup entirely.
        if (recoveryServiceEndpoint == null)
        {
            if (getSystemType().equals("OCI"))
            {
                // get the endpoint if the system is OCI.
                recoveryServiceEndpoint = OCIClientManager.getRecoveryServiceEndpoint();
            }
            else
            {
                // Outside OCI, the method reads the OCI config file named by the current
                // authentication and uses its region id to ask OCIClientManager for the endpoint.
                try
                {
                    ConfigFileReader.ConfigFile configFile = ConfigFileReader.parse(getAuthentication().getConfigFile());
                    Region region = ConfigFileAuthenticationDetailsProvider.getRegionFromConfigFile(configFile);
                    // A config without a region stops with a RuntimeException naming the file,
                    // leaving the endpoint uncached so a later call tries again.
                    if (region == null)
                    {
                        String error =
                            String.format("Failed to get Recovery Service endpoint: OCI config file %s does not contain region.",
                                getAuthentication().getConfigFile());
                        throw new RuntimeException(error);
                    }

                    recoveryServiceEndpoint =
                        OCIClientManager.getRecoveryServiceEndpoint(region.getRegionId());
                }
                catch (IOException e)
                {
                    throw new RuntimeException(e.getMessage());
                }
            }
        }

        return recoveryServiceEndpoint;
    }

    /**
     * Gets the system type (OCI or ON_PREMISES).
     * 
     */
    public String getSystemType()
    {
        if (systemType == null)
        {
            // If the ADE_VIEW_ROOT environment variable is set, the type is ON_PREMISES without
            // asking amIInOCI; otherwise amIInOCI decides between "OCI" and "ON_PREMISES". Either
            // answer is cached in the field.
            if (System.getenv("ADE_VIEW_ROOT") != null)
            {
                systemType = "ON_PREMISES";
            }
            else
            {
                boolean isOCI = OCIClientManager.amIInOCI();
                if(isOCI) {
                    systemType = "OCI";
                } else {
                    systemType = "ON_PREMISES";
                }
            }
        }

        return systemType;
    }

    /**
     * Gets the DB system OCID.
     * 
     * Set the db system OCID if it's not present in the metadata.
     * 
     */
    public String getDbSystemOcid()
    {
        // Only OCI systems look the OCID up; on premises it stays whatever the file or
        // setDbSystemOcid supplied, possibly null.
        if (dbSystemOcid == null && getSystemType().equals("OCI"))
        {
            try
            {
                dbSystemOcid = OCIClientManager.getDbSystemOcid();
            }
            catch (IOException | InterruptedException e)
            {
                // Restoring the interrupt flag lets callers further up still see the interruption,
                // since the exception itself is swallowed here.
                if (e instanceof InterruptedException)
                {
                    Thread.currentThread().interrupt();
                }
                // A failed lookup returns null without caching it, so the next call retries.
                return null;
            }
        }

        return dbSystemOcid;
    }

    /**
     * Returns the OCI authentication details.
     * 
     * @return OCI Authentication details
     */
    public OCIAuthentication getAuthentication()
    {
        return authentication;
    }

    /**
     * Get the metadata file.
     * 
     * @return metadataFile absolute path of the metadata file
     */
    public static String getMetadataFile()
    {
        return metadataFile;
    }

    /**
     * Sets the Recovery Service endpoint.
     * 
     * @param endpoint string value of the recovery service endpoint
     */
    public void setRecoveryServiceEndpoint(String endpoint)
    {
        this.recoveryServiceEndpoint = endpoint;
    }

    /**
     * Sets the DB System OCID.
     * 
     * @param ocid string value of the db system ocid
     */
    public void setDbSystemOcid(String ocid)
    {
        this.dbSystemOcid = ocid;
    }

    /**
     * Sets the system type.
     * 
     * @param systemType string value of the system type; either "OCI" or "ON_PREMISES"
     */
    public void setSystemType(String systemType)
    {
        this.systemType = systemType;
    }

    /**
     * Sets the OCI authentication details.
     * 
     * @param auth OCI Authentication details
     */
    public void setAuthentication(OCIAuthentication auth)
    {
        this.authentication = auth;
    }

    /**
     * Creates the global metadata directory.
     */
    public static void createMetadataDirectory()
    {
        // Reads the directory from RCVCommand afresh instead of using the cached static path;
        // createDirectories also builds any missing parent directories.
        String metadataDirectory = RCVCommand.getGlobalMetadataDirectory();
        if (!Files.exists(Paths.get(metadataDirectory)))
        {
            try
            {
                Files.createDirectories(Paths.get(metadataDirectory));
            }
            catch (Exception e)
            {
                throw Result.metadataGlobalDirectoryException(
                    String.format("Failed to create: %s", metadataDirectory), e);
            }
        }
    }
}
