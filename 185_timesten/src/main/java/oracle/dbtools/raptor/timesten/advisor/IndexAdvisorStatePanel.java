/*
 * Shows the rows returned by the ttIndexAdviceCaptureInfoGet() call in a read-only, sortable
 * table. Construction builds the GUI and starts generateState at once: a SwingWorker fills
 * MyTableModel from the panel's connection while a modal progress monitor runs, and the worker
 * finishes the monitor when it ends. The Refresh button reruns the query in a second worker with
 * its own ProgressMonitor and re-enables itself when that worker ends. Each successful query sets
 * a synchronized flag, and isTheCaptureStateKnown blocks on that flag, so other threads can wait
 * for the first load.
 */
package oracle.dbtools.raptor.timesten.advisor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;

/**
 * 
 * IndexAdvisorStatePanel is a display panel for a table with information about the progress of capturing the information needed for IndexAdvisor.
 * 
 *
 */
public class IndexAdvisorStatePanel extends JPanel
{
    /**
     * Logger named after the package; it records interruptions, text insertion failures and SQL
     * failures.
     */
    private static Logger LOGGER = Logger.getLogger(IndexAdvisorStatePanel.class.getPackage().getName());
	private MyTableModel theAdvisorStateModel;
	private JTable theAdvisorState;
	/**
	 * The stored procedure call run with Statement.executeQuery; initModel reads its result
	 * columns by name.
	 */
	private final String theAdvisorStateSql = "call ttIndexAdviceCaptureInfoGet()";
	/**
	 * Indeterminate modal monitor used only for the load that generateState starts; its detail
	 * area shows _scrollPane, where progress text is appended.
	 */
	private IndeterminateProgressMonitor _progressMonitor = null; 
	private final Connection theConnection;
	private JTextPane _pane = new JTextPane();
	private JScrollPane _scrollPane = new JScrollPane(_pane);
	/**
	 * Guarded by this object's lock through the synchronized setter and getter. It starts false
	 * and becomes true only after a query finishes without SQLException.
	 */
	private Boolean theCaptureStateKnown = false;
	private JButton theRefreshButton;
	private DBObject _dbObject;
	private JEWTDialog _dialog;
	private static final String PROGRESS = "progress";
	private static final String CONNECTION = Messages.getString("IndexAdvisor.connection");
	private static final String DATABASE = Messages.getString("IndexAdvisor.database");
	private static final String EXECUTE_SQL = Messages.getString("IndexAdvisor.executeSQL");
	private static final String PREPARE_SQL = Messages.getString("IndexAdvisor.prepareSQL");
	private static final String IN_PROGRESS = Messages.getString("IndexAdvisor.inProgress");
	private static final String COMPLETED = Messages.getString("IndexAdvisor.completed");
	/**
	 * Header labels in display order. Their count sets the model's column count, so it must match
	 * the eight entries of _columnClasses and the cases in getValueAt.
	 */
	private final String[] _columnNames = { Messages.getString("IndexAdvisor.connectionId"), Messages.getString("IndexAdvisor.captureLevel"),
		Messages.getString("IndexAdvisor.captureMode"), Messages.getString("IndexAdvisor.captureState"), Messages.getString("IndexAdvisor.preparedCount"),
		Messages.getString("IndexAdvisor.executeCount"), Messages.getString("IndexAdvisor.startTime"), Messages.getString("IndexAdvisor.endTime")};

	/**
	 * Waits on this object until the flag is true, waking on notify from setTheCaptureStateKnown
	 * or every five seconds to check again. An interrupt is logged and the loop goes on, so the
	 * method can only return true. Because the flag is set only after a successful query, a caller
	 * keeps waiting while every query fails.
	 */
	public synchronized boolean isTheCaptureStateKnown()
	{
		while (!getTheCaptureStateKnown())
        {
            try
            {
                wait(5000);
                if (getTheCaptureStateKnown())
                {
                    return true;
                }
            }
            catch (InterruptedException e)
            {
                LOGGER.log(Level.SEVERE, "Interruption exception", e);
            }
        }
		return true;
	}

	/**
	 * notify wakes one thread waiting in isTheCaptureStateKnown; the synchronized modifier
	 * supplies the lock that notify requires.
	 */
	private synchronized void setTheCaptureStateKnown(boolean theCaptureStateKnown)
	{
		this.theCaptureStateKnown = theCaptureStateKnown;
		this.notify();
	}

	public synchronized boolean getTheCaptureStateKnown()
	{
		return theCaptureStateKnown;
	}

