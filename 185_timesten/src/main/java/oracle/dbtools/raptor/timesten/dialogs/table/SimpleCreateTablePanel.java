package oracle.dbtools.raptor.timesten.dialogs.table;

import oracle.ideimpl.db.panels.table.ColumnsTableEditorPanel;

/**
 * The one page of the simple table editor (TTTablePanelLibrary): the new table's columns, as the
 * platform's columns page (under the same help topic) shows them.
 */
public class SimpleCreateTablePanel extends ColumnsTableEditorPanel {
}
