/*
 * Wraps a task's UI panel in a dialog with run-in-background and cancel buttons, shown after a
 * short delay while the IDE is blocked. The constructor builds the buttons and dialog, then,
 * depending on a static flag, either docks the dialog content into the IDE glass-pane blocker or
 * registers a listener that closes the dialog when a modal task ends. showDelayedDialog blocks the
 * IDE and, after 500 ms, queues a DialogShower that re-queues itself while another modal dialog is
 * showing and the task is alive. Callers attach button and window listeners through the setters,
 * and showing and closing both synchronize on the dialog object.
 */
package oracle.dbtools.raptor.backgroundTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.controls.GlassPaneUIBlocker;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;

public class TaskDialog {

	/**
	 * Action commands let a single listener from setButtonListener tell the buttons apart;
	 * CLOSE_TASK replaces CANCEL_TASK once a modal UI refuses to close on its own.
	 */
	public static final String RUN_IN_BACKGROUND = "run_in_background";
	public static final String CANCEL_TASK = "cancel_task";
	public static final String CLOSE_TASK = "close_dialog";

	private JButton _runInBckBtn = new JButton(Messages
			.getString("RaptorTaskManager.2"));

	private JButton _cancelTaskBtn;
	private JEWTDialog _taskRunnerDlg;

	/**
	 * Only read in this class; while false, the constructor takes the closer-listener path and
	 * showDelayedDialog schedules the real dialog.
	 */
	private static boolean USE_GLASS_PANE_TASK_VIEWER = false;

	TaskDialog(ITaskUI ui, RaptorTask<?> task, boolean runInBackgroundAllowed) {

		_runInBckBtn.setMaximumSize(_runInBckBtn.getMinimumSize());
		_runInBckBtn.setActionCommand(RUN_IN_BACKGROUND);
		_runInBckBtn.setAlignmentX(Component.RIGHT_ALIGNMENT);
		_runInBckBtn.setEnabled(runInBackgroundAllowed);

		_cancelTaskBtn = new JButton(Messages.getString("RaptorTaskManager.6"));
		_cancelTaskBtn.setMaximumSize(_cancelTaskBtn.getMinimumSize());
		_cancelTaskBtn.setActionCommand(CANCEL_TASK);
		_cancelTaskBtn.setAlignmentX(Component.RIGHT_ALIGNMENT);
		_cancelTaskBtn.setEnabled(task.isCancellable());

		String name = task.getDescriptor().getName();

		// Default button falls back in order: run-in-background if allowed, else cancel if the
		// task is cancellable, else none.
		_taskRunnerDlg = OnePageWizardDialogFactory.createJEWTDialog(ui
				.getPanel(), runInBackgroundAllowed ? _runInBckBtn
				: (task.isCancellable() ? _cancelTaskBtn : null), name,
				0);

		// Both buttons are always added; the ones not allowed stay disabled rather than hidden.
		_taskRunnerDlg.addCustomButton(_runInBckBtn);
		_taskRunnerDlg.addCustomButton(_cancelTaskBtn);

		if (USE_GLASS_PANE_TASK_VIEWER) {
			decorateUIBlocker(_taskRunnerDlg.getRootPane().getContentPane());
			task.getDescriptor().addListener(new UIUnblocker());
		} else {
			// Alpha 0 makes the blocker raised during the delay transparent, so input is blocked
			// without visible dimming.
			GlassPaneUIBlocker.getIdeUIBlocker().setAlpha(0);
			addDialogCloserListener(task, ui);
		}
	}

	/**
	 * The empty label fills the centre so the dialog content sits at the bottom of the glass pane.
	 */
	private void decorateUIBlocker(Container container) {
		GlassPaneUIBlocker ideUIBlocker = GlassPaneUIBlocker.getIdeUIBlocker();
		ideUIBlocker.add(new JLabel(), BorderLayout.CENTER);
		ideUIBlocker.add(container, BorderLayout.PAGE_END);
	}

	private void blockIde(boolean block) {
		GlassPaneUIBlocker.blockIde(block);
	}

	/**
	 * Unblocks the IDE on any of the three end events, handing the work to the event dispatch
	 * thread since events may arrive from the task thread.
	 */
	class UIUnblocker extends RaptorTaskAdapter {
		@Override
		public void taskCancelled(RaptorTaskEvent _event) {
			unblockUI();
		}

