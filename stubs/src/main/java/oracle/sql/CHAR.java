/*
 * Stand-in for the maker's SQL value type CHAR (not served by any registry): a character string
 * in a character set, held as a String.
 */
package oracle.sql;

import java.sql.SQLException;

public class CHAR extends Datum {

    public static final CharacterSet DEFAULT_CHARSET = CharacterSet.make(CharacterSet.AL32UTF8_CHARSET);

    private final String value;
    private final CharacterSet charset;

    public CHAR(String value, CharacterSet charset) throws SQLException {
        super(value == null ? null : value.getBytes((charset == null ? DEFAULT_CHARSET : charset).toCharset()));
        this.value = value;
        this.charset = charset == null ? DEFAULT_CHARSET : charset;
    }

    /** The text of the object (its toString), in the character set. */
    public CHAR(Object value, CharacterSet charset) throws SQLException {
        this(value == null ? null : value.toString(), charset);
    }

    public CHAR(byte[] bytes, CharacterSet charset) {
        super(bytes);
        this.charset = charset == null ? DEFAULT_CHARSET : charset;
        this.value = new String(bytes, this.charset.toCharset());
    }

    public CharacterSet getCharacterSet() {
        return charset;
    }

    public String getString() {
        return value;
    }

    @Override
    public String stringValue() {
        return value;
    }

    @Override
    public Object toJdbc() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
