/**
 * Declares an open module, so all its packages allow deep reflection at runtime. It depends on the
 * OCI Java SDK service clients, Apache SSHD, JDBC and the Oracle driver. It exports the OCI,
 * connections, object storage and search packages.
 */
open module oracle.dbtools.common.oci {
    requires oci.java.sdk.bastion;
    requires oci.java.sdk.common;
    requires oci.java.sdk.common.httpclient;
    requires oci.java.sdk.database;
    requires oci.java.sdk.databasetools;
    requires oci.java.sdk.identity;
    requires oci.java.sdk.secrets;
    requires oci.java.sdk.objectstorage.generated;
    requires oci.java.sdk.resourcesearch;
    requires oracle.dbtools.common.core;
    requires org.apache.sshd.osgi;
    requires java.sql;
    requires com.oracle.database.jdbc;
    requires com.oracle.security.oraclepki;

    exports oracle.dbtools.core.oci;
    exports oracle.dbtools.core.oci.connections;
    exports oracle.dbtools.core.oci.objectstorage;
    exports oracle.dbtools.core.oci.search;

    uses oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;

    // Registers OCIHelperFactory with ServiceLoader as a ConnectionHelperFactory, while the uses
    // clause lets this module also load other providers.
    provides oracle.dbtools.core.connections.helpers.ConnectionHelperFactory
    with oracle.dbtools.core.oci.connections.OCIHelperFactory;
}
