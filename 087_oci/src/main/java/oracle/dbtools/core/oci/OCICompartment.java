/*
 * Holds one compartment, fixed once built. The builder's three values go to OCIObject as the
 * resource OCID, the parent compartment's OCID and the display name. Values never set stay null.
 */
package oracle.dbtools.core.oci;

/**
 * A compartment: its OCID, its parent's OCID and its name.
 */
public final class OCICompartment extends OCIObject {

    private OCICompartment(Builder builder) {
        // Hands the values on in the order OCIObject's constructor takes them: id, parent, name.
        super(builder.id, builder.compartmentID, builder.displayName);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String id;
        private String compartmentID;
        private String displayName;

        private Builder() {
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder compartmentID(String compartmentID) {
            this.compartmentID = compartmentID;
            return this;
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public OCICompartment build() {
            return new OCICompartment(this);
        }
    }
}
