/*
 * Shows a dialog for a running task, with run-in-background and cancel buttons, after a delay, so
 * that short tasks finish without it ever appearing. A public no-arg instance serves as a factory
 * whose createNewDialog builds the real dialogs. showDelayedDialog blocks the IDE, then a one-shot
 * timer hands over to DialogShower, which waits out other modal dialogs before showDialogNow
 * unblocks the IDE and shows the dialog if the task is still alive. For modal run modes, a task
 * listener closes the dialog on finish, failure or cancel. Alternatively, the glass-pane flag puts
 * the panel on an IDE blocker that a task listener lifts.
 */
package oracle.dbtools.raptor.backgroundTask.dialogs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.ITaskDialog;
import oracle.dbtools.raptor.backgroundTask.Messages;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.controls.GlassPaneUIBlocker;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;

public class TaskDialog implements ITaskDialog {
	Logger LOGGER = Logger.getLogger(TaskDialog.class.getName());
	
	private JButton _cancelTaskBtn;
	private JButton _runInBckBtn;
	private JEWTDialog _taskRunnerDlg;
	
	/**
	 * When true, the panel sits on the IDE glass pane, the UI is unblocked by a task listener, and
	 * the delayed dialog is never shown.
	 */
	private static boolean USE_GLASS_PANE_TASK_VIEWER = false;
    public TaskDialog(){
		LOGGER.log(Level.INFO,"Registering TaskDialog");
    	
    }
	
	TaskDialog(ITaskUI taskUI, RaptorTask<?> task, boolean runInBackgroundEnabled) {
		_runInBckBtn = new JButton(Messages.getString("RaptorTaskManager.2")); //$NON-NLS-1$
		_runInBckBtn.setMaximumSize(_runInBckBtn.getMinimumSize());
		_runInBckBtn.setActionCommand("run_in_background"); //$NON-NLS-1$
		_runInBckBtn.setAlignmentX(JButton.RIGHT_ALIGNMENT);
		_runInBckBtn.setEnabled(runInBackgroundEnabled);

		_cancelTaskBtn = new JButton(Messages.getString("RaptorTaskManager.6")); //$NON-NLS-1$
		_cancelTaskBtn.setMaximumSize(_cancelTaskBtn.getMinimumSize());
		_cancelTaskBtn.setActionCommand("cancel_task"); //$NON-NLS-1$
		_cancelTaskBtn.setAlignmentX(JButton.RIGHT_ALIGNMENT);
		_cancelTaskBtn.setEnabled(task.isCancellable());

		String taskName = task.getDescriptor().getName();
		
		// The default button is run-in-background when allowed, otherwise cancel if the task can
		// be cancelled, otherwise none.
		_taskRunnerDlg = OnePageWizardDialogFactory.createJEWTDialog(
				taskUI.getPanel(), 
				runInBackgroundEnabled ? _runInBckBtn : task.isCancellable() ? _cancelTaskBtn : null, taskName, 0);

		// Both buttons are always added, so a disabled one still shows.
		_taskRunnerDlg.addCustomButton(_runInBckBtn);
		_taskRunnerDlg.addCustomButton(_cancelTaskBtn);

		if (USE_GLASS_PANE_TASK_VIEWER) {
			decorateUIBlocker(_taskRunnerDlg.getRootPane().getContentPane());
			task.getDescriptor().addListener(new UIUnblocker());
		} else {
			addDialogCloserListener(task, taskUI);
		}
	}
	private void decorateUIBlocker(Container component) {
	  GlassPaneUIBlocker blocker = GlassPaneUIBlocker.getIdeUIBlocker();
	  // An empty label fills the centre and the task panel sits at the bottom edge of the blocker.
	  blocker.add(new JLabel(), BorderLayout.CENTER);
	  blocker.add(component, BorderLayout.PAGE_END);
	}

	private void blockIde(boolean block) {
	  GlassPaneUIBlocker.blockIde(block);
	}

	/**
	 * Finish, failure and cancellation all lift the IDE block, so it ends however the task stops.
	 */
	class UIUnblocker extends RaptorTaskAdapter {
		
		@Override
		public void taskCancelled(RaptorTaskEvent e) {
			unblockUI();
		}

		@Override
		public void taskFailed(RaptorTaskEvent e) {
			unblockUI();
		}
  
		@Override
		public void taskFinished(RaptorTaskEvent e) {
			unblockUI();
		}
  
		private void unblockUI() {
			UIUtils.runOnEventDispatchThread(unblockIde);
		}
  
		Runnable unblockIde = new Runnable() {
			@Override
			public void run() {
				blockIde(false);
			}
		};
	}

	/**
	 * Delay before the dialog can appear, e.g. 1000 ms so a task ending within a second shows
	 * nothing.
	 */
	public static int DELAY_MS = 1000;
	private ActionListener _actionListener;
	private WindowListener _windowListener;
	
