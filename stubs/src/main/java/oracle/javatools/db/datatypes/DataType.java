/* Stand-in for the IDE platform's database model data type: a type a database offers for its
   columns, with the text that shows its arguments. */
package oracle.javatools.db.datatypes;

public interface DataType {
  String getName();

  /** The type as written with its arguments, e.g. VARCHAR2(<size>[ <unit>]). */
  String getText();
}
