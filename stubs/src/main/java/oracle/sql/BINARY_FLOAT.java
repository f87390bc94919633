/*
 * Stand-in for the maker's SQL value type BINARY_FLOAT (not served by any registry): a 32-bit
 * IEEE number, held as a float.
 */
package oracle.sql;

import java.math.BigDecimal;

public class BINARY_FLOAT extends Datum {

    private final float value;

    public BINARY_FLOAT(float value) {
        this.value = value;
    }

    public BINARY_FLOAT(Float value) {
        this(value.floatValue());
    }

    public BINARY_FLOAT(String value) {
        this(Float.parseFloat(value.trim()));
    }

    @Override
    public Object toJdbc() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public BigDecimal bigDecimalValue() {
        return new BigDecimal(Float.toString(value));
    }

    @Override
    public String stringValue() {
        return Float.toString(value);
    }
}
