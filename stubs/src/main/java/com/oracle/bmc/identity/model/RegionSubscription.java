// Stand-in for the cloud SDK (the maker's library, not served): the RegionSubscription model, the members the OCI clients call.
package com.oracle.bmc.identity.model;

public class RegionSubscription {
    private String regionKey;
    private String regionName;
    /**
     * The status is a plain String here, where the SDK uses the enum RegionSubscription.Status;
     * regionKey has no getter in this stub, unlike the SDK.
     */
    private String status;
    private Boolean isHomeRegion;

    public RegionSubscription() {
    }

    public String getRegionName() {
        return regionName;
    }

    public String getStatus() {
        return status;
    }

    public Boolean getIsHomeRegion() {
        return isHomeRegion;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final RegionSubscription built = new RegionSubscription();

        public Builder regionKey(String regionKey) {
            built.regionKey = regionKey;
            return this;
        }

        public Builder regionName(String regionName) {
            built.regionName = regionName;
            return this;
        }

        public Builder status(String status) {
            built.status = status;
            return this;
        }

        public Builder isHomeRegion(Boolean isHomeRegion) {
            built.isHomeRegion = isHomeRegion;
            return this;
        }

        public RegionSubscription build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "RegionSubscription(" + "regionKey=" + regionKey + ", " + "regionName=" + regionName + ", " + "status=" + status + ", " + "isHomeRegion=" + isHomeRegion + ")";
    }
}
