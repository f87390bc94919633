// Stand-in for the key-value store client library (the maker's library, not served): the version of a stored row,
// written as bytes for clients to hand back.
package oracle.kv;

import java.nio.ByteBuffer;

public final class Version {
    private final long store;
    private final long sequence;

    public Version(long store, long sequence) {
        this.store = store;
        this.sequence = sequence;
    }

    public byte[] toByteArray() {
        return ByteBuffer.allocate(16).putLong(store).putLong(sequence).array();
    }

    public static Version fromByteArray(byte[] bytes) {
        if (bytes == null || bytes.length != 16) {
            throw new IllegalArgumentException("Not a version");
        }
        final ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new Version(buffer.getLong(), buffer.getLong());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Version && ((Version) other).store == store && ((Version) other).sequence == sequence;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(store) * 31 + Long.hashCode(sequence);
    }

    @Override
    public String toString() {
        return "Version " + store + ":" + sequence;
    }
}
