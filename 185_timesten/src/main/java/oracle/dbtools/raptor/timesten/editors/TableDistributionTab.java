/*
 * Builds the Swing panel that shows how a grid-partitioned table is distributed. updateHelper
 * first checks under a connection lock whether the database is a grid. If it is not, it shows a
 * single not-supported label. Otherwise it adds a label row naming the distribution method and,
 * for hash or reference distribution, a column table backed by TableDistributionModel.
 * createViewerUI and updateContent both build through updateHelper into the shared internalPanel,
 * and updateContent empties that panel first. The model takes hash key columns from the
 * TimestenElement, or pairs the foreign key's columns with those of the primary key it references.
 */
package oracle.dbtools.raptor.timesten.editors;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.Connection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement;
import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement.TTPartitionType;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.db.Column;
import oracle.javatools.db.DBException;
import oracle.javatools.db.FKConstraint;
import oracle.javatools.db.PKConstraint;
import oracle.javatools.db.Table;

/**
 * This class represents the tab that displays the distribution attributes for
 * grid partitioned tables.
 */
public class TableDistributionTab extends AsynchronousViewerEditor {

	/**
	 * Created lazily by the first updateHelper call and reused by every later refresh; its layout
	 * is fixed at creation, BorderLayout if the database was a grid then and FlowLayout otherwise.
	 */
	JPanel internalPanel;			//the internal panel

	private final String DUPLICATE = Messages.getString("PartitionTablePanel.duplicate");
	private final String DISTRIBUTED_BY_HASH = Messages.getString("PartitionTablePanel.distributedByHash");
	private final String DISTRIBUTED_BY_REFERENCE = Messages.getString("PartitionTablePanel.distributedByReference");

	/**
	 * Caption placed before the method name in the upper label row of every grid case.
	 */
	private final String DISTRIBUTED_METHOD = Messages.getString("PartitionTablePanel.distributionMethod");
	//only used if the underlying database is not a grid
	private final String NOT_SUPPORTED = Messages.getString("TimesTen.common.featureNotSupported");

	@Override
	protected JComponent createViewerUI() {
		updateHelper();
		return internalPanel;
	}
	
	/**
	 * This routine is reused and creates the actual graphics on the tab.
	 */
	private void updateHelper() {
		
		//get the database object
		DBObject dbo = getViewerNode().getDBObject();
		// The connection is locked only around the grid check and is unlocked in both branches
		// before any UI work.
		Connection theConn = dbo.getConnection();
		
		Connections.getInstance().lock(theConn);
		if(TimesTenPlugInDatabaseImpl.isGridDatabase(theConn)) {
			
			Connections.getInstance().unlock(theConn);
			
			// The panel is created only once, so the BORDER regions used below rely on the grid
			// branch having been taken on the first build.
			if(internalPanel == null){
				internalPanel = new JPanel(new BorderLayout());
			}
					
			Table theTable = (Table) dbo.getSchemaObject();
			// The element stored under this property supplies the partition type, the hash columns
			// and the foreign key name used by the model.
			TimestenElement theElement = (TimestenElement) theTable.getProperty("TIMESTENELEMENT");
			// Duplicate tables have no distribution key, so only the method label is shown and no
			// column table.
			if(theElement.getTimestenPartitionType() == TTPartitionType.DUPLICATE) {
				JPanel theUpperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				JLabel theLabel1 = new JLabel(DISTRIBUTED_METHOD);
				JLabel theLabel2 = new JLabel(DUPLICATE);
				theUpperPanel.add(theLabel1);
				theUpperPanel.add(theLabel2);
				internalPanel.add(theUpperPanel, BorderLayout.NORTH);
			} else if(theElement.getTimestenPartitionType() == TTPartitionType.HASH) {
				JPanel theUpperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				JLabel theLabel1 = new JLabel(DISTRIBUTED_METHOD);
				JLabel theLabel2 = new JLabel(DISTRIBUTED_BY_HASH);
				theUpperPanel.add(theLabel1);
				theUpperPanel.add(theLabel2);
				
				// For hash distribution the model has one column listing the key columns, one per
				// row.
				JTable theThisTable = new JTable(new TableDistributionModel(theTable, theElement));
				internalPanel.add(theUpperPanel, BorderLayout.NORTH);
				internalPanel.add(new JScrollPane(theThisTable), BorderLayout.CENTER);
				
			} else if(theElement.getTimestenPartitionType() == TTPartitionType.REFERENCE) {
				JPanel theUpperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				JLabel theLabel1 = new JLabel(DISTRIBUTED_METHOD);
				JLabel theLabel2 = new JLabel(DISTRIBUTED_BY_REFERENCE);
				theUpperPanel.add(theLabel1);
				theUpperPanel.add(theLabel2);
				
				// For reference distribution the model has two columns, pairing each foreign key
				// column with the referenced column.
				JTable theThisTable = new JTable(new TableDistributionModel(theTable, theElement));
				internalPanel.add(theUpperPanel, BorderLayout.NORTH);
				internalPanel.add(new JScrollPane(theThisTable), BorderLayout.CENTER);
			}
		} else {
			Connections.getInstance().unlock(theConn);
			if(internalPanel == null){
				internalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			}
				
			JLabel theLabel1 = new JLabel(NOT_SUPPORTED);
			internalPanel.add(theLabel1);
		}
	}

