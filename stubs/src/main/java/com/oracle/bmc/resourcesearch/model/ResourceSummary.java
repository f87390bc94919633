// Stand-in for the cloud SDK (the maker's library, not served): one resource a search found.
package com.oracle.bmc.resourcesearch.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceSummary {
    public String resourceType;
    public String identifier;
    public String compartmentId;
    public String displayName;
    public String lifecycleState;

    public String getResourceType() {
        return resourceType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLifecycleState() {
        return lifecycleState;
    }
}
