/* Stand-in for the IDE platform's database model data type attribute: an argument of a data type
   with its allowed values and default (e.g. the length unit BYTE or CHAR). */
package oracle.javatools.db.datatypes;

public class DataTypeAttribute {
  private final String name;
  private final int id;
  private final String[] values;
  private final String defaultValue;
  private final boolean required;
  private final boolean fixed;

  public DataTypeAttribute(String name, int id, String[] values, String defaultValue, boolean required, boolean fixed) {
    this.name = name;
    this.id = id;
    this.values = values;
    this.defaultValue = defaultValue;
    this.required = required;
    this.fixed = fixed;
  }

  public String getName() { return name; }
  public int getID() { return id; }
  public String[] getValues() { return values; }
  public String getDefaultValue() { return defaultValue; }
  public boolean isRequired() { return required; }
}