	/**
	 * Rebuilds the tab in place: removeAll keeps updateHelper from appending a second set of
	 * components to the reused panel.
	 */
	@Override
	protected void updateContent(boolean refresh) {

		if (internalPanel != null) {
			internalPanel.removeAll();
		}
				
		updateHelper();
	}

	@Override
	protected void cleanUp() {
	}

	public Object getPrintable() {
		return null;
	}
	
	//private inner class that represent the table distribution model. This is basically whatever columns make up the hash key
	//or for reference distributed tables, the local and referenced columns 
	private class TableDistributionModel extends AbstractTableModel {

		/**
		 * 1 for hash, 2 for reference; it stays 0 for any other type, which leaves the JTable with
		 * no columns.
		 */
		private int columnsNumber;
		private Column[] localColumns;
		private Column[] remoteColumns;
		/**
		 * Stays 0 if the constraint lookup fails, so the table then shows no rows.
		 */
		private int rowNumbers;
		
		/**
		 * Hash tables show only the first header because their column count is 1.
		 */
		private final String[] HEADER = {Messages.getString("PartitionTablePanel.localColumn"), Messages.getString("PartitionTablePanel.referencedColumn")};
		private Table tableObject;
		private TimestenElement tableElement;
		
		public TableDistributionModel(Table tableObject, TimestenElement tableElement) {
			this.tableObject = tableObject;
			this.tableElement = tableElement;
			if(tableElement.getTimestenPartitionType() == TTPartitionType.HASH) {
				columnsNumber = 1;
				rowNumbers = tableElement.getColumns().length;
			} else if(tableElement.getTimestenPartitionType() == TTPartitionType.REFERENCE) {
				columnsNumber = 2;
				String theFKName = tableElement.getForeignKey();
				
				try {
					// The foreign key is looked up by the name stored on the element, and its
					// reference is resolved to the primary key it points at. Row i pairs local
					// column i with referenced column i; for example, FK (A,B) referencing PK
					// (X,Y) gives rows A–X and B–Y.
					FKConstraint theFK = (FKConstraint) tableObject.getConstraint(theFKName);
					PKConstraint theLocalPK = (oracle.javatools.db.PKConstraint) theFK.getReferenceID().resolveID();
					localColumns = theFK.getColumns();
					remoteColumns = theLocalPK.getColumns();
					rowNumbers = localColumns.length;
				} catch (DBException e) {
					e.printStackTrace();
				}
			}
		}
		
		public int getColumnCount() {
			return columnsNumber;
		}
		
		public int getRowCount() {
			return rowNumbers;
		}
		
		public String getColumnName(int column) {
			return HEADER[column];
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			
			if(tableElement.getTimestenPartitionType() == TTPartitionType.HASH) {
				// The column index is not checked here because hash models have only one column.
				return tableElement.getColumns()[rowIndex];
			} else if(tableElement.getTimestenPartitionType() == TTPartitionType.REFERENCE) {
				if(columnIndex == 0) {
					return localColumns[rowIndex];
				} else if(columnIndex == 1) {
					return remoteColumns[rowIndex];
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}	
}