	public void showDelayedDialog(final RaptorTask<?> task) {
		// The block is lifted by showDialogNow when the timer fires, even if the task has already
		// ended by then, or by UIUnblocker in glass-pane mode.
		blockIde(true);

		if (USE_GLASS_PANE_TASK_VIEWER) {
			return;
		}

		Timer timer = new Timer(DELAY_MS, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
 				SwingUtilities.invokeLater(new DialogShower(task));
			}
		});

		timer.setRepeats(false);
		timer.start();
	}
	
	class DialogShower implements Runnable {
		private RaptorTask<?> _task;
		
		public DialogShower(RaptorTask<?> task) {
			_task = task;
		}
		
		@Override
		public void run() {    
			// Wait while another modal dialog is showing and the task is still running
			if (UIUtils.isModalDialogShowing() && _task.getDescriptor().getStatus().isAlive()) {
				// Reposts itself to the end of the event queue instead of waiting in place, so the
				// event thread keeps running until the other dialog closes or the task ends.
				SwingUtilities.invokeLater(new DialogShower(_task));
			} else {
				showDialogNow(_task);
			}
		}
	}

	private void showDialogNow(RaptorTask<?> task) {
		blockIde(false);
		
		// Showing and closing hold the same lock on the dialog, so a close cannot interleave with
		// the alive check and the call that shows it.
		synchronized (_taskRunnerDlg) {
			IRaptorTaskStatus status = task.getDescriptor().getStatus();
	  
			// If the task is still alive display the dialog
			if (status.isAlive()) {
				_taskRunnerDlg.pack();
				if (Ide.getMainWindow().isShowing()) {
					IdeUtil.centerWindow(Ide.getMainWindow(), _taskRunnerDlg);
				}
				_taskRunnerDlg.setVisible(true);
			}
		}
	}
	
	private void addDialogCloserListener(final RaptorTask<?> task, final ITaskUI taskUI) {
		
		IRaptorTaskRunMode runMode = task.getDescriptor().getRunMode();
		
		// Only modal run modes close the dialog when the task ends; for other modes it stays until
		// closed some other way.
		if (runMode == IRaptorTaskRunMode.MODAL || runMode == IRaptorTaskRunMode.MODAL_OPTIONAL) {
			
			// Add a listener to track the task end
			task.getDescriptor().addListener(new RaptorTaskAdapter() {
				
				@Override
				public void taskFinished(RaptorTaskEvent event) {
					closeDialog();
				}

				@Override
				public void taskCancelled(RaptorTaskEvent event) {
					taskFailed(event);
				}
				
				@Override
				public void taskFailed(RaptorTaskEvent event) {
					closeDialog();
				}
				
				private void closeDialog(){
					SwingUtilities.invokeLater(new DialogCloser());
				}
				
				class DialogCloser implements Runnable {
					@Override
					public void run() {	
						// If the task UI does not allow closing, turn the cancel button into a close button
						if (_taskRunnerDlg.isVisible() && taskUI instanceof IModalTaskUI && !((IModalTaskUI) taskUI).canCloseDialog()) {
							_runInBckBtn.setEnabled(false);
							_cancelTaskBtn.setText(Messages.getString("RaptorTaskManager.7")); //$NON-NLS-1$
							_cancelTaskBtn.setActionCommand("close_dialog"); //$NON-NLS-1$

							_cancelTaskBtn.setEnabled(true);
							_cancelTaskBtn.requestFocusInWindow();
						} else {
							synchronized (_taskRunnerDlg) {
								_taskRunnerDlg.closeDialog(true);
								IdeMainWindow.updateVisibleActions();
							}
						}
					}
				}
			});
		}
	}
	
	@Override
	public void setButtonListener(ActionListener actionListener) {

		_actionListener = actionListener;
		// One listener serves both buttons and tells them apart by action command; it is stored so
		// dispose can remove it, and only the last one stored is removed.
		_runInBckBtn.addActionListener(_actionListener);
		_cancelTaskBtn.addActionListener(_actionListener);
	}
	
	@Override
	public void setWindowCloseListener(WindowListener listener) {
		_windowListener = listener;
		_taskRunnerDlg.addWindowListener(_windowListener);
	}
	
	@Override
	public void setVisible(boolean isVisible) {
		_taskRunnerDlg.setVisible(isVisible);
	}
	
	@Override
	public boolean isVisible() {
		return _taskRunnerDlg.isVisible();
	}

	@Override
	public boolean isDisplayable() {
		return _taskRunnerDlg.isDisplayable();
	}
	
	@Override
	public void dispose() {
		
		// Runs on the event thread, so it may be called from the task's thread; each listener
		// reference is cleared after removal, so a second call removes nothing more.
		UIUtils.runOnEventDispatchThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (_taskRunnerDlg != null) {
					
					// Remove listeners
					
					if (_actionListener != null) {
						
						_runInBckBtn.removeActionListener(_actionListener);
						_cancelTaskBtn.removeActionListener(_actionListener);
						_actionListener = null;
					}
							
					if (_windowListener != null) {
						
						_taskRunnerDlg.removeWindowListener(_windowListener);
						_windowListener = null;
					}
					
					// Dispose dialog
					_taskRunnerDlg.removeCustomButton(_runInBckBtn);
					_taskRunnerDlg.removeCustomButton(_cancelTaskBtn);
					_taskRunnerDlg.dispose();
				}
				
			}
		});

	}

	@Override
	public ITaskDialog createNewDialog(ITaskUI taskUI, RaptorTask<?> task, boolean runInBackgroundEnabled) {
		return new TaskDialog(taskUI, task, runInBackgroundEnabled);
	}    
	
}
