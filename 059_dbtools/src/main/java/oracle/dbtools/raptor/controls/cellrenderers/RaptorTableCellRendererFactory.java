package oracle.dbtools.raptor.controls.cellrenderers;

import javax.swing.table.TableCellRenderer;

/**
 * Gives a grid the renderer of the cells of a Java class.
 */
public interface RaptorTableCellRendererFactory {
    TableCellRenderer getDefaultTableCellRenderer(Class<?> datatypeClass);
}
