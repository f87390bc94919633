/* Stand-in for the IDE platform's database model binary data type. */
package oracle.javatools.db.datatypes;

public class BinaryDataType extends PredefinedDataType {
  public BinaryDataType(int group, String name, String text, Long minLength, Long maxLength, Long defaultLength,
      boolean lengthRequired, DataTypeAttribute[] attributes) {
    super(group, name, text, minLength, maxLength, defaultLength, lengthRequired, attributes);
  }
}