	/**
	 * Takes the connection from theDBObject once and stores it in the final field that both load
	 * paths query. initGUI ends by starting the first load, so the query is already running when
	 * construction returns.
	 */
	public IndexAdvisorStatePanel(DBObject theDBObject, JEWTDialog theDialog)
	{
		super();
		_dbObject = theDBObject;
		_dialog = theDialog;
		theConnection = theDBObject.getConnection();
		initGUI();
	}

	private void initGUI()
	{
		setLayout(new BorderLayout());
		theAdvisorStateModel = new MyTableModel();
		theAdvisorState = new JTable();
		theAdvisorState.setModel(theAdvisorStateModel);
		theAdvisorState.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		theAdvisorState.setAutoCreateRowSorter(true);
		theAdvisorState.setFillsViewportHeight(true);
		// Columns 6 and 7 are declared as Timestamp in _columnClasses, so their cells use
		// DateRenderer.
		theAdvisorState.setDefaultRenderer(java.sql.Timestamp.class, new DateRenderer());
		// Resizes columns only on UPDATE events. fireTableDataChanged in populate sends an UPDATE
		// event that covers all rows, so every initial load resizes the columns.
		theAdvisorState.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent evt)
            {
                if (evt.getType() == TableModelEvent.UPDATE)
                {
                    TableColumnSizer.setColumnsWidthToFit(theAdvisorState, true, true);
                }
            }
        }  );
        // BorderLayout.NORTH honours the preferred height, so the table area stays 90 pixels tall,
        // with scrollbars for the rest.
        JScrollPane pane = new JScrollPane(theAdvisorState, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        pane.setPreferredSize(new Dimension(0, 90));
        add(pane, BorderLayout.NORTH);
        
		// The button text is the message with its mnemonic marker removed; the mnemonic key comes
		// from the same message.
		theRefreshButton = new JButton(StringUtils.stripMnemonic(Messages.getString("IndexAdvisor.refresh")));
		theRefreshButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("IndexAdvisor.refresh")));
		theRefreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent theAction)
			{
				// Keeping the button disabled until the refresh worker ends stops a second refresh
				// from starting while one is running.
				theRefreshButton.setEnabled(false);
				refresh();
			}
		});
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.add(theRefreshButton);
		add(panel, BorderLayout.SOUTH);

		// With a zero popup delay and modal mode, the monitor appears as soon as it starts and
		// blocks input until it is finished or cancelled.
		_progressMonitor = new IndeterminateProgressMonitor(this, Messages.getString("IndexAdvisor.currentStatus"), Messages.getString("IndexAdvisor.currentStatus"), null);
		_progressMonitor.setCancellable(true);
		_progressMonitor.setMillisToPopup(0);
		_progressMonitor.setModal(true);
		_progressMonitor.setDetailContent(_scrollPane);
		_progressMonitor.setBarVisible(true);

		// Cancelling only closes the monitor here; the generateState listener cancels the task the
		// next time it sees isCanceled.
		_progressMonitor.addCancellationListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent theArg0)
			{
				_progressMonitor.close();
			}
		});
		// The argument is ignored by generateState; the task reads the field theConnection.
		generateState(theConnection);
	}
	
	static class DateRenderer extends DefaultTableCellRenderer
	{
		/**
		 * The pattern prints the full date and time down to milliseconds.
		 */
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		public DateRenderer()
		{
			super();
		}

		/**
		 * The JTable calls this for each Timestamp cell; a null value shows as empty text.
		 */
		public void setValue(Object value)
		{
			if (formatter == null)
			{
				formatter = DateFormat.getDateInstance();
			}
			setText((value == null) ? "" : formatter.format(value));
		}
	}
	
	private void refresh()
	{
		// A separate monitor with range 0 to 100; the worker sets 100 once the query returns.
		final ProgressMonitor _pm = new ProgressMonitor(this, Messages.getString("IndexAdvisor.refreshingState"), Messages.getString("TimesTen.common.pleaseWait"), 0, 100);
		final SwingWorker<Void, Void> refreshTask = new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				 // Reruns the query off the event thread, replacing the rows in _dataModel.
				 theAdvisorStateModel.initModel(theConnection); 
				 _pm.setProgress(100);
				 return null;
			}

			@Override
			protected void done()
			{
				// done runs on the event thread after doInBackground ends, whether it returned or
				// threw, so the monitor closes and the button comes back in both cases.
				super.done();
				_pm.close();
				theRefreshButton.setEnabled(true);
			}
			
		};
		// Reaching progress 100 closes the monitor and re-enables the button; done does the same
		// again after the worker ends.
		refreshTask.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent theEvent)
			{
				if (PROGRESS.equals(theEvent.getPropertyName()))
				{
					if ((Integer) theEvent.getNewValue() == 100)
					{
						_pm.close();
						theRefreshButton.setEnabled(true);
					}
					if (_pm.isCanceled() || refreshTask.isDone())
					{
						if (_progressMonitor.isCanceled())
						{
							refreshTask.cancel(true);
						}
						else
						{
							_pm.close();
						}
						theRefreshButton.setEnabled(true);
					}
				}
			}
		});
		// Returns at once; the worker runs on a SwingWorker thread.
		refreshTask.execute();
	}

	/**
	 * Use SwingWorker to populate model from query using the panel's connection.
	 * Use property change to update JTextPane display.
	 * 
	 * @param theConnection not used; the panel's own connection is queried
	 */
	public void generateState(Connection theConnection)
	{
		// A fresh task for each call, so its listener's isDone check refers to this load only.
		final AdvisorStateTask task = new AdvisorStateTask();
		task.addPropertyChangeListener(new PropertyChangeListener()
		{

			public void propertyChange(final PropertyChangeEvent theEvent)
			{
				final StyledDocument styledDocument = _pane.getStyledDocument();

				if (PROGRESS.equals(theEvent.getPropertyName()))
				{
					Integer progress = (Integer) theEvent.getNewValue();
					// Formats the message with the progress integer; the only value the task sets
					// is 100.
					String percentText = String.format(Messages.getString("IndexAdvisor.pertentageComplete"), progress); //$NON-NLS-1$
					try
					{
						styledDocument.insertString(styledDocument.getLength(), percentText, null);
					}
					catch (BadLocationException e)
					{
						LOGGER.log(Level.SEVERE, "Can't insert text", e);
					}
					// At progress 100 the task may not be done yet, because done runs later; in
					// that case done finishes the monitor. The beep marks either the end or a
					// cancellation.
					if (_progressMonitor.isCanceled() || task.isDone())
					{
						Toolkit.getDefaultToolkit().beep();
						if (_progressMonitor.isCanceled())
						{
							task.cancel(true);
						}
						else
						{
							_progressMonitor.finish();
						}
					}
				}
			}
		});
		// The task is started before the monitor is shown, so the query is already running while
		// the modal monitor is displayed.
		task.execute();
		_progressMonitor.start();
	}

	/**
	 * Populates the capture state table model in the background and reports
	 * progress, then closes the progress monitor when done.
	 */
	private class AdvisorStateTask extends SwingWorker<Void, Void>
	{
		@Override
		protected Void doInBackground() throws Exception
		{
			 // populate runs the query and then fires a table change, so the JTable rereads the
			 // rows.
			 theAdvisorStateModel.populate(theConnection); 
			 setProgress(100);
			 return null;
		}

		@Override
		protected void done()
		{
			super.done();
			_progressMonitor.finish();
		}
	}
	
	/**
	 * Delegates to the model flag, which is set only while a load reads its rows.
	 */
	public boolean isDataCaptureInProgress()
	{
		return theAdvisorStateModel.isDataCaptureInProgress();
	}

	private class MyTableModel extends AbstractTableModel
	{
		/**
		 * Order matches getValueAt. Columns 1 to 3 hold text labels, although CaptureInfo stores
		 * those fields as Integer codes.
		 */
		private final Class<?>[] _columnClasses = { Integer.class, String.class, String.class, String.class, Integer.class, Integer.class, Timestamp.class, Timestamp.class };
		private List<CaptureInfo> _dataModel = new ArrayList<CaptureInfo>(32);
		private Connection theConnection;
		
		/**
		 * Set to true when any row passes getIsDataCapture; nothing in the model sets it back to
		 * false.
		 */
		private boolean theDataCaptureInProgressFlag;

		/**
		 * Populate data model from the given connection.
		 * 
		 * @param theConnection
		 */
		private void populate(Connection theConnection)
		{
			// Runs the query first, then stores the connection and fires tableDataChanged so the
			// JTable picks up the new row count and cells.
			initModel(theConnection);
			this.theConnection = theConnection;
			fireTableDataChanged();
		}
		
		public boolean isDataCaptureInProgress()
		{
            return theDataCaptureInProgressFlag;
		} //~ isDataCaptureInProgress method

		private void initModel(Connection theConnection)
		{
			Statement theStatement = null;
			try
			{
				// Clearing before the query leaves the list empty if createStatement or
				// executeQuery then throws.
				_dataModel.clear();
				theStatement = theConnection.createStatement();
				ResultSet theResultSet = theStatement.executeQuery(theAdvisorStateSql);
				Integer captureState = null;

				String connName = null;
				
				while (theResultSet.next())
				{
                    CaptureInfo captureInfo = new CaptureInfo();
					// connId is kept as a plain Object, while the other numeric columns are cast
					// to Integer.
					captureInfo.connectionId = theResultSet.getObject("connId");
					captureInfo.captureLevel = (Integer) theResultSet.getObject("captureLevel");
					captureInfo.captureState = (Integer) theResultSet.getObject("captureState");
					captureInfo.captureMode = (Integer) theResultSet.getObject("captureMode");
					captureInfo.numPrepared = (Integer) theResultSet.getObject("numPrepared");
					captureInfo.numExecuted = (Integer) theResultSet.getObject("numExecuted");
					captureInfo.captureStartTime = theResultSet.getTimestamp("captureStartTime");
					captureInfo.captureEndTime = theResultSet.getTimestamp("captureEndTime");
					_dataModel.add(captureInfo);
					
					// A single matching row is enough to set the flag.
					if (captureInfo.getIsDataCapture())
					{
					    theDataCaptureInProgressFlag = true;
					}
				}
				// Reached only when every row was read without SQLException, which is what
				// releases threads waiting in isTheCaptureStateKnown.
				setTheCaptureStateKnown(true);
			}
			catch (SQLException theSQLException)
            {
                // Builds a readable message that includes the connection name, shows it in an
                // error dialog over this panel, and logs the exception.
                String message = TTSQLExceptionScrubber.getInstance().getMessage(
                        Connections.getInstance().getConnectionName(theConnection), theSQLException);
                MessageDialog.error(IndexAdvisorStatePanel.this, 
                        message, 
                        Messages.getString("TimesTen.common.error"), 
                        null);
                LOGGER.log(Level.SEVERE, "Can't get captures information", theSQLException);
            } finally {
            	// Under JDBC, closing the statement also closes its result set, so only the
            	// statement is closed.
            	if (theStatement != null) {
					try {
						theStatement.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
            	}
            }
		}

		@Override
		public int getColumnCount()
		{
			return _columnNames.length;
		}

		@Override
		public int getRowCount()
		{
			return _dataModel.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// rowIndex is a model index; the table's row sorter converts view indices before
			// calling this method.
			CaptureInfo captureInfo = _dataModel.get(rowIndex);
			Object theValue = "";
			// Columns 1 to 3 return labels from CaptureInfo; the others return the stored values,
			// which can be null.
			switch (columnIndex)
			{
			case 0:
				theValue = captureInfo.connectionId;
				break;
			case 1:
				theValue = captureInfo.getCaptureLevelText();
				break;
			case 2:
				theValue = captureInfo.getCaptureModeText();
				break;
			case 3:
				theValue = captureInfo.getCaptureStateText();
				break;
			case 4:
				theValue = captureInfo.numPrepared;
				break;
			case 5:
				theValue = captureInfo.numExecuted;
				break;
			case 6:
				theValue = captureInfo.captureStartTime;
				break;
			case 7:
				theValue = captureInfo.captureEndTime;
				break;
		       default:
	                theValue = "";
	                break;
			}
			return theValue;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			return _columnClasses[columnIndex];
		}

		@Override
		public String getColumnName(int columnIndex)
		{
			return _columnNames[columnIndex];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}

	}

	/**
	 * One result row; the three Integer codes are turned into labels by the text getters.
	 */
	private class CaptureInfo
	{
		private Object connectionId;
		private Integer captureLevel;
		private Integer captureState;
		private Integer captureMode;
		private Integer numPrepared;
		private Integer numExecuted;
		private Timestamp captureStartTime;
		private Timestamp captureEndTime;

		public String getCaptureLevelText()
		{
			if (captureLevel == null)
			{
				return "";
			}
			else
			{
				// A null level gives empty text, 0 gives CONNECTION, and any other value, such as
				// 1, gives DATABASE.
				return (captureLevel.intValue() == 0) ? CONNECTION : DATABASE;
			}
		}

		public String getCaptureModeText()
		{
			if (captureMode == null)
			{
				return ""; //$NON-NLS-1$
			}
			else
			{
				// A null mode gives empty text, 0 gives EXECUTE_SQL, and any other value gives
				// PREPARE_SQL.
				return (captureMode.intValue() == 0) ? EXECUTE_SQL : PREPARE_SQL;
			}
		}

		public String getCaptureStateText()
		{
			if (captureState == null)
			{
				return ""; //$NON-NLS-1$
			}
			else
			{
				// A null state gives empty text, 0 gives COMPLETED, and any other value gives
				// IN_PROGRESS.
				return (captureState.intValue() == 0) ? COMPLETED : IN_PROGRESS;
			}
		}

		/**
		 * 
		 * @return true if database capture is in progress
		 */
		public boolean getIsDataCapture()
		{
			// True only for level 1 with state 1. For example, level 1 with state 0 gives false,
			// and level 0 with state 1 gives false.
			if ((captureLevel != null) && (captureLevel == 1) && (captureState == 1))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
