/*
 * Shows a database's status summary: labels for its status, application and system connection
 * counts and distribution, above a sortable read-only table with one row per element. update
 * builds sorted entries from the database's elements on the calling thread and parks them in
 * pendingData. updateLabels then runs setLabelText on the event thread, which swaps them into
 * tableData and refreshes labels, column widths and the table. The model, the tooltip and the
 * status cell renderer all read tableData by model row index. A single blank placeholder row is
 * shown until the first update.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.Element;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;

public class DatabaseSummaryPanel extends JPanel {
    
	private static final long serialVersionUID = 1L;
	private static final String EMPTY_STRING = "";

    /**
     * Backing list of the table model. After construction its contents change only inside
     * setLabelText, which update always reaches on the event thread, so readers on that thread see
     * a whole set of rows.
     */
    private ArrayList<DBSummaryEntry> tableData; 	
	private JLabel dbstatusLabel;
	private JLabel connectionsLabel;
	private JLabel connectionNumberLabel;
	private JLabel sysConnectionsLabel;
	private JLabel distributedInLabel;
	/**
	 * Null until the first update, so the connection-count click handler does nothing before then.
	 */
	private DatabaseObject currentDB; 
	private Logger logger;
	private DatabaseSummaryTableModel _model;
	private JTable _table;
	private JScrollPane _scrollPane;
	/**
	 * Hands rows from the thread calling update to the event thread. setLabelText takes them with
	 * getAndSet(null), so each batch is used at most once; if two updates set rows before either
	 * refresh runs, the later batch wins and the other refresh finds null and keeps the current
	 * rows.
	 */
	private final AtomicReference<ArrayList<DBSummaryEntry>> pendingData = new AtomicReference<ArrayList<DBSummaryEntry>>();

	/**
	 * Order must match the ColIdx ordinals, because every column lookup compares an index with
	 * ordinal(); both hold 12 entries.
	 */
	private final String[] HEADER = {Messages.getString("TimesTenGrid.element"), Messages.getString("TimesTen.common.hostName"), Messages.getString("TimesTenGrid.instanceName"),
			Messages.getString("TimesTenGrid.elemInDistMap"), Messages.getString("TimesTenGrid.hostDSG"), Messages.getString("TimesTenGrid.replicaSet"),
			Messages.getString("TimesTenGrid.daemonPortColumn"), Messages.getString("TimesTenGrid.csPortColumn"), 
			Messages.getString("TimesTenGrid.daemonstatus"), Messages.getString("TimesTenGrid.serverstatus"), Messages.getString("TimesTenGrid.dbstatus"), Messages.getString("TimesTenGrid.message")};
	
	enum ColIdx {ELEMENTID, HOST, INSTANCE, IN_DIST_MAP, DSG, REPLICA_SET, DAEMON_PORT, SERVER_PORT, DAEMON_STATUS, SERVER_STATUS, STATUS, MESSAGE};
	
	public DatabaseSummaryPanel() {
		super();
		tableData = new ArrayList<DBSummaryEntry>();
		logger = Logger.getLogger(this.getClass().getName());
		initGUI();
	}

	/**
	 * Builds the components and layout and ends with setDefaultLabels, which needs the labels,
	 * _model and _table created here.
	 */
	public void initGUI() {
		
		setLayout(new GridBagLayout());
		
		_model = new DatabaseSummaryTableModel();
		
		dbstatusLabel = new JLabel();
		
		connectionsLabel = new JLabel();
		sysConnectionsLabel = new JLabel();
		connectionNumberLabel = new JLabel();
		
		// Only a left click after an update has set currentDB opens the detailed connections view.
		connectionNumberLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {     
            	if(!SwingUtilities.isLeftMouseButton(e)) return;
            	if(currentDB == null) return;
        		DBDetailedConnectionsPanel.showDetailedConnections(currentDB);
            }
        });
		
		distributedInLabel = new JLabel();
		
		_table = new JTable(_model){
			private static final long serialVersionUID = 1L;
			// Status columns get an Up or Down text taken from the entry, any other column the
			// cell value's string. A runtime failure, such as a null cell value from an entry
			// without a message, is logged and the empty tip is returned.
			public String getToolTipText(MouseEvent e) {
                String tip = "";
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                int realRowIndex = _table.convertRowIndexToModel(rowIndex);
                
                try{
                	if(colIndex == ColIdx.SERVER_STATUS.ordinal()){
                		boolean up = tableData.get(realRowIndex).getServerStatus();
                		tip = up ? Messages.getString("TimesTenGrid.up") : Messages.getString("TimesTenGrid.down");
                	}
                	else if(colIndex == ColIdx.DAEMON_STATUS.ordinal()){
                		boolean up = tableData.get(realRowIndex).getDaemonStatus();
                		tip = up ? Messages.getString("TimesTenGrid.up") : Messages.getString("TimesTenGrid.down");
                	}
                	else{ 
                		// Takes the view row index, because JTable.getValueAt converts to the
                		// model row itself.
                		Object value = _table.getValueAt(rowIndex, colIndex);
                		tip = value.toString();
                	}
                }
                catch(RuntimeException re){
                	logger.log(Level.SEVERE, re.getMessage());
                }

                return tip;
            }
		}; 
		
		// Auto-resize is off so the widths set by TableColumnSizer stay, and the scroll pane
		// scrolls sideways when the columns are wider than the view.
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		_table.setRowSelectionAllowed(false);
		_table.setColumnSelectionAllowed(false);
		// The row sorter makes view and model row order differ, which is why the tooltip and
		// renderer convert row indices before indexing tableData.
		_table.setAutoCreateRowSorter(true);
		TableColumnModel cm = _table.getColumnModel();
		// Both status columns draw icon and text through IconTextCellRenderer instead of the bare
		// Icon value the model returns.
		cm.getColumn(ColIdx.SERVER_STATUS.ordinal()).setCellRenderer(new IconTextCellRenderer());
		cm.getColumn(ColIdx.DAEMON_STATUS.ordinal()).setCellRenderer(new IconTextCellRenderer());
		
		_scrollPane = new JScrollPane(_table);
		
		JPanel rippleStuff = new JPanel();
		rippleStuff.setLayout(new FlowLayout());
		rippleStuff.add(connectionsLabel);
		rippleStuff.add(connectionNumberLabel);
		// The -5 left inset offsets FlowLayout's default 5-pixel gap, so the connection text lines
		// up with the other labels at the 10-pixel inset.
		rippleStuff.setBorder(new EmptyBorder(0, -5, 0, 0));
		Common.styleAsHyperLink(connectionNumberLabel);
		
		// Rows 0 to 3 hold labels that keep their preferred size; row 4 is the only one with
		// vertical weight, so the table takes all extra height and fills both ways.
		add(dbstatusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));
		add(rippleStuff, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
		add(sysConnectionsLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
		add(distributedInLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
		add(_scrollPane, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
		setDefaultLabels();
	}
	
	/**
	 * Fills every label with empty arguments and adds one placeholder row; called once from
	 * initGUI.
	 */
	private void setDefaultLabels(){
		final String s = EMPTY_STRING;
		String unknown = s;
		dbstatusLabel.setText(MessageFormat.format(Messages.getString("TimesTenGrid.dbStatusLabel"), s, unknown));				 //$NON-NLS-1$
		connectionsLabel.setText(MessageFormat.format(Messages.getString("TimesTenGrid.dbAppConnLabel"), s));					 //$NON-NLS-1$
		connectionNumberLabel.setText(s);
		sysConnectionsLabel.setText(MessageFormat.format(Messages.getString("TimesTenGrid.dbSysConnLabel"), s, unknown)); 		 //$NON-NLS-1$			 
		distributedInLabel.setText(MessageFormat.format(Messages.getString("TimesTenGrid.dbDistIn"), unknown)); //$NON-NLS-1$
		
		// placeholder row shown until the first update
		DBSummaryEntry dummy = new DBSummaryEntry();
		dummy.setHostName(s);
		dummy.setInstanceName(s);
		dummy.setServerPort(s);
		dummy.setDaemonPort(s);
		dummy.setDbStatus(s);
		dummy.setDataSpaceGroup(0);
		dummy.setReplicaSet(0);
		dummy.setServerStatus(false);
		dummy.setDaemonStatus(false);
		dummy.setStatusAvailable(false);
		dummy.setInDistMap(false);
		dummy.setMessage(s);
		dummy.setElementId(0);
		// The placeholder stays until the first update's rows replace the list in setLabelText.
		// Its statusAvailable is false, so both status cells read Unknown.
		tableData.add(dummy);
		
		TableColumnSizer.setColumnsWidthToFit(_table, true, true);
		_model.fireTableDataChanged();
	}
	
	/**
	 * Reads tableData directly, so the model holds no copy, and its row count follows whatever the
	 * list holds at paint time.
	 */
	private class DatabaseSummaryTableModel extends AbstractTableModel {
		 
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return tableData.size();
		}

		public int getColumnCount() {
			return HEADER.length;
		}

		/**
		 * Each column maps to one entry field. Element id and data space group come back as boxed
		 * ints, the status columns as the up or down icon, and the distribution flag as a yes or
		 * no string; an index outside ColIdx gives null.
		 */
		public Object getValueAt(int rowIndex, int colIndex) { 
			if(colIndex == ColIdx.INSTANCE.ordinal()){
				String instName = tableData.get(rowIndex).getInstanceName();
				return instName;
			}
			else if(colIndex == ColIdx.HOST.ordinal()){
				String host = tableData.get(rowIndex).getHostName();
				return host;
			}
			else if(colIndex == ColIdx.DAEMON_PORT.ordinal()){
				String daemonPort = tableData.get(rowIndex).getDaemonPort();
				return daemonPort;
			}
			else if(colIndex == ColIdx.SERVER_PORT.ordinal()){
				String serverPort = tableData.get(rowIndex).getServerPort();
				return serverPort;
			}
			else if(colIndex == ColIdx.STATUS.ordinal()){
				String dbStatus = tableData.get(rowIndex).getDbStatus();
				return dbStatus;
			} 
			else if(colIndex == ColIdx.SERVER_STATUS.ordinal()){
				boolean up = tableData.get(rowIndex).getServerStatus();
				Icon icon = up ? Common.UP_ICON : Common.DOWN_ICON;
				return icon;
			}  
			else if(colIndex == ColIdx.DAEMON_STATUS.ordinal()){
				boolean up = tableData.get(rowIndex).getDaemonStatus();
				Icon icon = up ? Common.UP_ICON : Common.DOWN_ICON;
				return icon;
			}
			else if(colIndex == ColIdx.IN_DIST_MAP.ordinal()){
				boolean b = tableData.get(rowIndex).isInDistMap();
				String inDistMap = b ? Messages.getString("TimesTen.common.yes") : Messages.getString("TimesTen.common.no");
				return inDistMap;
			}
			else if(colIndex == ColIdx.MESSAGE.ordinal()){
				String msg = tableData.get(rowIndex).getMessage();
				return msg;
			} 
			else if(colIndex == ColIdx.ELEMENTID.ordinal()){
				int elementId = tableData.get(rowIndex).getElementId();
				return elementId;
			} 
			else if(colIndex == ColIdx.DSG.ordinal()){
				int dsg = tableData.get(rowIndex).getDataSpaceGroup();
				return dsg;
			} 
			else if(colIndex == ColIdx.REPLICA_SET.ordinal()){
				// The replica set shows only for elements in the distribution map; for example, an
				// entry with inDistMap false and replicaSet 3 shows an empty cell.
				boolean b = tableData.get(rowIndex).isInDistMap();
				if(b){
					int replicaSet = tableData.get(rowIndex).getReplicaSet();
					return replicaSet;
				}
				else{
					return EMPTY_STRING;
				}
			} 
			else{
				return null;
			} 
		}
		
		@Override
		public String getColumnName(int columnIndex) {
			return HEADER[columnIndex];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		} 
	}
	 
	/**
	 * Rebuilds all rows from the database and sorts them. The labels and the table refresh happen
	 * on the event thread. The rows are built on the calling thread and swapped into the shared
	 * list on the event thread. A null database throws at getAllElements.
	 */
	public void update(final DatabaseObject database, final boolean timeDependentStuffAvailable) {
		ArrayList<DBSummaryEntry> rows = new ArrayList<DBSummaryEntry>();
		// Stored before the rows are built, so a click from this point opens details for the new
		// database.
		currentDB = database;
		for(Element e : database.getAllElements()){
			DBSummaryEntry dummy = new DBSummaryEntry();
			dummy.setHostName(e.getInstance().getHost().getName());
			dummy.setInstanceName(e.getInstance().getName());
 
			// Ports are kept as strings, so those columns display them as text.
			dummy.setServerPort(String.valueOf(e.getInstance().getCSPort()));
			dummy.setDaemonPort(String.valueOf(e.getInstance().getDaemonPort()));
			dummy.setDbStatus(e.getState());
			dummy.setDataSpaceGroup(e.getInstance().getDSG());
			dummy.setReplicaSet(e.getReplicaSet());
			dummy.setServerStatus(e.getInstance().getCSState()); 
			dummy.setDaemonStatus(e.getInstance().getDaemonStatus()); 
			dummy.setInDistMap(e.isInCurrentDistMap()); 
			dummy.setMessage(e.getMessage()); 
			dummy.setElementId(e.getId()); 
			// The same flag goes on every row; when false, the renderer shows Unknown in both
			// status columns.
			dummy.setStatusAvailable(timeDependentStuffAvailable); 
			rows.add(dummy);
		}
		
		// Orders by DBSummaryEntry.compareTo: elements in the distribution map first, then
		// ascending element id.
		Collections.sort(rows); 
		// Published before updateLabels so that setLabelText, on the event thread, can take the
		// new rows.
		pendingData.set(rows);
		updateLabels(database);
	}
	
	private void setLabelText(DatabaseObject database){
		// Null means no new rows or that another refresh already took them; then only the labels
		// are refreshed and the table keeps its current rows.
		ArrayList<DBSummaryEntry> rows = pendingData.getAndSet(null);
		if(rows != null){
			tableData.clear();
			tableData.addAll(rows);
		}
		dbstatusLabel.setText(MessageFormat.format(Messages.getString("TimesTenGrid.dbStatusLabel"), database.getName(), database.getDBStatus().getSummary())); //$NON-NLS-1$
		connectionsLabel.setText(MessageFormat.format(Messages.getString("TimesTenGrid.dbAppConnLabel"),database.getName())); //$NON-NLS-1$
		connectionNumberLabel.setText(Integer.toString(database.getAppConnections()));
		sysConnectionsLabel.setText(MessageFormat.format(Messages.getString("TimesTenGrid.dbSysConnLabel"), database.getName(), database.getSystemConnections())); //$NON-NLS-1$
  		// Shows how many elements the database's current distribution map holds.
  		distributedInLabel.setText(MessageFormat.format(Messages.getString("TimesTenGrid.dbDistIn"), database.getDistributionMap().getElementsInDistMap().size())); //$NON-NLS-1$
		// Widths are refit and listeners notified after the swap, so the sizing and repaint see
		// the new rows.
		TableColumnSizer.setColumnsWidthToFit(_table, true, true);
		_model.fireTableDataChanged();
	}

	/**
	 * Runs setLabelText at once when already on the event thread, since invokeAndWait cannot be
	 * called from that thread.
	 */
	private void updateLabels(final DatabaseObject database) {
		if(SwingUtilities.isEventDispatchThread()){
			setLabelText(database);
		}
		else{
			try {
				// Blocks the caller until the labels and table have refreshed. A failure or
				// interrupt is logged, and the interrupt flag is restored.
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run() {
						setLabelText(database);
					}
				});
			} catch (InvocationTargetException e) {
				logger.log(Level.SEVERE, e.getMessage(), e.getCause());
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
				Thread.currentThread().interrupt();
			}
		}
		
	}

	/**
	 * Display values for one element, copied out of the database objects by update or set blank
	 * for the placeholder.
	 */
	private static class DBSummaryEntry implements Comparable<DBSummaryEntry>{

		private String instanceName;
		private String hostName;
		private String daemonPort;
		private String serverPort;
		private String dbStatus;
		private boolean serverUp;
		private boolean daemonUp;
		private boolean inDistMap;
		private String message;
		private int elementId;
		private int dataSpaceGroup;
		private int replicaSet;
		/**
		 * False makes the status columns render Unknown whatever serverUp and daemonUp hold.
		 */
		private boolean statusAvailable;

		public String getInstanceName() {
			return instanceName;
		}

		public void setInstanceName(String instanceName) {
			this.instanceName = instanceName;
		}

		public String getHostName() {
			return hostName;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}

		public String getDaemonPort() {
			return daemonPort;
		}

		public void setDaemonPort(String daemonPort) {
			this.daemonPort = daemonPort;
		}

		public String getServerPort() {
			return serverPort;
		}

		public void setServerPort(String serverPort) {
			this.serverPort = serverPort;
		}

		public String getDbStatus() {
			return dbStatus;
		}

		public void setDbStatus(String status) {
			this.dbStatus = status;
		}

		public int getDataSpaceGroup() {
			return dataSpaceGroup;
		}

		public void setDataSpaceGroup(int dataSpaceGroup) {
			this.dataSpaceGroup = dataSpaceGroup;
		}

		public int getReplicaSet() {
			return replicaSet;
		}

		public void setReplicaSet(int replicaSet) {
			this.replicaSet = replicaSet;
		}

		public boolean getServerStatus() {
			return serverUp;
		}

		public void setServerStatus(boolean up) {
			this.serverUp = up;
		}

		public boolean getDaemonStatus() {
			return daemonUp;
		}

		public void setDaemonStatus(boolean up) {
			this.daemonUp = up;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public boolean isInDistMap() {
			return inDistMap;
		}

		public void setInDistMap(boolean inDistMap) {
			this.inDistMap = inDistMap;
		}

		public int getElementId() {
			return elementId;
		}

		public void setElementId(int elementId) {
			this.elementId = elementId;
		}

		public boolean isStatusAvailable() {
			return statusAvailable;
		}

		public void setStatusAvailable(boolean statusAvailable) {
			this.statusAvailable = statusAvailable;
		}

		@Override
		public int compareTo(DBSummaryEntry o) { 
			// Boolean orders false before true, and comparing the other entry's flag against this
			// one reverses that, putting in-map entries first. For example, entries (true, id 5),
			// (false, id 1) and (true, id 2) sort to ids 2, 5, 1.
			int i = new Boolean(o.isInDistMap()).compareTo(this.isInDistMap());
			// Only when both flags match does the element id decide, ascending; Integer.compareTo
			// returns -1, 0 or 1, so no subtraction can overflow.
			i = i == 0 ? new Integer(this.getElementId()).compareTo(o.getElementId()) : i;
			return i;
		}
	}

	private class IconTextCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// row is a view index; the model row is needed to pick the matching entry from
			// tableData.
			int realRowIndex = _table.convertRowIndexToModel(row);
			JLabel l = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, realRowIndex, column);
			boolean timeDependentStuffAvailable = tableData.get(realRowIndex).isStatusAvailable();
			// Without status data the cell shows centered Unknown text and no icon, replacing the
			// icon that DefaultTableCellRenderer may have set.
			if(!timeDependentStuffAvailable){
				l.setText(Messages.getString("TimesTen.common.unknown"));
				l.setIcon(null);
				l.setHorizontalAlignment(SwingConstants.CENTER);
				return l;
			}
			// Stays false for any other column, though this renderer is installed only on the two
			// status columns.
			boolean up = false;
			if(column == ColIdx.SERVER_STATUS.ordinal()){
				up = tableData.get(realRowIndex).getServerStatus();
			}
			else if(column == ColIdx.DAEMON_STATUS.ordinal()){
				up = tableData.get(realRowIndex).getDaemonStatus();
			} 
				
			// Text and icon both come from the entry, so the cell reads Up or Down beside the
			// matching icon.
			l.setText(up ? Messages.getString("TimesTenGrid.up") : Messages.getString("TimesTenGrid.down"));
			l.setIcon(up ? Common.UP_ICON : Common.DOWN_ICON);
			l.setHorizontalAlignment(SwingConstants.CENTER);
			return l;
		}
	}
}
