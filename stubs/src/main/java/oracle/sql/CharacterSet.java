/*
 * Stand-in for the maker's SQL value type CharacterSet (not served by any registry): names a
 * character set by its id and hands encoding to java.nio.charset.
 */
package oracle.sql;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CharacterSet {

    public static final int AL32UTF8_CHARSET = 873;
    public static final int UTF8_CHARSET = 871;
    public static final int AL16UTF16_CHARSET = 2000;
    public static final int US7ASCII_CHARSET = 1;
    public static final int WE8ISO8859P1_CHARSET = 31;

    private final int id;

    private CharacterSet(int id) {
        this.id = id;
    }

    public static CharacterSet make(int id) {
        return new CharacterSet(id);
    }

    public int getOracleId() {
        return id;
    }

    public Charset toCharset() {
        switch (id) {
        case AL16UTF16_CHARSET:
            return StandardCharsets.UTF_16BE;
        case US7ASCII_CHARSET:
            return StandardCharsets.US_ASCII;
        case WE8ISO8859P1_CHARSET:
            return StandardCharsets.ISO_8859_1;
        default:
            return StandardCharsets.UTF_8;
        }
    }
}
