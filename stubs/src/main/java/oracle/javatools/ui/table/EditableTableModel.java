/* Stand-in for the IDE platform's EditableTableModel: a table model whose rows (and columns) the
   table's tool bar adds, removes and duplicates. */
package oracle.javatools.ui.table;

public interface EditableTableModel {
  void addRow(Object[] rowValues);

  void addColumn(Object columnHeader, Object[] rowValues);

  void insertRow(int row, Object[] rowValues);

  void insertColumn(int column, Object columnHeader, Object[] rowValues);

  void removeRow(int row);

  void removeColumn(int column);

  int duplicateRow(int row, int newIndex);

  int duplicateColumn(int column, int newIndex);
}
