/*
 * Abstract base for grid cell editors; declares TableCellEditor and adds nothing.
 */
package oracle.dbtools.raptor.controls.grid;

import javax.swing.table.TableCellEditor;

public abstract class DefaultRaptorTableCellEditor implements TableCellEditor
{

}
