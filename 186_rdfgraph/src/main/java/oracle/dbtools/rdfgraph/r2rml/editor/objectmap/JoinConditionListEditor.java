/*
 * Shows the join conditions of one object map as a two-column table of child and parent columns,
 * with toolbar buttons to add and delete conditions. The table model reads straight from the
 * ObjectMapNode, so each change is made on the node and followed by fireTableDataChanged. The
 * child column's editor lists the columns of this triples map's source. The parent column's editor
 * lists those of the object map's parent triples map. As an ItemListener, the panel reacts to a
 * newly selected parent triples map URI by re-pointing the node and rebuilding the parent-column
 * editor.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.language.JoinConditionNode;
import oracle.dbtools.rdfgraph.r2rml.language.ObjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLStringNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLTree;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;
import oracle.javatools.icons.OracleIcons;

public class JoinConditionListEditor extends JPanel implements ItemListener
{
	Connection connection;
	R2RMLTree tree;
	TriplesMapNode tmap;
	private JToolBar toolbar;
	private JoinConditionTableModel tmodel;
	private JTable table;
	private ObjectMapNode node;
	private final int VALUE_CHILD_COL_IDX = 0;
	private final int VALUE_PARENT_COL_IDX = 1;
	public JoinConditionListEditor(Connection connection,R2RMLTree tree,TriplesMapNode tmap,ObjectMapNode node) {
		this.connection = connection;
		this.tree = tree;
		this.tmap = tmap;
		this.node = node; 		
		this.setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(R2RMLArb.getString("JOIN_CONDITIONS")));
		this.initUI();
	}
	private void initUI(){
		tmodel = new JoinConditionTableModel(node);
		table = new JTable(tmodel);
		this.add(new JScrollPane(table),BorderLayout.CENTER);
		this.toolbar = createToolBar();
		this.add(toolbar,BorderLayout.NORTH);	
		this.table.getColumnModel().getColumn(VALUE_CHILD_COL_IDX).setCellEditor(new JoinConditionColumnValueCellEditor(tmap,connection));
		this.table.getColumnModel().getColumn(VALUE_PARENT_COL_IDX).setCellEditor(new JoinConditionColumnValueCellEditor((TriplesMapNode)node.getParentTriplesMap(),connection));
	}
	
	private JToolBar createToolBar()
	{
		this.toolbar = new JToolBar();
		toolbar.add(Box.createHorizontalGlue());
		JButton bAdd = new JButton(UiResources.getString("ADD_BUTTON_LABEL"),OracleIcons.getIcon("add.png"));
		this.toolbar.add(bAdd);
		bAdd.addActionListener((ActionEvent e)->{
				// A new condition gets a fresh blank-node id and the placeholder columns CHILD_COL
				// and PARENT_COL, for the user to replace.
				JoinConditionNode newNode = new JoinConditionNode("_:"+RDFStringUtils.generateRandomId());
				newNode.addChildEdge("<http://www.w3.org/ns/r2rml#child>", new R2RMLStringNode("\"\\\"CHILD_COL\"\\\""));
				newNode.addChildEdge("<http://www.w3.org/ns/r2rml#parent>", new R2RMLStringNode("\"\\\"PARENT_COL\"\\\""));
				node.addChildEdge("<http://www.w3.org/ns/r2rml#joinCondition>", newNode);
				this.tmodel.fireTableDataChanged();
		});
		
		
		JButton bDelete = new JButton(RdfgraphArb.getString("DELETE"),OracleIcons.getIcon("delete.png"));
		this.toolbar.add(bDelete);
		bDelete.addActionListener((ActionEvent e)-> {
			if (this.table.getSelectedRow() != -1){
				int selRow = this.table.getSelectedRow();
				this.table.clearSelection();
				// Any open edit is finished before the row is removed, so the editor commits into
				// the row it was opened on while that row still exists.
				if (this.table.isEditing()) {
					this.table.getCellEditor().stopCellEditing();
				}
				this.tmodel.removeRow(selRow);
			}
		});
		
		
		return this.toolbar;
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only the SELECTED event acts; the DESELECTED event for the previous item is ignored.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			String tmapURI = (String)e.getItem();
			TriplesMapNode parentTmap = tree.getTriplesMapByURI(tmapURI);
			
			node.removeChildEdge("<http://www.w3.org/ns/r2rml#parentTriplesMap>");
			node.addChildEdge("<http://www.w3.org/ns/r2rml#parentTriplesMap>", parentTmap);
			this.table.clearSelection();
			if (this.table.isEditing()) {
				this.table.getCellEditor().stopCellEditing();
			}
			// The parent-column editor keeps the triples map it was built with, so it is rebuilt
			// after the parent changes for its drop-down to list the new parent's columns.
			this.table.getColumnModel().getColumn(VALUE_PARENT_COL_IDX).setCellEditor(new JoinConditionColumnValueCellEditor((TriplesMapNode)node.getParentTriplesMap(),connection));
			this.tmodel.fireTableDataChanged();
		}
	}


}
