/*
 * Drives the database step of the grid shutdown wizard. It lists the grid's created databases with
 * their status and application connection count. On grids at 18.1.2.0.0 or later it adds a per-row
 * force-disconnect checkbox. The stop button asks for confirmation when connections exist, then
 * hands over to the base class's performAction. executeCommand sends a stop script command for
 * each loaded database. updateStatus runs through the worker, polls until the databases unload,
 * and swaps the new list and checkbox flags in on the event thread.
 */
package oracle.dbtools.raptor.timesten.grid.shutdown;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.json.JsonException;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BaseTraversablePanel;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.database.DBDetailedConnectionsPanel;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class DatabaseTraversablePanel extends BaseTraversablePanel
{
	/**
	 * Entries are ordered to match DBColIdx; getColumnCount drops the last one when force
	 * disconnect is not supported.
	 */
	private static final String[] HEADER = { Messages.getString("TimesTenGrid.databaseColumn"), Messages.getString("TimesTen.common.status"), Messages.getString("TimesTenGrid.appConnections"), Messages.getString("TimesTenGrid.forceDisconnect") };
	private List<DatabaseObject> databases;
	private boolean dbLoaded;
	private boolean isDBDisconnectSupported;
	
	/**
	 * One flag per table row, replaced by a new all-false array whenever updateStatus finds
	 * databases; while it is null the checkbox column reads as null and edits to it go to the
	 * superclass.
	 */
	private boolean[] forceDisconnArray;
	/**
	 * Fixed column positions shared by the model, the renderers and the click handler.
	 */
	private enum DBColIdx 
	{
		DATABASE(0), STATUS(1), CONNECTIONS(2), FORCE_DISCONNECT(3); 
        private final int value;
	    private DBColIdx(int value)
	    {
	         this.value = value;
	    }
	    public int getValue()
	    {
	        return value;
	    }
	};
	
	private static final long serialVersionUID = 1L;
	
	public DatabaseTraversablePanel()
	{
		super(false);
		databases = new ArrayList<DatabaseObject>();

		// Decides whether the force-disconnect column exists and is editable, and whether stop
		// commands carry -dbDisconnect.
		isDBDisconnectSupported = Common.gridVersionGreaterThanOrEqual(currentGrid,"18.1.2.0.0");
		initGUI();
	}
	
	@Override
	protected void initGUI() 
	{
		super.initGUI();
		
		model = new DatabasesModel();
		
		this._objTable = new JTable(model)
		{
			private static final long serialVersionUID = 1L;

			// Tooltip shows the hovered cell's value as text, or an empty string when the value is
			// null.
			public String getToolTipText(MouseEvent e) 
			{
				String tip = "";
				Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);
				
				Object value = _objTable.getValueAt(rowIndex, colIndex);

				return value == null ? tip : value.toString();
			}
		};
		
		DefaultTableCellRenderer r1 = (DefaultTableCellRenderer) this._objTable.getTableHeader().getDefaultRenderer();
		r1.setHorizontalAlignment(SwingConstants.CENTER);
		
		TableColumnModel tcm = this._objTable.getColumnModel();
		tcm.getColumn(DBColIdx.DATABASE.getValue()).setCellRenderer(centerRenderer);
		tcm.getColumn(DBColIdx.STATUS.getValue()).setCellRenderer(centerRenderer);
		// The connection count is drawn like a link; the mouse listener below opens the details.
		tcm.getColumn(DBColIdx.CONNECTIONS.getValue()).setCellRenderer(new HyperLinkCellRenderer());
		
		this._objTable.setRowHeight(30);
		TableColumnSizer.setColumnsWidthToFit(this._objTable, true, true);
		this._objTable.addMouseListener(new MouseAdapter() 
		{
			 public void mouseClicked(MouseEvent e) 
			 {
		        if (SwingUtilities.isLeftMouseButton(e)) 
		        {
		        	// Only left clicks in the connections column open details, using the selected
		        	// row as the index into databases.
		        	if (_objTable.columnAtPoint(e.getPoint())==DBColIdx.CONNECTIONS.getValue())
		        	{
		        		DatabaseObject db = databases.get(_objTable.getSelectedRow());
		        		if(db == null)
		        			return;
		        		DBDetailedConnectionsPanel.showDetailedConnections(db);
		        	}
		        }
		    }
		});
		this.add(new JScrollPane(this._objTable), new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		this.actionBtn.setText(Messages.getString("TimesTenGrid.databaseStop"));
		// Drops the first listener installed by the base class so the connection check below runs
		// before performAction.
		this.actionBtn.removeActionListener(actionBtn.getActionListeners()[0]);
		this.actionBtn.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Scans until the first database with at least one application connection.
				boolean dbWithConnection = false;
				// check if the DB has connections
				for(DatabaseObject db : databases)
				{
					if (db.getAppConnections()>0)
					{
						dbWithConnection = true;
						break;
					}
				}
				
				// Ask for confirmation if any database still has application connections
				if (dbWithConnection && !Common.displayConfirm(DatabaseTraversablePanel.this, 
						Messages.getString("TimesTenGrid.dbWithAppConn"), 
						Messages.getString("TimesTenGrid.unloadDBsTitle"), null))
					return;
				
				performAction();
			}
		});
	}
	
	public void onEntry(TraversableContext context)
	{
		this.dataContext = context;
		// All three wizard buttons start disabled; enableWizardButtons re-enables one once a
		// status update finishes.
		this.dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);

		// Takes the grid's list before launchUpdater starts the background refresh that fills in
		// status.
		databases = this.currentGrid.getCreatedDatabases();
		
		this.launchUpdater();
	}
	
	public void onExit(TraversableContext context) throws TraversalException
	{
		boolean confirmFromUser = false;
		
		// Leaving while any database is still loaded needs the user's consent; throwing
		// TraversalException keeps the wizard on this page.
		if (Common.loadedDBsCount(databases)>0)
		{
			confirmFromUser = Common.displayConfirm(this, 
					Messages.getString("TimesTenGrid.dbsNotUnloaded"), 
					Messages.getString("TimesTenGrid.dbsNotUnloadedTitle"), null);
			if (!confirmFromUser)
			{
				// don't leave yet
				throw new TraversalException(null);
			}
		}
		
		// Resets the refresh choice to its first entry and stops auto refresh so polling ends once
		// the page is left.
		refreshIntervalCmb.setSelectedIndex(0);
		this.shutdownAutoRefresh();
	}
	
	public Object getExitTransition() 
	{
		return "Instances"; //$NON-NLS-1$
	}
	
	/**
	 * Reads databases and forceDisconnArray live, so one row per database in the current list.
	 */
	private class DatabasesModel extends AbstractTableModel 
	{
		
		public int getRowCount() 
		{
			return databases.size();
		}

		public int getColumnCount() 
		{
			// With four headers and no disconnect support, three columns are reported and index 3
			// never reaches the table.
			return isDBDisconnectSupported ? HEADER.length : HEADER.length - 1;
		}

		public Object getValueAt(int rowIndex, int colIndex) 
		{
			if (colIndex == DBColIdx.DATABASE.getValue())
			{
				return databases.get(rowIndex).getName();
			}
			else if(colIndex == DBColIdx.STATUS.getValue())
			{
				return databases.get(rowIndex).getDBStatus().getSummary();
			}
			else if(colIndex == DBColIdx.CONNECTIONS.getValue())
			{
				return databases.get(rowIndex).getAppConnections();
			}
			else if(colIndex == DBColIdx.FORCE_DISCONNECT.getValue() && forceDisconnArray != null)
			{
				// Returns a Boolean, which the table draws as a checkbox because getColumnClass
				// reports Boolean.class for this column.
				return forceDisconnArray[rowIndex];
			}
			else
				return null;
		}
		
		public void setValueAt(Object value, int rowIndex, int colIndex) 
		{
			if(colIndex == DBColIdx.FORCE_DISCONNECT.getValue() && forceDisconnArray != null)
			{
				// The checkbox editor supplies a Boolean, stored straight into the row's flag.
				forceDisconnArray[rowIndex] = (Boolean) value;
				
			}
			else
				super.setValueAt(value, rowIndex, colIndex);
		}

		@Override
		public String getColumnName(int colIndex) 
		{
			return HEADER[colIndex];
		}
		 
		@Override
		public boolean isCellEditable(int row, int column)
		{
			if(isDBDisconnectSupported && column == DBColIdx.FORCE_DISCONNECT.getValue())
				return true;
			else
				return false;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			if(isDBDisconnectSupported && columnIndex == DBColIdx.FORCE_DISCONNECT.getValue())
				return Boolean.class;
			else
				return String.class;
		}
	}
	
	@Override
	protected void executeCommand()
	{
		// The row counter advances for every database, loaded or not, so each flag stays matched
		// to its table row.
		int idx = 0;
		for(DatabaseObject db : databases)
		{
			// forceDisconnArray is indexed by table row
			int row = idx++;
			// Only loaded, partially loaded or loading databases get a stop command; the rest are
			// skipped.
			if ((db.getDBStatus().isLoaded() || db.getDBStatus().isPartiallyLoaded() || db.getDBStatus().isLoading()))
			{
				GridCommand cmd = GridCommand.PERL_STOP_DATABASE;
				// Options that are off become empty strings passed to prepareCommand.
				String dbDiscCmd = isDBDisconnectSupported?"-dbDisconnect":""; //$NON-NLS-1$
				String forceDisconnCmd = forceDisconnArray[row]?"-forceDisconnect":""; //$NON-NLS-1$
				cmd.prepareCommand(db.getName(), dbDiscCmd, forceDisconnCmd);
				try 
				{
					worker.firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.unloadingDBCommand"), db.getName())); //$NON-NLS-1$
					// Each script output byte is queued to the event thread and buffered; when a
					// newline arrives, the line is appended to the output pane in the Regular
					// style, logged without its newline, and the buffer is cleared.
					currentGrid.getExecutor().executePerlScriptCommand(cmd, new OutputStream() 
					{
						private StringBuilder string = new StringBuilder();
						@Override
						public void write(int b) throws IOException 
						{
							SwingUtilities.invokeLater(() -> {
								try
								{
									string.append(Character.toString((char) b));
									if (Character.toString((char) b).equalsIgnoreCase(NEW_LINE)) 
									{
										StyledDocument doc = outputPane.getStyledDocument();
										doc.insertString(doc.getLength(), string.toString(), doc.getStyle("Regular")); //$NON-NLS-1$
										logger.info(string.substring(0, string.length() - 1).toString());
										string.delete(0, string.length());
									}
								} catch (BadLocationException e) {
								}
							});
						}	
					});
					// Success is reported on the panel itself, while progress goes through the
					// worker.
					this.firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.successStopDBCommand"), db.getName())); //$NON-NLS-1$
				} 
				catch (GridCommandException e) 
				{
					logger.severe(e.getMessage());
					printMessageInPanel(e.getMessage());
					this.firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.failedStopDBCommand"), db.getName())); //$NON-NLS-1$
				} 
			}
		}
	}
	
	@Override
	protected void updateStatus(boolean printMsg) throws GridCommandException, JsonException
	{
		worker.firePropertyChange("message", null, Messages.getString("TimesTenGrid.updateGridTask")); //$NON-NLS-1$
		// Grid models are refreshed and diffed before database status is reread.
		currentGrid.refreshGridModels();
		currentGrid.getGridCurrentModel().diff(currentGrid);
		worker.firePropertyChange("message", null, Messages.getString("TimesTenGrid.updateDBsStatus")); //$NON-NLS-1$
		currentGrid.updateDatabasesStatus();
		final List<DatabaseObject> dbs = this.currentGrid.getCreatedDatabases();
		
		// A fresh all-false array sized to the new list clears earlier choices; with no databases
		// the current array is kept.
		final boolean[] disconnArray = dbs.size() > 0 ? new boolean[dbs.size()] : forceDisconnArray;
		
		this.updateLastRefresh();
		
		int count = 0;
		int maxCount = 60;
		// Polls only after a command ran, at most 60 rounds 5 seconds apart, about five minutes.
		// unloadedDBs actually holds the loaded count, so with 3 databases and 1 still loaded the
		// message reads 2 of 3.
		while (worker.commandExecuted() && count < maxCount)
		{
			int unloadedDBs = Common.loadedDBsCount(dbs);
			worker.firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.DBsUnloadedCount"), dbs.size()-unloadedDBs, dbs.size())); //$NON-NLS-1$
			if (unloadedDBs == 0)
				break;
			
			try 
			{
				Thread.sleep(5000);
			} 
			catch (InterruptedException e) 
			{
				logger.warning("Interrupted while waiting to get databases status (grid->shuwdown): "+e.getMessage()); //$NON-NLS-1$
				// Restores the interrupt flag and stops polling; the remaining steps still run.
				Thread.currentThread().interrupt();
				break;
			}
			worker.firePropertyChange("message", null, Messages.getString("TimesTenGrid.updateDBsStatus")); //$NON-NLS-1$
			currentGrid.updateDatabasesStatus();
			this.updateLastRefresh();
			count++;
		}

		worker.firePropertyChange("message", null, Messages.getString("TimesTenGrid.updateDBsConnCount")); //$NON-NLS-1$
		// Connection counts are refreshed after polling so the table shows post-stop values.
		currentGrid.updateDatabasesConnections(true);

		// allRight holds only when no database is loaded; dbLoaded is its opposite and enables the
		// stop button.
		allRight = true;
		dbLoaded = false;
		
		if(Common.loadedDBsCount(dbs) > 0 )
		{
			allRight = false;
			dbLoaded = true;
		}
		
		// List and flags are swapped together on the event thread so the model reads a matched
		// pair.
		Runnable guiUpdate = () -> {
			databases = dbs;
			forceDisconnArray = disconnArray;
			updateGUIComponents();
		};
		if (SwingUtilities.isEventDispatchThread())
			guiUpdate.run();
		else
			SwingUtilities.invokeLater(guiUpdate);
	
		// The success message appears only when nothing is loaded, databases exist and the caller
		// asked for it.
		if (allRight)
		if (!dbs.isEmpty() && printMsg)
			printMessageInPanel(Messages.getString("TimesTenGrid.dbUnLoaded"));
	}
	
	private void updateGUIComponents()
	{
		enableWizardButtons();
		
		this.actionBtn.setEnabled(dbLoaded);
		
		// Redraws all rows, then refits column widths to the new contents.
		model.fireTableDataChanged();
		TableColumnSizer.setColumnsWidthToFit(_objTable, true, true);
	}
	
	@Override
	protected void enableWizardButtons()
	{
		// Only the middle flag can be true, once everything is unloaded or the stop button has
		// been used.
		this.dataContext.getWizardCallbacks().wizardEnableButtons(
				false, 
				allRight || actionBtnClicked, 
				false);
	}
	
	/**
	 * Draws the value as blue, underlined, centered text by deriving a font with the underline
	 * attribute.
	 */
	private class HyperLinkCellRenderer extends DefaultTableCellRenderer 
	{
		public Component getTableCellRendererComponent(JTable table,
				  Object value, boolean isSelected, boolean hasFocus,
				  int row, int column) 
		{
				  JLabel label = (JLabel) super.getTableCellRendererComponent(table, value,
			              isSelected, hasFocus, row, column);

				  Font font = label.getFont();
				  Map attributes = font.getAttributes();
				  attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);

				  label.setHorizontalAlignment( SwingConstants.CENTER );
				  label.setForeground(Color.BLUE);
				  label.setFont(font.deriveFont(attributes));
			return label;
		}
	}
}
