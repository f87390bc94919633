package oracle.dbtools.core.oci;

/**
 * A resource of the cloud as the program shows it: its OCID, the OCID of the compartment it is in
 * and its display name.
 */
public abstract class OCIObject {
    private final String resourceId;
    private final String compartmentID;
    private final String displayName;

    protected OCIObject(String resourceId, String compartmentID, String displayName) {
        this.resourceId = resourceId;
        this.compartmentID = compartmentID;
        this.displayName = displayName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getCompartmentID() {
        return compartmentID;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName + " (" + resourceId + ")";
    }
}