		@Override
		public void taskFailed(RaptorTaskEvent _event) {
			unblockUI();
		}

		@Override
		public void taskFinished(RaptorTaskEvent _event) {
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

	public void showDelayedDialog(final RaptorTask<?> task) {
		blockIde(true);
		if (!USE_GLASS_PANE_TASK_VIEWER) {
			// A task that ends within 500 ms never shows a dialog, because showDialogNow checks
			// that the task is still alive.
			Timer timer = new Timer(500, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SwingUtilities.invokeLater(new DialogShower(task));
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
	}

	class DialogShower implements Runnable {
		private RaptorTask<?> _task;

		public DialogShower(RaptorTask<?> task) {
			_task = task;
		}

		/**
		 * While another modal dialog is up and the task is alive, showing now could conflict, so
		 * the check repeats on the next event-queue turn; if the task has ended, showDialogNow
		 * runs and shows nothing.
		 */
		@Override
		public void run() {

			// cannot invoke the Dialog, deferring until later
			if (UIUtils.isModalDialogShowing()
					&& _task.getDescriptor().getStatus().isAlive()) {
				SwingUtilities.invokeLater(new DialogShower(_task));
			} else {
				showDialogNow(_task);
			}
		}
	}

	private void showDialogNow(RaptorTask<?> task) {
		// Unblocks first so the dialog can receive input once visible.
		blockIde(false);
		synchronized (_taskRunnerDlg) {
			if (task.getDescriptor().getStatus().isAlive()) {
				_taskRunnerDlg.pack();
				if (Ide.getMainWindow().isShowing())
					IdeUtil.centerWindow(Ide.getMainWindow(), _taskRunnerDlg);
				_taskRunnerDlg.setVisible(true);
			}
		}
	}

	private void addDialogCloserListener(final RaptorTask<?> task,
			final ITaskUI taskUI) {
		final IRaptorTaskRunMode runMode = task.getDescriptor().getRunMode();
		// Only modal run modes get an automatic closer; cancellation is routed through taskFailed
		// so both close the same way.
		if ((runMode == IRaptorTaskRunMode.MODAL)
				|| (runMode == IRaptorTaskRunMode.MODAL_OPTIONAL)) {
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

				private void closeDialog() {
					SwingUtilities.invokeLater(new DialogCloser());
				}

				class DialogCloser implements Runnable {
					@Override
					public void run() {
						// A visible modal UI that refuses to close turns the cancel button into a
						// focused close button and disables run-in-background, leaving the user to
						// dismiss it.
						if (_taskRunnerDlg.isVisible()
								&& (taskUI instanceof IModalTaskUI)
								&& !((IModalTaskUI) taskUI).canCloseDialog()) {
							_runInBckBtn.setEnabled(false);
							_cancelTaskBtn.setText(Messages
									.getString("RaptorTaskManager.7"));
							_cancelTaskBtn.setActionCommand(CLOSE_TASK);
							_cancelTaskBtn.setEnabled(true);
							_cancelTaskBtn.requestFocusInWindow();
						} else {
							synchronized (_taskRunnerDlg) {
								_taskRunnerDlg.closeDialog(true);
								// refresh action states once the dialog is closed
								IdeMainWindow.updateVisibleActions();
							}
						}

					}
				}
			});
		}
	}

	public void setButtonListener(ActionListener listener) {
		_runInBckBtn.addActionListener(listener);
		_cancelTaskBtn.addActionListener(listener);
	}

	public void setWindowCloseListener(WindowListener listener) {
		_taskRunnerDlg.addWindowListener(listener);

	}

	public void setVisible(boolean visible) {
		_taskRunnerDlg.setVisible(visible);
	}

	public boolean isVisible() {
		return _taskRunnerDlg.isVisible();
	}

	public boolean isDisplayable() {
		return _taskRunnerDlg.isDisplayable();
	}

	public void dispose() {
		// Disposal is marshalled to the event dispatch thread, so dispose may be called from any
		// thread.
		UIUtils.runOnEventDispatchThread(new Runnable() {

			@Override
			public void run() {
				if (_taskRunnerDlg != null) {
					_taskRunnerDlg.dispose();
				}

			}
		});
	}

}
