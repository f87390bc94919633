/* Stand-in for the IDE platform's database model numeric data type: precision, scale and the
   range of its values. */
package oracle.javatools.db.datatypes;

public class NumericDataType extends PredefinedDataType {
  /** The smallest and largest value of a numeric type, as text. */
  public static class MinMaxValue {
    public static final int INTEGER = 0;
    public static final int FLOAT = 1;
    private final String min;
    private final String max;
    private final int kind;

    public MinMaxValue(String min, String max, int kind) {
      this.min = min;
      this.max = max;
      this.kind = kind;
    }

    public String getMinimum() { return min; }
    public String getMaximum() { return max; }
    public int getKind() { return kind; }
  }

  public static final MinMaxValue MIN_MAX_UNSIGNED_TINYINT = new MinMaxValue("0", "255", MinMaxValue.INTEGER);
  public static final MinMaxValue MIN_MAX_SMALLINT = new MinMaxValue("-32768", "32767", MinMaxValue.INTEGER);
  public static final MinMaxValue MIN_MAX_MEDIUMINT = new MinMaxValue("-8388608", "8388607", MinMaxValue.INTEGER);
  public static final MinMaxValue MIN_MAX_INT = new MinMaxValue("-2147483648", "2147483647", MinMaxValue.INTEGER);
  public static final MinMaxValue MIN_MAX_BIGINT =
      new MinMaxValue("-9223372036854775808", "9223372036854775807", MinMaxValue.INTEGER);

  private final Long minScale;
  private final Long maxScale;
  private final Long defaultScale;
  private final MinMaxValue range;

  public NumericDataType(int group, String name, MinMaxValue range) {
    this(group, name, name, null, range);
  }

  public NumericDataType(int group, String name, String text, DataTypeAttribute[] attributes, MinMaxValue range) {
    this(group, name, text, null, null, null, false, null, null, null, false, attributes, range);
  }

  public NumericDataType(int group, String name, String text, Long minPrecision, Long maxPrecision,
      Long defaultPrecision, boolean precisionRequired, DataTypeAttribute[] attributes, MinMaxValue range) {
    this(group, name, text, minPrecision, maxPrecision, defaultPrecision, precisionRequired, null, null, null, false,
        attributes, range);
  }

  public NumericDataType(int group, String name, String text, Long minPrecision, Long maxPrecision,
      Long defaultPrecision, boolean precisionRequired, Long minScale, Long maxScale, Long defaultScale,
      boolean scaleRequired, DataTypeAttribute[] attributes, MinMaxValue range) {
    super(group, name, text, minPrecision, maxPrecision, defaultPrecision, precisionRequired, attributes);
    this.minScale = minScale;
    this.maxScale = maxScale;
    this.defaultScale = defaultScale;
    this.range = range;
  }

  public Long getDefaultScale() { return defaultScale; }
  public MinMaxValue getRange() { return range; }
}
