// Stand-in for the cloud SDK (the maker's library, not served): the DatabaseToolsKeyStoreContent model, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "valueType", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = DatabaseToolsKeyStoreContentSecretId.class, name = "SECRETID")})
public abstract class DatabaseToolsKeyStoreContent {
    private String valueType;

    public DatabaseToolsKeyStoreContent() {
    }

    public String getValueType() {
        return valueType;
    }
}
