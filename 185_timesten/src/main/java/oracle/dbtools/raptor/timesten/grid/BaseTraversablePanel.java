/*
 * Wizard-step panel that runs a grid command, then refreshes status, with an output pane, an
 * action button and optional periodic refresh. The constructor resolves the current grid and
 * builds the auto-refresh Runnable, and initGUI builds the components and wires their listeners.
 * The action button and the refresh button each start an UpdaterWorker, which may run
 * executeCommand, may wait, then calls updateStatus and repaints the table model. Subclasses
 * supply updateStatus, executeCommand, enableWizardButtons and model. launchUpdater must run
 * before the combo or refresh button is used, since their listeners call shutdownNow on
 * updateStatusThread.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.shutdown.DatabaseTraversablePanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.icons.OracleIcons;

/*
 * This class in meant to be extended by different wizards (TraversablePanels) that need basic
 * functionality. It provides a status area, a command execution button, auto-refresh
 * functionality with a combo to set the refresh interval and a manual refresh button.
 */

public class BaseTraversablePanel extends DefaultTraversablePanel{
    private static final long serialVersionUID = 1L;
    /**
     * Grid selected in the root node when the panel is built; its executor is stopped when a
     * refresh is interrupted or a worker fails.
     */
    protected GridObject currentGrid;
    
    //UI fields
    protected JTable _objTable;
    protected AbstractTableModel model;
    protected JButton refreshButton;
    protected JLabel refreshLbl;
    protected JLabel lastRefreshLbl;
    protected JButton actionBtn;
    protected DefaultTableCellRenderer centerRenderer;
    protected JTextPane outputPane;
    protected JComboBox<String> refreshIntervalCmb;
    protected StyledDocument doc;
    
    /**
     * Single-thread executor that runs statusUpdate; the combo listener replaces it on each new
     * selection, and launchUpdater replaces it with an idle one.
     */
    protected ExecutorService updateStatusThread;
    
    protected UpdaterWorker worker;
    
    protected boolean allRight;
    protected boolean actionBtnClicked;
	
    protected static final Logger logger = Logger.getLogger(BaseTraversablePanel.class.getName());
	
    /*
	 *  Refresh thread execution
	 */
    //Refresh automatically
    protected Runnable statusUpdate = null;
    //Members used by autorefresh
    protected int waitTime;
    /**
     * Milliseconds the worker waits between executing the command and refreshing, unless
     * getWaitTime is overridden.
     */
    private static final int DEFAULT_WAIT_TIME = 5000;
    
    protected final String NEW_LINE = System.lineSeparator();
    
    protected TraversableContext dataContext;
    
    protected boolean start;
    
    public BaseTraversablePanel(boolean start) {
    	super();
    	this.start = start;
    	currentGrid = TTGridRootNode.getInstance().getGrid(TTGridRootNode.getInstance().getCurrentGrid());
    	// A non-positive waitTime means auto-refresh is off.
    	waitTime = -1;
    	statusUpdate = new Runnable() {

			@Override
			public void run() {
				try {
					// Combo index 0 turns refresh off; indices 1 to 4 take Common.INTERVALS[index
					// - 1] seconds as milliseconds, so an entry of 10 gives 10000.
					switch(refreshIntervalCmb.getSelectedIndex()) {
						case 0:
							waitTime = -1;
							break;
						case 1:
							waitTime = 1000*Common.INTERVALS[0];
							break;
						case 2:
							waitTime = 1000*Common.INTERVALS[1];
							break;
						case 3:
							waitTime = 1000*Common.INTERVALS[2];
							break;
						case 4:
							waitTime = 1000*Common.INTERVALS[3];
							break;
						// Any other index keeps the previous waitTime.
						default:
							break;
					}
					// Sleeping first makes the first refresh happen one period after the
					// selection, not at once.
					if(waitTime>0)
						Thread.sleep(waitTime);
					// waitTime is only set at the start of run, so the loop normally ends when
					// shutdownNow interrupts a sleep and the catch below runs.
					while(waitTime>0){
						logger.info("(Autorefresh) Updating status...");
						updateStatus(false);
						if(waitTime>0)
							Thread.sleep(waitTime);
					}
					// Reached only with refresh off, so the executor shuts itself down.
					updateStatusThread.shutdownNow();
				} catch (JsonException | GridCommandException e){
					logger.severe("(Autorefresh) Updating status failed: " + e.getMessage());
				} catch (InterruptedException e) {
					// Stops any grid command that updateStatus started before the interruption, so
					// it does not keep running after the loop ends.
					currentGrid.getExecutor().stopCurrentExecution();
					logger.info("(Autorefresh) Status update interrupted by user");
				}
			}
    		
    	};
    }

