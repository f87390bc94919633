// Stand-in for the cloud SDK (the maker's library, not served): the SecretBundleContentDetails model, the members the OCI connector
// calls.
package com.oracle.bmc.secrets.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "contentType", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = Base64SecretBundleContentDetails.class, name = "BASE64")})
public abstract class SecretBundleContentDetails {
    private String contentType;

    public SecretBundleContentDetails() {
    }

    public String getContentType() {
        return contentType;
    }
}
