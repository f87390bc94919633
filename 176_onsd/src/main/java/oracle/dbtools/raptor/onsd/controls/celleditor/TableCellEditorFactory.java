/*
 * Hands out table cell editors: a lazily created singleton looks up an editor for the cell's class
 * in editorMap and otherwise builds a new DefaultOnsdTableCellEditor for the given table.
 */
package oracle.dbtools.raptor.onsd.controls.celleditor;

import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import oracle.dbtools.raptor.controls.celleditor.RaptorTableCellEditorFactory;
import oracle.dbtools.raptor.onsd.OnsdUtil;

public class TableCellEditorFactory implements RaptorTableCellEditorFactory {
	private static TableCellEditorFactory INSTANCE = null;
	Hashtable<Class<?>, TableCellEditor> editorMap = new Hashtable<Class<?>, TableCellEditor>();
	
	private TableCellEditorFactory() {
		// Calls OnsdUtil.getInstance so that singleton exists before any editor is made.
		OnsdUtil.getInstance();
	}

	public static TableCellEditorFactory getInstance() {
		// Double-checked locking: the synchronized block creates the instance only if no thread
		// has done so first.
		if (INSTANCE == null) {
			synchronized (TableCellEditorFactory.class) {
				if (INSTANCE == null) {			
					INSTANCE = new TableCellEditorFactory();
				}
			}
		}
		return INSTANCE;
	}
	
	@Override
	public TableCellEditor getDefaultTableCellEditor(Class<?> klass, JTable table) {
		TableCellEditor editor = null;
		editor = editorMap.get(klass);
		// A missing entry yields a fresh editor that is not stored in the map, so each such call
		// builds a new one.
		if (editor == null) {
			editor = new DefaultOnsdTableCellEditor(table);
		}
		return editor;
	}

}
