package oracle.dbtools.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SQL id of a statement's text, as the database's cursor views show it: the last 8 bytes of
 * the MD5 hash of the text (with a terminating NUL), read as two little-endian words, written in
 * 13 base-32 digits.
 */
public final class SqlId {
    private static final String DIGITS = "0123456789abcdfghjkmnpqrstuvwxyz"; //$NON-NLS-1$

    private SqlId() {
    }

    public static String stmt2sqlid(String stmt) {
        return stmt2sqlid(stmt, null);
    }

    /**
     * The SQL id of the statement as a database of this character set (its database name,
     * AL32UTF8, WE8ISO8859P1, ...) hashes it; UTF-8 for other or no character sets.
     */
    public static String stmt2sqlid(String stmt, String dbCharset) {
        java.nio.charset.Charset cs = dbCharset != null && dbCharset.toUpperCase().startsWith("WE8ISO8859P1") //$NON-NLS-1$
                ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest((stmt + '\0').getBytes(cs)); //$NON-NLS-1$
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer words = ByteBuffer.wrap(hash).order(ByteOrder.LITTLE_ENDIAN);
        long value = ((words.getInt(8) & 0xffffffffL) << 32) | (words.getInt(12) & 0xffffffffL);
        char[] id = new char[13];
        for (int i = id.length - 1; i >= 0; i--) {
            id[i] = DIGITS.charAt((int) (value & 31));
            value >>>= 5;
        }
        return new String(id);
    }
}
