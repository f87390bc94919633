package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.metadata.persistence.MdColumn;

/**
 * Base for Teradata unload and load states; holds the machine passed in, which may be null.
 */
public abstract class TeradataState implements TeradataStateInterface {
    protected TeradataMachine machine = null;

    public TeradataState(TeradataMachine machine) {
        super();
        this.machine = machine;
    }

    public String getDatafileExtension() {
        return "dat";
    }

    /**
     * Read-only view of an MdColumn that fills in defaults for missing precision, scale and
     * nullability.
     */
    protected static class ColumnDetails {
        MdColumn col;

        public ColumnDetails(MdColumn col) {
            this.col = col;
        }

        public String getLencode() {
            return col.getProperty("TERADATA_DUMPLENDECODE");
        }

        public String getName() {
            return col.getColumnName();
        }

        public String getType() {
            return col.getColumnType();
        }

        public Integer getOrder() {
            return col.getColumnOrder();
        }

        public Integer getPrecision() {
            // With no precision the scale is used, so a column with neither gets precision 0.
            return col.getPrecision() == null ? getScale() : col.getPrecision();
        }

        public Integer getScale() {
            return col.getScale() == null ? 0 : col.getScale();
        }

        public String getNullable() {
            // A missing nullable flag reads as "N".
            return col.getNullable() == null ? "N" : col.getNullable();
        }
    }

    /**
     * Convert the precision and scale information to a numeric format mask
     * with a leading '-' sign character.
     *
     * @param precision The precision (could also be length)
     * @param scale The scale (may be 0)
     * @return The numeric format string.
     */
    public static String makeNumericFormat(int precision, int scale) {
        return makeNumericFormat(precision, scale, '-');
    }

    /**
     * Convert the precision and scale information to a numeric format mask.
     *
     * @param precision The precision (could also be length)
     * @param scale The scale (may be 0)
     * @param signChar The sign character placed at the front of the mask.
     * @return The numeric format string.
     */

    public static String makeNumericFormat(int precision, int scale, char signChar) {
        // Example: precision 5, scale 2 gives "-999.99"; scale 0 gives "-99999" with no point.
        StringBuffer lenBuf = new StringBuffer();
        lenBuf.append(signChar);
        for(int i = 0; i < precision; i++) {
            // The point goes before the first fractional digit; if scale is 0 or above precision,
            // no point is added.
            if(i == (precision - scale)) {
                lenBuf.append('.');
            }
            lenBuf.append('9');
        }
        return lenBuf.toString();
    }

    public static String makeLengthString(String expr, boolean producingOracleCode, int value, int len) {
        String ret = null;

        if(producingOracleCode) {
            // A NULL expression yields the zero length string instead, so the generated SQL never
            // emits a null length.
            ret = "CAST((CASE WHEN (" + expr + ") IS NULL THEN " + makeLengthString(0, len) + "  ELSE " + makeLengthString(value, len) + " END) AS VARCHAR(6))";
        } else {
            ret = makeLengthString(value, len);
        }
        return ret;
    }

    public static String makeLengthString(int value, int len) {
        String tmp = Integer.toString(value);
        StringBuffer lenBuf = new StringBuffer("'");
        // Left pads with zeros to len; a value already len digits or longer is not cut, so 7 with
        // len 4 gives "'0007'".
        for(int i = 0; i < (len - tmp.length()); i++) {
            lenBuf.append('0');
        }
        lenBuf.append(tmp);
        lenBuf.append("'");
        return lenBuf.toString();
    }

}
