package oracle.dbtools.raptor.utils;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Makes globally unique identifiers (random UUIDs) and writes them as 32 hexadecimal digits.
 */
public final class GuidGen {
    private GuidGen() {
    }

    /** A new random identifier, 16 bytes. */
    public static byte[] uuidCreate() {
        UUID u = UUID.randomUUID();
        return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
    }

    public static String toString(byte[] guid) {
        StringBuilder sb = new StringBuilder();
        for (byte b : guid) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
