/*
 * Stand-in for the maker's SQL value type RAW (not served by any registry): binary data, shown
 * as upper-case hexadecimal.
 */
package oracle.sql;

public class RAW extends Datum {

    public RAW(byte[] bytes) {
        super(bytes);
    }

    public static RAW newRAW(Object value) {
        if (value instanceof byte[]) {
            return new RAW((byte[]) value);
        }
        return new RAW(hexToBytes(String.valueOf(value)));
    }

    static byte[] hexToBytes(String hex) {
        int n = hex.length();
        byte[] b = new byte[(n + 1) / 2];
        for (int i = n % 2 == 0 ? 0 : -1, j = 0; i < n; i += 2, j++) {
            int hi = i < 0 ? 0 : Character.digit(hex.charAt(i), 16);
            int lo = Character.digit(hex.charAt(i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not hexadecimal: " + hex);
            }
            b[j] = (byte) (hi << 4 | lo);
        }
        return b;
    }

    static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.toUpperCase(Character.forDigit((x >> 4) & 0xf, 16)))
                    .append(Character.toUpperCase(Character.forDigit(x & 0xf, 16)));
        }
        return sb.toString();
    }

    @Override
    public Object toJdbc() {
        return getBytes();
    }

    @Override
    public String stringValue() {
        byte[] b = shareBytes();
        return b == null ? null : bytesToHex(b);
    }
}
