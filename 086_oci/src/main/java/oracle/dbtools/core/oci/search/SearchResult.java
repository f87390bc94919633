/*
 * Read-only view of one ResourceSummary from a search. Each getter reads the summary on call. The
 * package-private constructor means only the search package makes these.
 */
package oracle.dbtools.core.oci.search;

import com.oracle.bmc.resourcesearch.model.ResourceSummary;

/** A resource the search found: its id, display name, compartment and type. */
public final class SearchResult {
    private final ResourceSummary summary;

    SearchResult(ResourceSummary summary) {
        this.summary = summary;
    }

    public String getResourceId() {
        return summary.getIdentifier();
    }

    public String getDisplayName() {
        return summary.getDisplayName();
    }

    public String getCompartmentID() {
        return summary.getCompartmentId();
    }

    public String getResourceType() {
        return summary.getResourceType();
    }

    public String getLifecycleState() {
        return summary.getLifecycleState();
    }
}
