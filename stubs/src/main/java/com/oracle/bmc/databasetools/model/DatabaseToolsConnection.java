// Stand-in for the cloud SDK (the maker's library, not served): the DatabaseToolsConnection model, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = DatabaseToolsConnectionOracleDatabase.class, name = "ORACLE_DATABASE")})
public abstract class DatabaseToolsConnection {
    private String id;
    private String displayName;
    private String compartmentId;
    private String type;

    public DatabaseToolsConnection() {
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getType() {
        return type;
    }
}
