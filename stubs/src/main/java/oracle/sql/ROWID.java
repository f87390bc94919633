/*
 * Stand-in for the maker's SQL value type ROWID (not served by any registry): a row address,
 * kept as the bytes the database gave (its text form in the database character set).
 */
package oracle.sql;

import java.nio.charset.StandardCharsets;
import java.sql.RowId;

public class ROWID extends Datum implements RowId {

    public ROWID(byte[] bytes) {
        super(bytes);
    }

    public ROWID(String text) {
        super(text.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public Object toJdbc() {
        return this;
    }

    @Override
    public String stringValue() {
        byte[] b = shareBytes();
        return b == null ? null : new String(b, StandardCharsets.US_ASCII);
    }

    @Override
    public byte[] getBytes() {
        return super.getBytes();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ROWID && java.util.Arrays.equals(shareBytes(), ((ROWID) o).shareBytes());
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(shareBytes());
    }

    @Override
    public String toString() {
        return stringValue();
    }
}