    protected void initGUI() {
		setLayout(new GridBagLayout());
		refreshIntervalCmb = new javax.swing.JComboBox<>(Common.INTERVAL_OPTIONS);
		// Selecting index 0 before the listener is added starts no refresh loop.
		refreshIntervalCmb.setSelectedIndex(0);
		/*
		 * This listener allows to re-set the wait time in case a different option has been selected in the combo
		 */
		refreshIntervalCmb.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent event) {
				// A change fires both DESELECTED and SELECTED; reacting to SELECTED only restarts
				// the loop once per change.
				if(event.getStateChange() == ItemEvent.SELECTED){
					// Interrupting the old executor before starting a new one keeps at most one
					// refresh loop running.
					updateStatusThread.shutdownNow();
					updateStatusThread = Executors.newSingleThreadExecutor();
					updateStatusThread.execute(statusUpdate);
				}
			}
		});
		
		refreshButton = new JButton(OracleIcons.getIcon("refresh.png"));
		refreshButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				// Stops auto-refresh; launchUpdater leaves its new executor idle, so periodic
				// refresh stays off until the combo selection changes again.
				updateStatusThread.shutdownNow();
				launchUpdater();
			}
		});
    	
    	actionBtn = new JButton(start ? Messages.getString("TimesTenGrid.startInstances") : Messages.getString("TimesTenGrid.stopInstances")); //$NON-NLS-1$
    	actionBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				performAction();
			}
		});
    	
		centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(JLabel.CENTER);
		
		outputPane = new JTextPane();
		outputPane.setEditable(false);
		doc = outputPane.getStyledDocument();
		// The style is registered on the pane's document, where printMessageInPanel looks it up by
		// the name "Regular".
		Style style = outputPane.addStyle("Regular", null); //$NON-NLS-1$
    	StyleConstants.setFontSize(style, 12);
    	StyleConstants.setFontFamily(style, "monospaced"); //$NON-NLS-1$
		
    	refreshLbl = new JLabel(Messages.getString("TimestenGrid.refresh")); //$NON-NLS-1$
    	lastRefreshLbl = new JLabel(MessageFormat.format(Messages.getString("TimestenGrid.lastRefresh"), "")); //$NON-NLS-1$ //$NON-NLS-2$
    	lastRefreshLbl.setToolTipText(lastRefreshLbl.getText());
    	lastRefreshLbl.setLabelFor(refreshButton);
    	
		// Row 0 holds the refresh label, the interval combo and, in column 3, the last-refresh
		// label with its button; row 2 spans all four columns with the output pane and action
		// button.
		add(refreshLbl,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
		add(refreshIntervalCmb,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(lastRefreshLbl, BorderLayout.CENTER);
		panel.add(refreshButton, BorderLayout.EAST);
		add(panel,
				new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END,
						GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        JPanel panel1 = new JPanel(new GridBagLayout());
        panel1.add(new JScrollPane(outputPane),
        		new GridBagConstraints(0, 0, 3, 3, 1.0, 0.4, GridBagConstraints.CENTER,
        				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(actionBtn,
        		new GridBagConstraints(3, 0, 1, 1, 0.0, 0.2, GridBagConstraints.CENTER,
        				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(panel1, new GridBagConstraints(0, 2, 4, 1, 1.0, 0.4, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        
        setNames();
    }
    
    /**
	 * Inserts the input text into the output display. The text appears at the
	 * end of the currently displayed text.
	 * 
	 * @param message
	 *            the string to insert into the text
	 */
	protected void printMessageInPanel(String message) {
		// Document changes belong on the event thread; calls from other threads are queued with
		// invokeLater, which keeps messages in call order.
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				doc.insertString(doc.getLength(), message + NEW_LINE, doc.getStyle("Regular")); //$NON-NLS-1$
			} catch (BadLocationException e) {
				//should not happen
			}
		} else {
			SwingUtilities.invokeLater(() -> {
				try {
					doc.insertString(doc.getLength(), message + NEW_LINE, doc.getStyle("Regular")); //$NON-NLS-1$
				} catch (BadLocationException e) {
					//should not happen
				}
			});
		}
	}
	
	protected void clearOutputPanel() {
		try {
			doc.remove(0, doc.getLength());
		} catch (BadLocationException e) {
			//should not happen
		}
	}
    
    /**
     * Background task that optionally executes the command, optionally waits, then refreshes
     * status while reporting to a progress monitor through property changes.
     */
    protected class UpdaterWorker extends SwingWorker<Void, Void> {
    	CustomProgressMonitor progressMonitor;
    	boolean showInfoMsg;
    	boolean waitToUpdate;
    	boolean executeCmd;
    	boolean databaseStep;
    	
    	public UpdaterWorker(boolean showInfoMsg, boolean waitToUpdate, boolean executeCmd) {
    		this.showInfoMsg = showInfoMsg;
    		this.waitToUpdate = waitToUpdate;
    		this.executeCmd = executeCmd;
    		// True for either the start or the shutdown database panel; it chooses database rather
    		// than instance task messages.
    		databaseStep = BaseTraversablePanel.this instanceof DatabaseTraversablePanel ||
    			BaseTraversablePanel.this instanceof oracle.dbtools.raptor.timesten.grid.start.DatabaseTraversablePanel;
    		progressMonitor = new CustomProgressMonitor(BaseTraversablePanel.this, databaseStep ? Messages.getString("TimesTenGrid.updateDBsInfoTask") : 
    			Messages.getString("TimesTenGrid.updateInstancesInfoTask"), Messages.getString("LoadTablesFromOracle.inProgress"), null);
    		// The monitor receives this worker's "message" and "progress" events, and
    		// setSwingWorker links it back to the worker.
    		addPropertyChangeListener(progressMonitor);
    		progressMonitor.setSwingWorker(this);
    	}
    	
		@Override
		protected Void doInBackground() {
			try{
				progressMonitor.start();
				if(executeCmd) {
					executeCommand();
				}
				// Waits getWaitTime() ms after the command; an interruption is only logged, and
				// the status update still runs.
				if(waitToUpdate) {
					try {
						Thread.sleep(getWaitTime());
					} catch (InterruptedException e) {
						logger.log(Level.WARNING, "Interrupted while waiting to update status: " + e.getMessage());
					}
				}
				firePropertyChange("message", null, databaseStep ? Messages.getString("TimesTenGrid.updateDBsInfoTask") : 
					Messages.getString("TimesTenGrid.updateInstancesInfoTask"));
				updateStatus(showInfoMsg);
				firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
				progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskComplete"));
				firePropertyChange("progress", null, 100);
			} catch (JsonException | GridCommandException e) {
				firePropertyChange("message", null, e.getMessage());
				logger.severe((databaseStep ? "Could not update databases status:" : "Could not update instances status:") + e);
				// Cancelling marks the worker so done() takes the failure branch.
				cancel(true);
			}
			return null;
		}

		@Override
		protected void done() {
			progressMonitor.finish();
			// Success needs both the monitor's result and no cancellation; done() runs on the
			// event thread, so the table refresh happens there.
			if(progressMonitor.successfulExecution() && !isCancelled()) {
				model.fireTableDataChanged();
				progressMonitor.close();
			} else {
				if(isCancelled()) {
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskCancelled"));
					progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskCancelled"));
				}
				// On failure or cancel, any grid command still running is stopped.
				currentGrid.getExecutor().stopCurrentExecution();
			}
		}
		
		/**
		 * Reports whether this worker was set up to run the command, not whether it succeeded.
		 */
		public boolean commandExecuted() {
			return executeCmd;
		}
    }
    
    /*
     *  Obtains the data to display
     *  @throws GridCommandException
     *  @throws JsonException 
     */
    protected void updateStatus(boolean showInfoMsg) throws GridCommandException, JsonException {}
    
    protected void executeCommand() {}
    
    /**
     * Subclasses may override the delay used when waitToUpdate is set.
     */
    protected int getWaitTime() {
    	return DEFAULT_WAIT_TIME;
    }
    
    protected void enableWizardButtons() {}
    
    public void shutdownAutoRefresh(){
    	updateStatusThread.shutdownNow();
    }
    
	/**
	 * Refresh only: shows messages, does not wait and runs no command, after clearing earlier
	 * output.
	 */
	protected void launchUpdater() {
		clearOutputPanel();
		worker = new UpdaterWorker(true, false, false);
		worker.execute();
		updateStatusThread = Executors.newSingleThreadExecutor();
	}
    
    /**
     * Stamps the current local time in the medium localized date-time style into the label and its
     * tooltip.
     */
    protected void updateLastRefresh() {
    	lastRefreshLbl.setText(MessageFormat.format(Messages.getString("TimestenGrid.lastRefresh"),  //$NON-NLS-1$
    		    	LocalDateTime.now().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.MEDIUM))));
    	lastRefreshLbl.setToolTipText(lastRefreshLbl.getText());
    }
    
    /**
     * Maps the constructor values 1 and 2 to the DATA and MGMT execution modes.
     */
    public static enum InstanceActionPanelInstanceType{
    	
    	DATA(1),
    	MGMT(2);

    	private GridCommand.ExecMode execMode;

    	private InstanceActionPanelInstanceType(int value){
    		if(value == 1)
    			execMode = GridCommand.ExecMode.DATA;
    		else if(value == 2)
    			execMode = GridCommand.ExecMode.MGMT;
    	}
    	
    	public GridCommand.ExecMode getExecMode(){
    		return execMode;
    	}
    }
    
    /**
     * Names use the texts present at creation; the last-refresh label keeps its empty-timestamp
     * name after updateLastRefresh changes its text.
     */
    private void setNames(){ //Sets component names
    	refreshButton.setName("refreshButton"); //$NON-NLS-1$
    	refreshLbl.setName(Messages.getString("TimestenGrid.refresh")); //$NON-NLS-1$
    	lastRefreshLbl.setName(MessageFormat.format(Messages.getString("TimestenGrid.lastRefresh"), "")); //$NON-NLS-1$ //$NON-NLS-2$
    	actionBtn.setName(start ? Messages.getString("TimesTenGrid.startInstances") : Messages.getString("TimesTenGrid.stopInstances")); //$NON-NLS-1$
    	outputPane.setName("outputPane"); //$NON-NLS-1$
    	refreshIntervalCmb.setName("refreshIntervalCmb"); //$NON-NLS-1$
    }
	
	/**
	 * Marks that the action ran, lets subclasses adjust wizard buttons, then runs a worker that
	 * executes the command, waits, and refreshes.
	 */
	protected void performAction() {
		actionBtnClicked = true;
		enableWizardButtons();
    	worker = new UpdaterWorker(true, true, true);
    	worker.execute();
	}
}
