// Stand-in for the cloud SDK (the maker's library, not served): the Tenancy model, the members the OCI clients call.
package com.oracle.bmc.identity.model;

public class Tenancy {
    private String id;
    private String name;
    private String description;
    private String homeRegionKey;

    public Tenancy() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getHomeRegionKey() {
        return homeRegionKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Tenancy built = new Tenancy();

        public Builder id(String id) {
            built.id = id;
            return this;
        }

        public Builder name(String name) {
            built.name = name;
            return this;
        }

        public Builder description(String description) {
            built.description = description;
            return this;
        }

        public Builder homeRegionKey(String homeRegionKey) {
            built.homeRegionKey = homeRegionKey;
            return this;
        }

        /**
         * The builder fills a single Tenancy and build returns that same object every time, so
         * setters called after build still change it; the SDK's build makes a new Tenancy on each
         * call.
         */
        public Tenancy build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "Tenancy(" + "id=" + id + ", " + "name=" + name + ", " + "description=" + description + ", " + "homeRegionKey=" + homeRegionKey + ")";
    }
}
