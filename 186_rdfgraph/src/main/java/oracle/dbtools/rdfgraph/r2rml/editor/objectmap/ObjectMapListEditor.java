/*
 * Shows the object maps of one predicate-object map as a table of value, type and properties
 * columns. Each column has its own editor, and the value and properties columns also have their
 * own renderers. The table model reads from the PredicateObjectMap node, so the add and delete
 * buttons change the node and then refresh the model. Adding creates an object map with a
 * placeholder constant and at once opens the new last row's value cell for editing.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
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
import oracle.dbtools.rdfgraph.r2rml.language.ObjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateObjectMap;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLTree;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;
import oracle.javatools.icons.OracleIcons;

public class ObjectMapListEditor extends JPanel {
	private static final String OMAP_LIST_TITLE = R2RMLArb.getString("ObjectMapListEditor.OBJECT_MAP_S_");
	
	R2RMLTree tree;
	TriplesMapNode tmap;
	PredicateObjectMap node;
	Connection connection;
	private JTable table;
	private ObjectMapTableModel tmodel;
	private JToolBar toolbar;

	public final static int VALUE_COL_IDX = 0;
	public final static int TYPE_COL_IDX = 1;
	public final static int TMAP_PROPS_COL_IDX = 2;

   
	public ObjectMapListEditor(R2RMLTree tree,TriplesMapNode tmap,PredicateObjectMap node,Connection connection) {
		this.tree = tree;
		this.tmap = tmap;
		this.node = node;
		this.connection = connection;
	    this.setBorder(BorderFactory.createTitledBorder(OMAP_LIST_TITLE));
	    this.setLayout(new BorderLayout());
	    initUI();
    
	}
  
	private void initUI() {
		table = createTable();
		toolbar = createToolBar();
		this.add(new JScrollPane(table),BorderLayout.CENTER);
		this.add(toolbar,BorderLayout.NORTH);	
	}
  
	private JTable createTable() {
		tmodel = new ObjectMapTableModel(node);
		table = new JTable(tmodel);
		
		// Sizes the scroll viewport to the table as built, so the initial view fits the rows
		// present at creation.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		table.getColumnModel().getColumn(VALUE_COL_IDX).setPreferredWidth(250);
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// The table fills the whole viewport height, so the area below the last row still belongs
		// to the table.
		table.setFillsViewportHeight(true);
	
		table.getColumnModel().getColumn(TYPE_COL_IDX).setCellEditor(new TermMapTypeCellEditor());
		table.getColumnModel().getColumn(VALUE_COL_IDX).setCellEditor(new ObjectMapValueCellEditor(tree,tmap,node,connection));
		table.getColumnModel().getColumn(VALUE_COL_IDX).setCellRenderer(new TermMapValueCellRenderer());
		table.getColumnModel().getColumn(TMAP_PROPS_COL_IDX).setCellEditor(new TermMapPropertiesCellEditor(tmap,node,connection));
		table.getColumnModel().getColumn(TMAP_PROPS_COL_IDX).setCellRenderer(new TermMapPropertiesCellRenderer());
		return table;
	}
	
	private JToolBar createToolBar() {
		toolbar = new JToolBar();
	
		JButton bAdd = new JButton(R2RMLArb.getString("ObjectMapListEditor.ADD_OBJECT_MAP"),
				OracleIcons.getIcon("add.png"));
		bAdd.addActionListener((ActionEvent e)-> {
			// A new object map gets a fresh blank-node id and the constant <urn:someObject> until
			// the user sets a value.
			ObjectMapNode newNode = new ObjectMapNode("_:"+RDFStringUtils.generateRandomId());
			newNode.addChildEdge("<http://www.w3.org/ns/r2rml#constant>", new R2RMLNode("<urn:someObject>"));
			node.addChildEdge("<http://www.w3.org/ns/r2rml#objectMap>", newNode);
			tmodel.fireTableDataChanged();
			// The new map is taken to be the last row: with two maps already present, the size
			// becomes 3 and row 2 is edited.
			int nodeIdx = node.getObjectMaps().size();
			
			// start editing the value of the newly added row
			boolean editCellAt = this.table.editCellAt(nodeIdx-1, ObjectMapListEditor.VALUE_COL_IDX);
			// editCellAt returns false when the cell cannot be edited, and then selection and
			// focus are left unchanged.
			if (editCellAt) {
				this.table.changeSelection(nodeIdx-1, ObjectMapListEditor.VALUE_COL_IDX, false, false);
				this.table.requestFocusInWindow();
			}
			
		});
	    
		JButton bDelete = new JButton(RdfgraphArb.getString("DELETE"),OracleIcons.getIcon("delete.png"));
	    
		bDelete.addActionListener((ActionEvent e)-> {
			
			if (table.getSelectedRow() != -1){
				int selRow = table.getSelectedRow();
				table.clearSelection();
				// An open edit is ended before removal, so it commits into its own row and not
				// into one shifted by the delete.
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
				tmodel.removeRow(selRow);
			}
		
		});
		
		toolbar.add(Box.createHorizontalGlue());
		toolbar.add(bAdd);
		toolbar.add(bDelete);
		
		return toolbar;
	}
	
  
}
