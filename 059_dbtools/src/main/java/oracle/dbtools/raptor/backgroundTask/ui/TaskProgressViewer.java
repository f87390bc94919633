package oracle.dbtools.raptor.backgroundTask.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.dialogs.RaptorTaskUI;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.ide.controls.Toolbar;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * Tasks progress GUI.
 */
public class TaskProgressViewer extends JPanel implements ITaskViewer {
	
	/**
	 * Delay in milliseconds that removeTasks waits before timer-driven clearing, so a finished row
	 * lasts about one 200 ms tick after it is first marked.
	 */
	protected static final int DEFAULT_TASK_CLEAR_TIME = 1;

	private static TaskProgressViewer _gui = null;

	private JPanel _pnlTaskPanel;
	private Toolbar _toolbar;
	Map<Object, Long> _tableRowsToRemove;

	// Timer used to clear finished tasks 
	private Timer _taskClearerTimer;

	private TasksScavenger m_taskScavenger;

	private JScrollPane _taskScrollPanel;

	private IRaptorTaskUIListener m_taskExcpListener;

	/**
	 * Default constructor.
	 */
	private TaskProgressViewer() {
		super();
		createGUI();
		// Keyed by row component; the value is the time in ms when the row was first marked for
		// removal.
		_tableRowsToRemove = new LinkedHashMap<Object,Long>();
		m_taskScavenger = new TasksScavenger();
		// The scavenger runs every 200 ms on the event thread. It is started lazily when a task is
		// added, not here.
		_taskClearerTimer = new Timer(200, m_taskScavenger);

		// Instantiate the Exception Listener
		m_taskExcpListener = new IRaptorTaskUIListener() {
			
			public void taskClicked(RaptorTaskDescriptor taskDescriptor) {
				// Display the Exception Dialog
				if (taskDescriptor.getStatus() == IRaptorTaskStatus.FAILED) {
					// Get the exception or the error message
					Throwable thw = taskDescriptor.getThrowable();
					// Unwrap one level so the dialog shows the underlying cause rather than the
					// wrapper.
					if (thw instanceof TaskException) {
						thw = ((TaskException) thw).getCause();
					}
					else if(thw instanceof ExecutionException){
						thw = ((ExecutionException) thw).getCause();
					}
					if(thw instanceof CancellationException ){
						String messsge = Messages.getString("TaskProgressViewer.TaskCancelled") + taskDescriptor.getMessage(); //$NON-NLS-1$
						MessageDialog.error(_pnlTaskPanel, messsge,
								Messages.getString("TaskProgressViewer.Title"), null); //$NON-NLS-1$
					}else if (thw instanceof SQLException) {
						SQLErrorDialog.showErrorDialog(null, _pnlTaskPanel, Messages.getString("TaskProgressViewer.Title"), //$NON-NLS-1$
								(SQLException) thw);
					} else {
						// Without a throwable, fall back to the descriptor's message.
						String sMessage = (thw == null) ? taskDescriptor.getMessage() : thw.getMessage();
						ExceptionDialog.showExceptionDialog(_pnlTaskPanel, thw,
								Messages.getString("TaskProgressViewer.Title"), sMessage, null); //$NON-NLS-1$
					}
				}
			}

			public void cancelClicked(RaptorTaskDescriptor taskDescriptor) {
				// Nothing to do
			}

			public void pauseClicked(RaptorTaskDescriptor taskDescriptor) {
				// Nothing to do
			}
		};
	}

	/**
	 * GUIs creation method.
	 */
	private void createGUI() {
		setLayout(new BorderLayout());

		// Populate the ToolBar
		add(getToolbar(), BorderLayout.NORTH);

		_pnlTaskPanel = new JPanel(new GridBagLayout());
		JPanel pnlLayout = new JPanel(new BorderLayout());
		pnlLayout.add(_pnlTaskPanel, BorderLayout.NORTH);

		_taskScrollPanel = new JScrollPane(pnlLayout);
		add(_taskScrollPanel, BorderLayout.CENTER);
	}

