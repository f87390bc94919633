/* Stand-in for the IDE platform's GenericTableModel: a table model that gives its columns'
   alignment and whether the user may hide them. */
package oracle.javatools.ui.table;

public interface GenericTableModel {
}
