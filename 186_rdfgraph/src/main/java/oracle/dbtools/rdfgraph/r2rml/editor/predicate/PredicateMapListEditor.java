/*
 * Shows the predicate maps of one PredicateObjectMap as an editable table under a toolbar with add
 * and delete buttons. The table model reads and changes the node tree directly, so each button
 * changes the node and then makes the model fire a table-wide change. The value column's editor
 * gets the triples map and the database connection so it can offer column names. The fields must
 * be set before initUI runs, because the table model is built from the node.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.predicate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.editor.objectmap.TermMapTypeCellEditor;
import oracle.dbtools.rdfgraph.r2rml.editor.objectmap.TermMapValueCellRenderer;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateMap;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateObjectMap;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.javatools.icons.OracleIcons;

public class PredicateMapListEditor extends JPanel 
{
	
	
	/**
	 * Localized title shown in the panel's titled border.
	 */
	private final static String PMAP_LIST_TITLE = R2RMLArb.getString("PredicateMapListEditor.PREDICATE_MAP_S_"); //$NON-NLS-1$
	
	/**
	 * The node is the tree that the table model reads and writes; tmap and connection are passed
	 * only to the value cell editor.
	 */
	TriplesMapNode tmap;
	PredicateObjectMap node;
	Connection connection;
	private JTable table;
	private PredicateMapTableModel tmodel;
	private JToolBar toolbar;
	
	/**
	 * These indexes must match the header order in PredicateMapTableModel, where the value comes
	 * first and the type second.
	 */
	public final static int VALUE_COL_IDX = 0;
	public final static int TYPE_COL_IDX = 1;
	public final static int TMAP_PROPS_COL_IDX = 2;
	
	
	public PredicateMapListEditor(TriplesMapNode tmap, PredicateObjectMap node, Connection connection)
	{
		super();
		this.tmap = tmap;
		this.node = node;
		this.connection = connection;
		setBorder(BorderFactory.createTitledBorder(PMAP_LIST_TITLE));
		setLayout(new BorderLayout());
		// This runs after the fields are assigned, because createTable builds its model from node.
		initUI();
		
	}

	
	/**
	 *  Initialize table and toolbar
	 */
	private void initUI()
	{

		table = createTable();
		toolbar = createToolBar();

		add(new JScrollPane(table), BorderLayout.CENTER);
		add(toolbar, BorderLayout.NORTH);
		
		
	}

	/**
	 *  Create the table to hold predicate map values
	 */
	private JTable createTable() 
	{

		tmodel = new PredicateMapTableModel(node);
		table = new JTable(tmodel);
		// The viewport takes the table's size at build time, and the height is raised by 35 pixels
		// further down.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		table.getColumnModel().getColumn(VALUE_COL_IDX).setPreferredWidth(250);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);	 
		table.setFillsViewportHeight(true);
		// The type column reuses the object-map editor, while the value column needs a
		// predicate-specific editor built from tmap and connection.
		table.getColumnModel().getColumn(TYPE_COL_IDX).setCellEditor(new TermMapTypeCellEditor());
		table.getColumnModel().getColumn(VALUE_COL_IDX).setCellEditor(new PredicateMapValueCellEditor(tmap, connection));
		table.getColumnModel().getColumn(VALUE_COL_IDX).setCellRenderer(new TermMapValueCellRenderer());
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width, 
                        table.getPreferredScrollableViewportSize().height + 35));
		return table;
	
		
	}
	
	/**
	 * Create the toolbar to go above the table
	 * @return toolbar The toolbar object
	 */
	private JToolBar createToolBar() 
	{
		
		this.toolbar = new JToolBar();
		JButton addButton = new JButton(R2RMLArb.getString("PredicateMapListEditor.ADD_PREDICATE_MAP"), OracleIcons.getIcon("add.png")); //$NON-NLS-1$
		addButton.addActionListener(event -> {
			
			// A new map is added with a placeholder constant predicate, and the user then
			// overwrites it in the cell that opens for editing.
			node.addChildEdge(
			        "<http://www.w3.org/ns/r2rml#predicate>", new PredicateMap("<urn:somePredicate>")); //$NON-NLS-1$ //$NON-NLS-2$
			tmodel.fireTableDataChanged();
			
			// This assumes the new map is last in getPredicateMaps. With 2 existing maps, size
			// becomes 3 and row 2 opens for editing; selection and focus move only if editing
			// actually started.
			int size = node.getPredicateMaps().size();
			if (table.editCellAt(size-1, VALUE_COL_IDX)) {
				table.changeSelection(size-1, VALUE_COL_IDX, false, false);
				table.requestFocusInWindow();
			}
			
		});

		JButton deleteButton = new JButton(RdfgraphArb.getString("DELETE"), OracleIcons.getIcon("delete.png")); //$NON-NLS-1$
		deleteButton.addActionListener(event -> {
		
			// A value of -1 means no row is selected, so the click does nothing.
			if (table.getSelectedRow() != -1) {

				int selectedRow = table.getSelectedRow();
				// Stopping the edit writes the pending value back through setValueAt for its own
				// row before that row disappears. Removing the row first would leave the commit to
				// a shifted or missing index.
				table.clearSelection();
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
				tmodel.removeRow(selectedRow);
			}
		});
		
		// The glue pushes both buttons to the right end of the toolbar.
		toolbar.add(Box.createHorizontalGlue());
		toolbar.add(addButton);
		toolbar.add((deleteButton));
		
		return toolbar;
		
		
	}

}
