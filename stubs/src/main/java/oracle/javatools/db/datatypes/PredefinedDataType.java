/* Stand-in for the IDE platform's database model predefined data type: a named type with an
   optional size (or precision) and attributes. */
package oracle.javatools.db.datatypes;

public class PredefinedDataType implements DataType {
  private final int group;
  private final String name;
  private final String text;
  private final Long minSize;
  private final Long maxSize;
  private final Long defaultSize;
  private final boolean sizeRequired;
  private final DataTypeAttribute[] attributes;

  public PredefinedDataType(int group, String name) {
    this(group, name, name, null);
  }

  public PredefinedDataType(int group, String name, String text, DataTypeAttribute[] attributes) {
    this(group, name, text, null, null, null, false, attributes);
  }

  public PredefinedDataType(int group, String name, String text, Long minSize, Long maxSize, Long defaultSize,
      boolean sizeRequired, DataTypeAttribute[] attributes) {
    this.group = group;
    this.name = name;
    this.text = text;
    this.minSize = minSize;
    this.maxSize = maxSize;
    this.defaultSize = defaultSize;
    this.sizeRequired = sizeRequired;
    this.attributes = attributes;
  }

  public int getGroup() { return group; }
  public String getName() { return name; }
  public String getText() { return text; }
  public Long getMaxSize() { return maxSize; }
  /**
   * A null attributes array is returned as a new empty array, so callers can loop over the result
   * without checking for null.
   */
  public DataTypeAttribute[] getAttributes() { return attributes == null ? new DataTypeAttribute[0] : attributes; }

  public String toString() {
    return name;
  }
}
