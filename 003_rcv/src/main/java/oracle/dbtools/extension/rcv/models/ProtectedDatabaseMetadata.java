package oracle.dbtools.extension.rcv.models;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.workflows.Result;

/*
 * ProtectedDatabaseMetadata class hold the information related to the database registered with recovery service, 
 * this info gets saved on the disk
 * 
 */
public class ProtectedDatabaseMetadata implements Cloneable{
    /**
     * Protected database directory path
     */
    private String metadataDirectory;

    /**
     * Network configuration files directory path
     */
    private String networkDirectory;

    /**
     * scripts directory path
     */
    private String scriptsDirectory;

    /**
     * logs directory path
     */
    private String logsDirectory;

    /**
     * metadata file path
     */
    private String metadataFile;

    /**
     * libra install location
     */
    private String libraLocation;

    /**
     * wallet directory
     */
    private String walletLocation;

    /**
     * Tnsnames file
     */
    private String tnsnamesFile;

    /**
     * Sqlnet file
     */
    private String sqlnetFile;

    /**
     * Vpc user name
     */
    private String vpcUserName;

    /**
     * Credentials Alias
     */
    private String credentialAlias;

    /**
     * Database unique name
     */
    private String dbUniqueName;

    /**
     * Database OCID
     */
    private String ocid;

    /**
     * compartment id for the database
     */
    private String compartmentId;

    /**
     * private constructor
     * @param builder object
     */
    private ProtectedDatabaseMetadata(Builder builder) {
        // Only the persisted fields are copied; the directory and file paths stay null and are
        // derived lazily from dbUniqueName by their getters.
        dbUniqueName = builder.dbUniqueName;
        ocid = builder.ocid;
        vpcUserName = builder.vpcUserName;
        credentialAlias = builder.credentialAlias;
        compartmentId = builder.compartmentId;

        // Optional
        if (builder.libraLocation != null) {
            libraLocation = builder.libraLocation;
        }
    }

    /*
     * Loads the protected database metadata from the specified file
     */
    public static ProtectedDatabaseMetadata load(String file, String dbUniqueName) throws IOException {
        // Use JsonReader to read
        File f = new File(file);
        JsonObject jsonObject;
        
        try (InputStream fileStream = new FileInputStream(f)) {
            try (JsonReader jsonReader = Json.createReader(fileStream)) {
                    // readObject fails if the file's top level is not a JSON object; that failure
                    // is rethrown below as a load error.
                    jsonObject = jsonReader.readObject();
            }
        } catch (Exception e) {
            String error = String.format("Failed to load protected database metadata from \"%s\" file.", file);
            throw Result.pdbMetadataLoadException(error, e);
        }

        // The dbUniqueName argument only applies when the file has no dbUniqueName key; a stored
        // value replaces the builder entirely, so this must come before the other keys are
        // applied.
        ProtectedDatabaseMetadata.Builder builder = new ProtectedDatabaseMetadata.Builder(dbUniqueName);

        if (jsonObject.containsKey("dbUniqueName")) {
            builder = new ProtectedDatabaseMetadata.Builder(jsonObject.getString("dbUniqueName"));
        }
        if (jsonObject.containsKey("ocid")) {
            builder.ocid(jsonObject.getString("ocid"));
        }
        if (jsonObject.containsKey("compartmentId")) {
            builder.compartmentId(jsonObject.getString("compartmentId"));
        }
        if (jsonObject.containsKey("vpcUserName")) {
            builder.vpcUserName(jsonObject.getString("vpcUserName"));
        }
        if (jsonObject.containsKey("libraLocation")) {
            builder.libraLocation(jsonObject.getString("libraLocation"));
        }
        if (jsonObject.containsKey("credentialAlias")) {
            builder.credentialAlias(jsonObject.getString("credentialAlias"));
        }

        return builder.build();
    } 

    /*
     * Returns the database's name
     */
    public String getDbUniqueName() {
        return this.dbUniqueName;
    }

    /*
     * Get's the database's ocid
     */
    public String getOcid() {
        return this.ocid;
    }

    /*
     * Get's the database's compartment id
     */
    public String getCompartmentId() {
        return this.compartmentId;
    }

    /*
     * Get's the vpc user name
     */
    public String getVpcUserName() {
        return this.vpcUserName;
    }

