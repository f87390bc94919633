// Stand-in for the cloud SDK (the maker's library, not served): the KeyStoreType enum, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

public enum KeyStoreType {
    JavaKeyStore, JavaTrustStore, Pkcs12, Sso
}
