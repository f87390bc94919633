package oracle.dbtools.raptor.controls.celleditor;

import java.awt.Component;

import javax.swing.JTable;

/**
 * A grid's editor of one kind of cell: it gives the component that edits the cell's value and,
 * once editing stops, the value the component holds.
 */
public interface ICellEditor {
    Component getComponent(JTable table, Object value, int row, int column);

    Object getValue();
}