    /*
     * Get's the database's credentials alias 
     */
    public String getCredentialAlias() {
        return this.credentialAlias;
    }

    /*
     * Returns the databases network directory 
     * calls RCVCommand.getNetworkDirectory 
     * @see oracle.dbtools.extension.rcv.commands.RCVCommand#getNetworkDirectory(String)
     */
    public String getNetworkDirectory() {
        // Each path is computed once and cached; since dbUniqueName never changes after
        // construction, the cache cannot go stale.
        if(this.networkDirectory == null) {
            this.networkDirectory = RCVCommand.getNetworkDirectory(this.dbUniqueName);
        }
        return this.networkDirectory;
    }

    /*
     * Returns the databases logs directory 
     * calls RCVCommand.getLogDirectory 
     * @see oracle.dbtools.extension.rcv.commands.RCVCommand#getLogDirectory(String)
     */
    public String getLogsDirectory() {
        if(this.logsDirectory == null) {
            this.logsDirectory = RCVCommand.getLogDirectory(this.dbUniqueName);
        }
        return this.logsDirectory;
    }

    /*
     * Returns the metadata file for the database
     * calls RCVCommand.getMetadataPath
     * @see oracle.dbtools.extension.rcv.commands.RCVCommand#getMetadataPath(String)
     */
    public String getMetadataFile() {
        if(this.metadataFile == null) {
            this.metadataFile = RCVCommand.getMetadataPath(this.dbUniqueName);
        }
        return this.metadataFile;
    }

    /*
     * Returns the databases wallet location 
     * calls RCVCommand.getWalletDirectory
     * @see oracle.dbtools.extension.rcv.commands.RCVCommand#getWalletDirectory(String)
     */
    public String getWalletLocation() {
        if(this.walletLocation == null) {
            this.walletLocation = RCVCommand.getWalletDirectory(this.dbUniqueName);
       }
       return this.walletLocation;
    }

    /*
     * Returns the location of libra.so
     */
    public String getLibraLocation() {
        // Defaults to $ORACLE_HOME/lib/libra.so when that file exists
        if(this.libraLocation == null) {
            String oracleHome = RCVCommand.getOracleHome();
            if(oracleHome != null) {
                // Example: with ORACLE_HOME=/u01/app/oracle on Unix this gives
                // /u01/app/oracle/lib/libra.so.
                String defaultLocation = RCVCommand.getOracleHome() + File.separatorChar + "lib" + File.separatorChar + "libra.so";
                if (Files.exists(Paths.get(defaultLocation))) {
                    this.libraLocation = defaultLocation;
                }
            }
        }
        return this.libraLocation;
    }

    /*
     * Returns the scripts directory for the database
     * calls RCVCommand.getScriptsDirectory
     * @see oracle.dbtools.extension.rcv.commands.RCVCommand#getScriptsDirectory(String)
     */
    public String getScriptsDirectory() {
        if(this.scriptsDirectory == null) {
            this.scriptsDirectory = RCVCommand.getScriptsDirectory(this.dbUniqueName);
        }
        return this.scriptsDirectory;
    }

     /*
     * Returns the metadata directory for the database
     * calls RCVCommand.getProtectedDatabaseMetadataDirectory
     * @see oracle.dbtools.extension.rcv.commands.RCVCommand#getProtectedDatabaseMetadataDirectory(String)
     */
    public String getMetadataDirectory() {
        if(this.metadataDirectory == null) {
            this.metadataDirectory = RCVCommand.getProtectedDatabaseMetadataDirectory(this.dbUniqueName);
        }
        return this.metadataDirectory;
    }

    /*
     * Returns the tns names file for the database
     */
    public String getTnsnamesFile() {
        if(this.tnsnamesFile == null) {
            // Example: a network directory /x/net gives /x/net/tnsnames.ora.
            this.tnsnamesFile = String.join(File.separator, this.getNetworkDirectory(), "tnsnames.ora");
        }
        return this.tnsnamesFile;
    }

    /*
     * Returns the sqlnet.ora file for the database
     */
    public String getSqlnetFile() {
        if(this.sqlnetFile == null) {
            this.sqlnetFile = String.join(File.separator, this.getNetworkDirectory(), "sqlnet.ora");
        }
        return this.sqlnetFile;
    }

    /*
     * Set the vpc user name 
     */
    public void setVpcUserName(String name) {
        this.vpcUserName = name;
    }

