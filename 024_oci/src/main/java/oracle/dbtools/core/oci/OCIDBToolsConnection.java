/*
 * Holds a Database Tools connection together with the OCID it was fetched by. It is built once
 * through Builder, and its two fields are final afterwards. getDatabaseType sorts the held
 * connection into one of the two DatabaseType kinds by its subtype.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.databasetools.model.DatabaseToolsConnection;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnectionOracleDatabase;

/**
 * A Database Tools connection fetched from the cloud, with the OCID it was fetched by.
 */
public final class OCIDBToolsConnection {

    /** The kind of database the connection leads to. */
    public enum DatabaseType {
        ORACLE, OTHER
    }

    private final String ocid;
    private final DatabaseToolsConnection dbtoolsConnection;

    public static final class Builder {
        private String ocid;
        private DatabaseToolsConnection dbtoolsConnection;

        public Builder ocid(String ocid) {
            this.ocid = ocid;
            return this;
        }

        public Builder dbtoolsConnection(DatabaseToolsConnection dbtoolsConnection) {
            this.dbtoolsConnection = dbtoolsConnection;
            return this;
        }

        /**
         * build does no checks, so an unset ocid or connection stays null in the result. The same
         * builder may build again, and each build copies its current values.
         */
        public OCIDBToolsConnection build() {
            return new OCIDBToolsConnection(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private OCIDBToolsConnection(Builder builder) {
        this.ocid = builder.ocid;
        this.dbtoolsConnection = builder.dbtoolsConnection;
    }

    public String getOCID() {
        return ocid;
    }

    public DatabaseToolsConnection getDbtoolsConnection() {
        return dbtoolsConnection;
    }

    /**
     * This is ORACLE only for the Oracle Database subtype, so a null connection or any other
     * subtype gives OTHER.
     */
    public DatabaseType getDatabaseType() {
        return dbtoolsConnection instanceof DatabaseToolsConnectionOracleDatabase ? DatabaseType.ORACLE : DatabaseType.OTHER;
    }
}
