// Stand-in for the cloud SDK (the maker's library, not served): the storage tier of an object.
package com.oracle.bmc.objectstorage.model;

public enum StorageTier {
    Standard, InfrequentAccess, Archive;

    /** The tier by its name, as the service writes it. */
    public static StorageTier create(String name) {
        for (StorageTier tier : values()) {
            if (tier.name().equalsIgnoreCase(name)) {
                return tier;
            }
        }
        throw new IllegalArgumentException("Unknown storage tier: " + name);
    }
}