	/**
	 * Get the singleton gui. If the gui does not exist, then it will be created. If it has
	 * already been created, the method returns the gui.
	 * 
	 * @return TaskProgressViewer - The singleton viewer.
	 */
	public static synchronized TaskProgressViewer getInstance() {
		// Create the gui if necessary
		if (_gui == null) {
			// Lazily created, one viewer for the whole application. The synchronized accessor
			// keeps two threads from building separate instances.
			_gui = new TaskProgressViewer();
		}
		return _gui;
	}

	// Returns the Toolbar
	public Toolbar getToolbar() {
		if (_toolbar == null) {
			installToolbar();
		}
		return _toolbar;
	}
	
	private void installToolbar() {
		if (_toolbar == null){
			_toolbar = new Toolbar();
			// Right-to-left orientation places the clear button at the right end of the toolbar.
			_toolbar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			
			JButton clearButton = new JButton(OracleIcons.getIcon("clear.png")); //$NON-NLS-1$
			clearButton.setToolTipText(Messages.getString("TaskProgressViewer.4")); //$NON-NLS-1$
			clearButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					m_taskScavenger.actionPerformed(e);
				}
				
			});
			clearButton.setToolTipText(Messages.getString("TaskProgressViewer.5")); //$NON-NLS-1$
			_toolbar.add(clearButton);
		}
	}
	
	
	public void addTaskUI(final ITaskUI taskUI) {
		if (taskUI != null) {
			if (taskUI.getTaskDescriptor().getRunMode() == IRaptorTaskRunMode.MODAL_OPTIONAL) {
				// add the task UI without a delay
				_addTaskUI(taskUI);
			} else {
				// Use a timer to prevent adding the task UI if it finishes quickly.
				Timer timer = new Timer(2000, new ActionListener() {
	
					public void actionPerformed(ActionEvent e) {
						// Only add the task UI if the task hasn't already completed
						IRaptorTaskStatus status = taskUI.getTaskDescriptor().getStatus();
						if (status != IRaptorTaskStatus.FINISHED) {
							_addTaskUI(taskUI);
						}
	
					}
				});
				timer.setRepeats(false);
				timer.start();
				if (!_taskClearerTimer.isRunning()) {
					_taskClearerTimer.start();
				}
			}
		}
	}

	private class TasksScavenger implements ActionListener{
		
		/**
		 * This method is called to find tasks to remove from the task panel
		 */
		public void actionPerformed(ActionEvent e) {
			synchronized (_pnlTaskPanel) {
				// Determine which Task(s) should be removed
				List<IRaptorTaskStatus> listTaskTypes = new ArrayList<IRaptorTaskStatus>();
				listTaskTypes.add(IRaptorTaskStatus.FINISHED);
				// Only the toolbar button is a JButton source. It also clears failed rows and uses
				// no delay, while timer ticks keep failed rows on screen.
				if (e.getSource() instanceof JButton) {
					listTaskTypes.add(IRaptorTaskStatus.FAILED);
					removeTasks(listTaskTypes, 0);
				} else {
					removeTasks(listTaskTypes, DEFAULT_TASK_CLEAR_TIME);
				}

				// Forcing a repaint
				_pnlTaskPanel.repaint();
				
				// Only when clearing from the timer, stop it once just failed tasks remain
				if (_taskClearerTimer.isRunning() && !listTaskTypes.contains(IRaptorTaskStatus.FAILED)) {
					// Check if any task types that should be cleared still exist
					boolean stopTimer = true;
					// An empty panel, or one holding only failed rows, stops the timer. addTaskUI
					// and _addTaskUI restart it.
					for (int i = _pnlTaskPanel.getComponentCount() - 1; i >= 0; i--) {
						Component findComp = _pnlTaskPanel.getComponent(i);
						if (findComp instanceof ITaskUI) {
							ITaskUI findTaskUI = (ITaskUI) findComp;
							if (findTaskUI.getStatus() != IRaptorTaskStatus.FAILED) {
								// Not stopping so bail out
								stopTimer = false;
								break;
							}
						}
					}

					if (stopTimer) {
						_taskClearerTimer.stop();
					}
				}
			}
		}
	}

	/**
	 * Removes task(s) from the GUI
	 * 
	 * @param listTaskTypes The list of task types that should be removed
	 * @param delay The time in milliseconds to wait before removing the task from the GUI
	 */
	private void removeTasks(List<IRaptorTaskStatus> listTaskTypes, int delay) {
		synchronized (_pnlTaskPanel) {
			Long startTime = System.currentTimeMillis();
			for (int i = _pnlTaskPanel.getComponentCount() - 1; i >= 0; i--) {
				Component findComp = _pnlTaskPanel.getComponent(i);
				if (findComp instanceof ITaskUI) {
					ITaskUI taskUI = (ITaskUI) findComp;
					// We only want to remove tasks of the given types
					IRaptorTaskStatus taskType = taskUI.getStatus();
					if (listTaskTypes == null || listTaskTypes.contains(taskType)) {
						// Add the task to be removed
						if(!_tableRowsToRemove.containsKey(findComp)){
							_tableRowsToRemove.put(findComp, startTime);
						}
					}
				}
			}

			// Remove rows whose delay has elapsed, or whose timestamp lies in the future after a system clock change
			for (int i = _pnlTaskPanel.getComponentCount() - 1; i >= 0; i--) {
				Component findComp = _pnlTaskPanel.getComponent(i);
				Long removeTimeStamp = _tableRowsToRemove.get(findComp);
				// A row goes only once it has been marked for at least delay ms. With delay 0 (the
				// toolbar button) rows marked in this call go at once. With
				// DEFAULT_TASK_CLEAR_TIME they survive this call (0 >= 1 is false) and go on a
				// later timer tick.
				if(removeTimeStamp != null && (startTime-removeTimeStamp>=delay || startTime<removeTimeStamp)){
					// Remove from the panel
					_pnlTaskPanel.remove(findComp);
					_tableRowsToRemove.remove(findComp);
				}
			}
			
			// Drop stale removal timestamps
			Iterator<Long> taskRemovalTimes = _tableRowsToRemove.values().iterator();
			while (taskRemovalTimes.hasNext()) {
				Long removeTimeStamp = taskRemovalTimes.next();
				// Entries still held here mostly belong to rows that have already left the panel,
				// e.g. through a row's close button. With delay 1, an entry marked at 1000 is
				// dropped at the 1200 tick (200 >= 2). With delay 0, every leftover entry is
				// dropped.
				if (startTime - removeTimeStamp >= delay * 2 || startTime < removeTimeStamp) {
					taskRemovalTimes.remove();
				}
			}
			
			// The parent is the layout panel added in createGUI, so createGUI must run before any
			// removal.
			_pnlTaskPanel.getParent().validate();
		}
	}
	
	public ITaskUI getTaskUI(RaptorTaskDescriptor td) {
		for (int i = _pnlTaskPanel.getComponentCount() - 1; i >= 0; i--) {
			Component findComp = _pnlTaskPanel.getComponent(i);
			if (findComp instanceof ITaskUI) {
				ITaskUI taskUI = (ITaskUI) findComp;
				// Matches by identity, so the caller must pass the same descriptor instance the
				// row was built with.
				if (taskUI.getTaskDescriptor() == td) {
					// Found the taskUI
					return taskUI;
				}
			}
		}
		return null;
	}		

	/**
	 * This method removes a specific task UI from the Task Progress Viewer.
	 * @param taskUI The task UI that is to be removed.
	 */
	public void removeTaskUI(ITaskUI taskUI) {
		_pnlTaskPanel.remove(taskUI.getPanel());
		_pnlTaskPanel.invalidate();
		_pnlTaskPanel.repaint();
	}

	/**
	 * This method creates the UI for a specific task.
	 */
	public ITaskUI createTaskUI(RaptorTaskDescriptor taskDescriptor) {
		
		// Instantiate a TaskUI
		RaptorTaskUI taskUI = new RaptorTaskUI(taskDescriptor) {
			// Override the createSimpleTaskUI() method to add the button to the TaskViewer.
			protected JPanel createSimpleTaskUI() {
				JPanel innerPanel = super.createSimpleTaskUI();
				GridBagConstraints cons = new GridBagConstraints();
				cons.gridx = GridBagConstraints.RELATIVE;
				cons.gridy = 0;
				cons.anchor = GridBagConstraints.WEST;
				cons.insets = new Insets(0, 5, 0, 0);
				JButton closeButton = new JButton(OracleIcons.getIcon("clear.png")); //$NON-NLS-1$
				closeButton.setBorder(null);
				closeButton.addActionListener(new ActionListener(){

					public void actionPerformed(ActionEvent e) {
						Component comp = (Component)e.getSource();
						// Synchronize on the task panel to prevent modifications
						// while clearing finished tasks
						synchronized (_pnlTaskPanel) {
						// The click comes from the nested button, so walk up the parents to the
						// enclosing row.
						while (comp != null && !(comp instanceof ITaskUI)) {
							// Look for the corresponding row
							comp = comp.getParent();
						}
							if (comp != null) {
								// Found the matching row
								ITaskUI taskUI = (ITaskUI)comp;
								IRaptorTaskStatus status = taskUI.getStatus();
								// Running or paused rows ignore the close button. Any removal
								// timestamp left behind is dropped on a later scavenger pass.
								if (status == IRaptorTaskStatus.FAILED || status == IRaptorTaskStatus.FINISHED) {
									// Simply remove the row from the panel
									removeTaskUI(taskUI);
								}
							}
						}
					}
				});
				innerPanel.add(closeButton, cons);
				return innerPanel;
			}
		};
		
		return taskUI;
	}

	public void taskCancelRequested(RaptorTaskDescriptor descriptor) {
		ITaskUI taskUI = getTaskUI(descriptor);
		if (taskUI != null) {
			taskUI.cancelClicked(descriptor);
		}
	}

	public void taskPauseRequested(RaptorTaskDescriptor descriptor) {
		ITaskUI taskUI = getTaskUI(descriptor);
		if (taskUI != null) {
			taskUI.pauseClicked(descriptor);
		}
	}

	private void _addTaskUI(final ITaskUI taskUI) {
		synchronized (_pnlTaskPanel) {
			Component comp = taskUI.getPanel();
			// Clear any earlier fixed size so the height read below is computed from the content.
			comp.setPreferredSize(null);
			if (comp instanceof JPanel) {
				((JPanel)comp).setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			}
			// JPanel containing the TaskUI
			GridBagConstraints cons = new GridBagConstraints();
			cons.fill = GridBagConstraints.HORIZONTAL;
			cons.anchor = GridBagConstraints.FIRST_LINE_START;
			cons.gridx = 0;
			cons.gridy = GridBagConstraints.RELATIVE;
			cons.weightx = 1;
			cons.weighty = 1;
			// Rows take the scroll pane's preferred width and keep their own height.
			comp.setPreferredSize(new Dimension((int)_taskScrollPanel.getPreferredSize().getWidth(), (int)comp.getPreferredSize().getHeight()));
			// Clicking a failed row opens the matching error dialog through this listener.
			taskUI.addListener(m_taskExcpListener);
			((RaptorTaskUI)taskUI).refreshPauseUI(new RaptorTaskEvent(taskUI.getTaskDescriptor()));

			_pnlTaskPanel.add(comp, cons);
			_pnlTaskPanel.revalidate();
			_pnlTaskPanel.repaint();

			// Add a timer to clear this task
			if (!_taskClearerTimer.isRunning()) {
				_taskClearerTimer.start();
			}
		}
	}

}
