/*
 * Serves a list of row arrays to a Swing table, reading each cell by row and column index from the
 * current list. Headers are localized labels, three by default; enableQuads adds a fourth for the
 * graph and disableQuads restores three, each firing a structure change.
 */
package oracle.dbtools.rdfgraph.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.rdfgraph.RdfgraphArb;

/**
 * Triples table model (Subject, Predicate, Object)
 *
 */
public class TriplesTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	private List<Object[]> triples;
	private Object[] columnNames = {RdfgraphArb.getString("SUBJECT"),RdfgraphArb.getString("PREDICATE"),RdfgraphArb.getString("OBJECT")};

	/**
	 * Constructor
	 */
	public TriplesTableModel() {
		triples = new ArrayList<>();
	}
	
	public TriplesTableModel(List<Object[]> triples) {
		this.triples = triples;
	}
	
	/**
	 * Swaps the list without firing any event, so the caller must notify the table afterwards.
	 */
	public void setData(List<Object[]> triples) {
		this.triples = triples;
	}

	@Override
	public int getRowCount() {
		return triples.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int index) {
		return (String)columnNames[index];
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		// Each array needs at least as many entries as the current column count.
		return triples.get(row)[col];	
	}
	
	/**
	 * Indicate that triples are quads
	 */
	public void enableQuads() {
		columnNames = new Object[] {RdfgraphArb.getString("SUBJECT"),RdfgraphArb.getString("PREDICATE"),RdfgraphArb.getString("OBJECT"),RdfgraphArb.getString("GRAPH")};
		fireTableStructureChanged();
	}
	
	/**
	 * Indicate that triples are triples 
	 */
	public void disableQuads() {
		columnNames = new Object[] {RdfgraphArb.getString("SUBJECT"),RdfgraphArb.getString("PREDICATE"),RdfgraphArb.getString("OBJECT")};
		fireTableStructureChanged();
	}
}
