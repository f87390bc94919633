// Stand-in for the cloud SDK (the maker's library, not served): the DatabaseToolsKeyStorePassword model, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "valueType", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = DatabaseToolsKeyStorePasswordSecretId.class, name = "SECRETID")})
public abstract class DatabaseToolsKeyStorePassword {
    private String valueType;

    public DatabaseToolsKeyStorePassword() {
    }

    public String getValueType() {
        return valueType;
    }
}
