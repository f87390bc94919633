package oracle.dbtools.rdfgraph.ui;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Triples table panel
 *
 */
public class TriplesTablePanel extends JPanel {

	private JTable table;
	private TriplesTableModel tableModel=new TriplesTableModel();

	public TriplesTablePanel() {
		table = new JTable(tableModel);
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);		
	}
	
	public void setData(List<Object[]> triples) {
		tableModel.setData(triples);
		refresh();
	}
	
	public void refresh() {
		tableModel.fireTableDataChanged();
	}

	public void setTableModel(TriplesTableModel tableModel) {
		// The field and the table's model are both replaced, so
		// later setData and refresh calls go to the model the table displays.
		this.tableModel = tableModel;
		table.setModel(tableModel);
	}

	public TriplesTableModel getTableModel() {
		return tableModel;
	}
}