    /*
     * Set the database's ocid
     */
    public void setOcid(String ocid) {
        this.ocid = ocid;
    }

    /*
     * Set the database's compartment id
     */
    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }
    
    /*
     * Set the alias used for the credential 
     */
    public void setCredentialAlias(String alias) {
        this.credentialAlias = alias;
    }

    /*
     * Set libra location
     */
    public void setLibraLocation(String location) {
        this.libraLocation = location;
    }

    /*
     * Creates the required directories for a database 
     */
    public void createMetadataDirectory() throws IOException{
        // Parent directories are created as needed, so listing the metadata directory first is not
        // required for the others to succeed.
        String[] directories = new String[] {
            this.getMetadataDirectory(),
            this.getNetworkDirectory(),
            this.getWalletLocation(),
            this.getScriptsDirectory(),
            this.getLogsDirectory()
        };

        for(String d : directories) {
            if(Files.exists(Paths.get(d)) != true) {
                Files.createDirectories(Paths.get(d));
            }
        }
    }

    /*
     * Save's the metadata to file
     */
    public void save() {
        // dbUniqueName is always written; null optional fields are left out, matching load, which
        // only reads keys that are present.
        JsonObjectBuilder builder = Json.createObjectBuilder().add("dbUniqueName", this.dbUniqueName);

        if (this.ocid != null) {
            builder.add("ocid", this.ocid);
        }

        if (this.compartmentId != null) {
            builder.add("compartmentId", this.compartmentId);
        }

        if (this.credentialAlias != null) {
            builder.add("credentialAlias", this.credentialAlias);
        }

        if (this.vpcUserName != null) {
            builder.add("vpcUserName", this.vpcUserName);
        }

        if (this.libraLocation != null) {
            builder.add("libraLocation", this.libraLocation);
        }

        // Save the metadata
        File f = new File(this.getMetadataFile());
        
        // The file is overwritten, not appended to; the parent directory must already exist, for
        // example from createMetadataDirectory.
        try (JsonWriter writer = Json.createWriter(new FileOutputStream(f))) {
            writer.writeObject(builder.build());
        } catch(Exception e) {
            // metadataFile was already filled in by getMetadataFile above, so the message names
            // the real path.
            String error = String.format("Failed to save protected database metadata to \"%s\" file.", this.metadataFile);
            throw Result.pdbMetadataSaveException(error, e);
        }
    }

    /*
     * ProtectedDatabaseMetadata class builder
     */
    public static class Builder {
        /**
         * Database unique name
         */
        private String dbUniqueName;

        /**
         * Database OCID
         */
        private String ocid;
        
        /**
         * Vpc user name
         */
        private String vpcUserName;

         /**
         * Credentials Alias
         */
        private String credentialAlias;

        /**
         * libra location
         */
        private String libraLocation;

        /**
         * Compartment id
         */
        private String compartmentId;

        /**
         * Initialize the builder with the required parameter for this class 
         * @param dbUniqueName 
         */
        public Builder(String dbUniqueName) {
            this.dbUniqueName = dbUniqueName;
        }

        /*
         * Set's the dbUniqueName
         */
        public Builder dbUniqueName(String dbUniqueName) {
            this.dbUniqueName = dbUniqueName;
            return this;
        }

        /*
         * Set's the ocid
         */
        public Builder ocid(String ocid) {
            this.ocid = ocid;
            return this;
        }
        
        /*
         * Set's the compartment id
         */
        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }
        
        /*
         * Set's the vpc user name 
         */
        public Builder vpcUserName(String name) {
            this.vpcUserName = name;
            return this;
        }
        
        /*
         * Set's the credential alias 
         */
        public Builder credentialAlias(String alias) {
            this.credentialAlias = alias;
            return this;
        }

        /*
         * Set's the libra location
         */
        public Builder libraLocation(String location) {
            this.libraLocation = location;
            return this;
        }

        // build method
        public ProtectedDatabaseMetadata build() {
            ProtectedDatabaseMetadata metadata = new ProtectedDatabaseMetadata(this);
            return metadata;
        }
    }

    
    @Override
    public ProtectedDatabaseMetadata clone() {
        try {
            // Shallow copy: the cached paths and other String fields are shared, which is harmless
            // since strings are immutable.
            return (ProtectedDatabaseMetadata)super.clone();
        } catch(CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
