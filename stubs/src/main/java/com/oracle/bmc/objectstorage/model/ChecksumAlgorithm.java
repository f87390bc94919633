// Stand-in for the cloud SDK (the maker's library, not served): the checksum an upload is checked
// with, beside its MD5.
package com.oracle.bmc.objectstorage.model;

public enum ChecksumAlgorithm {
    Crc32C("CRC32C"), Sha256("SHA256"), Sha384("SHA384");

    private final String value;

    ChecksumAlgorithm(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The algorithm by its value ("CRC32C", "SHA256", "SHA384"). */
    public static ChecksumAlgorithm create(String value) {
        for (ChecksumAlgorithm a : values()) {
            if (a.value.equalsIgnoreCase(value)) {
                return a;
            }
        }
        throw new IllegalArgumentException("Unknown checksum algorithm: " + value);
    }
}
