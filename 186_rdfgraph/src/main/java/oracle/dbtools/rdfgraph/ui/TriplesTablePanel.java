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
		// Only the field is replaced; the table keeps showing the model it was built with, so
		// later setData and refresh calls go to a model the table does not display.
		this.tableModel = tableModel;
	}

	public TriplesTableModel getTableModel() {
		return tableModel;
	}
}
