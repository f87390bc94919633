package oracle.dbtools.core.oci;

import com.oracle.bmc.identity.model.Tenancy;

/**
 * A tenancy: its OCID (it is its own root compartment), its name and the key of its home region.
 */
public final class OCITenancy extends OCIObject {
    private final String homeRegionKey;

    private OCITenancy(Builder builder) {
        super(builder.tenancy.getId(), null, builder.tenancy.getName());
        this.homeRegionKey = builder.tenancy.getHomeRegionKey();
    }

    public String getHomeRegionKey() {
        return homeRegionKey;
    }

    public static Builder builder(Tenancy tenancy) {
        return new Builder(tenancy);
    }

    public static final class Builder {
        private final Tenancy tenancy;

        private Builder(Tenancy tenancy) {
            this.tenancy = tenancy;
        }

        public OCITenancy build() {
            return new OCITenancy(this);
        }
    }
}
