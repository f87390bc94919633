/*
 * Stand-in for the maker's SQL value type NUMBER (not served by any registry): an exact decimal
 * number, held as a BigDecimal, with the arithmetic the project calls.
 */
package oracle.sql;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.SQLException;

public class NUMBER extends Datum {

    /** Oracle numbers carry up to 40 significant decimal digits. */
    private static final MathContext PRECISION = new MathContext(40);

    private final BigDecimal value;

    public NUMBER() {
        this(BigDecimal.ZERO);
    }

    public NUMBER(BigDecimal value) {
        this.value = value;
    }

    public NUMBER(BigInteger value) {
        this(new BigDecimal(value));
    }

    public NUMBER(int value) {
        this(BigDecimal.valueOf(value));
    }

    public NUMBER(long value) {
        this(BigDecimal.valueOf(value));
    }

    public NUMBER(short value) {
        this(BigDecimal.valueOf(value));
    }

    public NUMBER(byte value) {
        this(BigDecimal.valueOf(value));
    }

    public NUMBER(double value) {
        this(new BigDecimal(Double.toString(value)));
    }

    public NUMBER(float value) {
        this(new BigDecimal(Float.toString(value)));
    }

    public NUMBER(String value, int scale) throws SQLException {
        this(parse(value));
    }

    private static BigDecimal parse(String s) throws SQLException {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("Invalid number: " + s, e);
        }
    }

    public static NUMBER zero() {
        return new NUMBER(0);
    }

    @Override
    public Object toJdbc() {
        return value;
    }

    /** A NUMBER always holds a value, so reading it as a double cannot fail. */
    @Override
    public double doubleValue() {
        return value.doubleValue();
    }

    @Override
    public BigDecimal bigDecimalValue() throws SQLException {
        return value;
    }

    @Override
    public String stringValue() {
        return value.toPlainString();
    }

    public NUMBER add(NUMBER n) {
        return new NUMBER(value.add(n.value, PRECISION));
    }

    public NUMBER sub(NUMBER n) {
        return new NUMBER(value.subtract(n.value, PRECISION));
    }

    public NUMBER mul(NUMBER n) {
        return new NUMBER(value.multiply(n.value, PRECISION));
    }

    public NUMBER div(NUMBER n) throws SQLException {
        if (n.value.signum() == 0) {
            throw new SQLException("divisor is equal to zero");
        }
        return new NUMBER(value.divide(n.value, PRECISION));
    }

    public NUMBER sqroot() throws SQLException {
        if (value.signum() < 0) {
            throw new SQLException("square root of a negative number");
        }
        return new NUMBER(value.sqrt(PRECISION));
    }

    /**
     * The bytes of this number: here its plain decimal text in ASCII (this stand-in reads no
     * database's own number encoding); toString(byte[]) and toBigDecimal(byte[]) read them back.
     */
    public byte[] toBytes() {
        return value.toPlainString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    public static String toString(byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.US_ASCII);
    }

    public static BigDecimal toBigDecimal(byte[] bytes) throws SQLException {
        return parse(toString(bytes));
    }

    /**
     * The number as TO_CHAR shows it with a number format model (9 0 , . G D $ L S MI PR FM B V X
     * EEEE). A number the model has too few digits for shows as '#' over the whole width.
     */
    public String toFormattedText(String format, String nlsParams) throws SQLException {
        return NumberFormatModel.parse(format).format(value);
    }

    /** The least integer not below this number. */
    public NUMBER ceil() {
        return new NUMBER(value.setScale(0, java.math.RoundingMode.CEILING));
    }

    /** The greatest integer not above this number. */
    public NUMBER floor() {
        return new NUMBER(value.setScale(0, java.math.RoundingMode.FLOOR));
    }

    /** -1, 0 or 1 as the number is negative, zero or positive. */
    public int sign() {
        return value.signum();
    }

    /** The number rounded (half up) to the given count of significant digits. */
    public NUMBER floatingPointRound(int digits) {
        return digits <= 0 ? this : new NUMBER(value.round(new MathContext(digits, java.math.RoundingMode.HALF_UP)));
    }

    public BigInteger bigIntegerValue() {
        return value.toBigInteger();
    }

    public int compareTo(NUMBER n) {
        return value.compareTo(n.value);
    }

    public boolean isZero() {
        return value.signum() == 0;
    }
}
