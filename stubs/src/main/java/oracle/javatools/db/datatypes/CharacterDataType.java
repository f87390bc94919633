/* Stand-in for the IDE platform's database model character data type (length in bytes or
   characters). */
package oracle.javatools.db.datatypes;

public class CharacterDataType extends PredefinedDataType {
  public CharacterDataType(int group, String name, String text, Long minLength, Long maxLength, Long defaultLength,
      boolean lengthRequired, DataTypeAttribute[] attributes) {
    super(group, name, text, minLength, maxLength, defaultLength, lengthRequired, attributes);
  }
}
