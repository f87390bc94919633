/* Stand-in for the IDE platform's database model view column: a column of a view (its name may be
   qualified by the table it is taken from). */
package oracle.javatools.db;

public class ViewColumn extends Column {
}
