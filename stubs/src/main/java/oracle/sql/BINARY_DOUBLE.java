/*
 * Stand-in for the maker's SQL value type BINARY_DOUBLE (not served by any registry): a 64-bit
 * IEEE number, held as a double.
 */
package oracle.sql;

import java.math.BigDecimal;

public class BINARY_DOUBLE extends Datum {

    private final double value;

    public BINARY_DOUBLE(double value) {
        this.value = value;
    }

    public BINARY_DOUBLE(Double value) {
        this(value.doubleValue());
    }

    public BINARY_DOUBLE(String value) {
        this(Double.parseDouble(value.trim()));
    }

    @Override
    public Object toJdbc() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public BigDecimal bigDecimalValue() {
        return new BigDecimal(Double.toString(value));
    }

    @Override
    public String stringValue() {
        return Double.toString(value);
    }
}
