package oracle.dbtools.raptor.controls.celleditor;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Gives a grid the editor of the cells of a Java class.
 */
public interface RaptorTableCellEditorFactory {
    TableCellEditor getDefaultTableCellEditor(Class<?> klass, JTable table);
}
