package oracle.dbtools.raptor.backgroundTask;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.backgroundTask.utils.RaptorTaskWrapper;
import oracle.dbtools.util.Logger;

/**
 * Manages the GUI & Threading details of the tasks submitted by the caller.
 * 1. Submitted tasks are queued and handed to the executor by a scheduler thread.
 * 
 * 2. Each task is associated with IRaptorTaskListener which is invoked when the respective
 * 		state changes occurs.
 * 
 * 3. The uncaught exception handler is installed as the default handler on the
 * 		UI threads so that exceptions are logged.
 * 
 * 4. If the task is meant to be run in a modal mode, then the manager renders the dialog
 * 		with progress info, status info ,and buttons which the user can use.
 */
public class RaptorTaskManager {
	private static RaptorTaskManager schedulerInstance;
	private ITaskTracker _tracker = null;
	private ITaskViewer _viewer = null;
	private ITaskDialog _taskDialog = null;
	private ITaskUI _defaultTaskUI = null;
	
	public ITaskUI getDefaultTaskUI() {
		return _defaultTaskUI;
	}
	
	public void setDefaultTaskUI(ITaskUI ui) {
		_defaultTaskUI = ui;
	}
	
	public ITaskDialog getTaskDialog() {
		return _taskDialog;
	}

	public void setTaskDialog(ITaskDialog taskDialog) {
		_taskDialog = taskDialog;
	}

	public ITaskViewer getTaskProgressViewer() {
		return _viewer;
	}
	
	public void setTaskProgressViewer(ITaskViewer viewer){
		this._viewer = viewer;
	}

	public ITaskTracker getIDETaskTracker() {
		return _tracker;
	}
    
	public void setIDETaskTracker(ITaskTracker tracker){
		this._tracker = tracker;
	}

	// Task queue
	private final TaskLinkedList<RaptorTask<?>> _schedulerTaskList = new TaskLinkedList<RaptorTask<?>>();

	// RaptorTask to its future
	private final Map<RaptorTask<?>, Future<?>> _scheduledTaskMap = new ConcurrentHashMap<RaptorTask<?>, Future<?>>();
	// Map to store the TaskDialog against Tasks. When the Task is Finished/Failed
	// we remove the TaskDialog
	private Map<RaptorTaskDescriptor,ITaskDialog> _taskDialogMap;
	
	// Thread factory creates new thread whenever needed
	private final RaptorTaskThreadFactory _threadFactory = new RaptorTaskThreadFactory();
	/**
	 * Core size 1 with a SynchronousQueue means a task is never queued inside the executor: each
	 * submit hands off to an idle thread or starts a new one, so tasks never wait behind each
	 * other here. Idle threads above the core one die after 60 seconds.
	 */
	private final ExecutorService _taskExecutor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), _threadFactory);
	private final Thread.UncaughtExceptionHandler _uncaught = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread t, Throwable e) {
			Logger.severe(this.getClass(), e);
		}
	};
	
	// Takes the next task from _schedulerTaskList and submits it for execution
	private SchedulerThread _schedulerThread = new SchedulerThread();
	
	/**
	 * Listener to handle the state change associated with Task State.
	 */
	private IRaptorTaskListener _taskListener = new RaptorTaskAdapter() {
		public void stateChanged(RaptorTaskEvent event) {
			IRaptorTaskStatus status = event.getTaskDescriptor().getStatus();
			if (status == IRaptorTaskStatus.FAILED || status == IRaptorTaskStatus.FINISHED
					|| status == IRaptorTaskStatus.PAUSED) {
				synchronized (_schedulerTaskList) {
					// Wakes the scheduler waiting on this list, so a task that ends, fails or
					// pauses lets it re-check what can be taken next.
					_schedulerTaskList.notify();
				}
			}
		}
		
	};

	private RaptorTaskManager() {
		_schedulerThread.setDaemon(true);
		_schedulerThread.setName("Scheduler");
		_schedulerThread.start();
		_taskDialogMap = new ConcurrentHashMap<RaptorTaskDescriptor, ITaskDialog>();
	}

	/**
	 * Synchronized so only one manager, with one scheduler thread, is ever created.
	 */
	public static synchronized RaptorTaskManager getInstance() {
		if (schedulerInstance == null) {
			schedulerInstance = new RaptorTaskManager();
		}
		return schedulerInstance;
	}

	public void addTask(RaptorTask<?> task) {
		addTask(task, new ArrayList<ITaskViewer>());
	}
	
	public void addTask(RaptorTask<?> task, List<? extends ITaskViewer> viewers) {
		addTask(task, new ArrayList<IRaptorTaskUIListener>(), viewers);
	}
	
	public void addTask(RaptorTaskWrapper<?> taskWrapper) {
		addTask(taskWrapper.getTask(), taskWrapper.getRaptorTaskUIListeners(), taskWrapper.getTaskViewers());
	}
	
	/**
	 * Invoked when the client submits the task.<br/>
	 * 
	 * 1. First this method adds the corresponding listeners to the task so that 
	 * 		the provided viewers get informed about the state change.
	 * 2. Creates the UIs for the viewers depending on the task run mode.
	 * 3. Submits the task for execution.
	 * 
	 * @param task 				- Task to be Executed
	 * @param taskUIListeners	- Listeners added to the created task UIs
	 * @param viewers			- Viewers for the task
	 */
    public void addTask(final RaptorTask<?> task, final List<? extends IRaptorTaskUIListener> taskUIListeners, final List<? extends ITaskViewer> viewers) {
		task.getDescriptor().addListener(_taskListener);
		
		final IRaptorTaskRunMode mode = task.getDescriptor().getRunMode();
		
		// Run task without GUI
		if(mode == IRaptorTaskRunMode.NO_GUI) {
			submitTask(task);
		// Single UI
		} else if (mode == IRaptorTaskRunMode.MODAL || mode == IRaptorTaskRunMode.MODAL_OPTIONAL) {
			// Submitted before the UI is built on the event thread, so the task may already be
			// running or finished by the time the dialog exists.
			submitTask(task);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Thread.currentThread();
					// Each task being added sets the default handler for all threads of the JVM
					// again, not only for the event thread.
					Thread.setDefaultUncaughtExceptionHandler(_uncaught);
					ITaskUI taskUI = null;
				    if(viewers.size() > 0) {
						taskUI = viewers.size() > 0 ? viewers.get(0).createTaskUI(task.getDescriptor()) : null;
					}

					if(taskUI == null) {
						// Falls back to the default UI when no viewer gave one, so
						// setDefaultTaskUI must be called before any modal task is added.
						taskUI = getDefaultTaskUI().getNewTaskUI(task.getDescriptor());
					}
					initViewers(task, viewers, taskUIListeners);
					List<IRaptorTaskUIListener> uiListeners = null;
					if(taskUIListeners != null) {
						uiListeners = new ArrayList<IRaptorTaskUIListener>(taskUIListeners);
					} else {
						uiListeners = new ArrayList<IRaptorTaskUIListener>();
					}
					// The default listener goes first so the manager handles cancel and pause
					// before any listeners the caller supplied.
					uiListeners.add(0, new DefaultTaskUIListener(task, null));
					setTaskUIState(taskUI, task, uiListeners);
					ITaskDialog tDialog = createBackgroundDialog(task, taskUIListeners, viewers, taskUI);
					showModalDialog(task, tDialog);
				}
			});
		// Multi UI
		} else if (mode == IRaptorTaskRunMode.TASKVIEWER || mode == IRaptorTaskRunMode.IDE_STATUSBAR) {
			Runnable taskUIRunnable = new Runnable() {
				public void run(){
					Thread.currentThread();
					Thread.setDefaultUncaughtExceptionHandler(_uncaught);
					// Copied so the caller's list is not changed when the progress viewer is put
					// at its head.
					List<ITaskViewer> viewerss = new ArrayList<ITaskViewer>(viewers);
					// Without a progress viewer (the command line) the task has only the caller's.
					if (getTaskProgressViewer() != null) {
						viewerss.add(0,getTaskProgressViewer());
					}
					initViewers(task, viewerss, taskUIListeners);
				}
			}; 
			invokeInDispatchThreadIfNeeded(taskUIRunnable);
			// Here the UI is set up first, inline when already on the event thread, and the task
			// is submitted afterwards.
			submitTask(task);
		}
	}

    public static void invokeInDispatchThreadIfNeeded(final Runnable runnable)  {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        }
        else {
            SwingUtilities.invokeLater( runnable );
        }
    }
    
    /**
     * Shows the task dialog for the given task after a delay.
     * 
     * @param task
     * @param tDialog
     */
	private void showModalDialog(RaptorTask<?> task, ITaskDialog tDialog) {
		tDialog.showDelayedDialog(task);
	}

	private ITaskDialog createBackgroundDialog(final RaptorTask<?> task, final List<? extends IRaptorTaskUIListener> taskUIListeners,
			final List<? extends ITaskViewer> viewers, ITaskUI defaultUI) {
		// Only MODAL_OPTIONAL dialogs let the user move the task to the background.
		boolean runBkGrnd = task.getDescriptor().getRunMode() == IRaptorTaskRunMode.MODAL_OPTIONAL ? true : false;
		final ITaskDialog tDialog = getTaskDialog().createNewDialog(defaultUI,task,runBkGrnd);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String cmd = e.getActionCommand();
				if (cmd.equals("cancel_task")) { //$NON-NLS-1$
					if(IRaptorTaskStatus.isAlive(task.getDescriptor().getStatus())){
						if(!cancelTask(task)){
							Logger.severe(this.getClass(), e.toString());
						}
					}
				} else if (cmd.equals("run_in_background")) { //$NON-NLS-1$
					List<ITaskViewer> viewerss = new ArrayList<ITaskViewer>(viewers);
					viewerss.add(0,getTaskProgressViewer());
					// Moving to the background gives the task new UIs in the progress viewer; the
					// hidden dialog stays in the map so taskClicked can show it again.
					initViewers(task, viewerss, taskUIListeners);
					tDialog.setVisible(false);
				} else if (cmd.equals("close_dialog")) { //$NON-NLS-1$
					tDialog.setVisible(false);
				}
			}
		};
		WindowListener wl = new WindowAdapter() {
			// Closing the window cancels a live task; a task that has ended just closes.
			public void windowClosing(WindowEvent e) {
				if(IRaptorTaskStatus.isAlive(task.getDescriptor().getStatus())){
					if(!cancelTask(task)){
						Logger.severe(this.getClass(), e.toString());
					}
				}
			}
		};
		tDialog.setButtonListener(l);
		tDialog.setWindowCloseListener(wl);
		_taskDialogMap.put(task.getDescriptor(), tDialog);
		return tDialog;
	}

	private void initViewers(RaptorTask<?> task,final List<? extends ITaskViewer> viewers, final List<? extends IRaptorTaskUIListener> taskUIListeners) {
		for (ITaskViewer viewer : viewers) {
			// A new list per viewer, so each UI gets its own copy headed by its default listener.
			ArrayList<IRaptorTaskUIListener> uiListeners = new ArrayList<IRaptorTaskUIListener>(taskUIListeners);
			ITaskUI ui = viewer.createTaskUI(task.getDescriptor());
			uiListeners.add(0, new DefaultTaskUIListener(task, viewers));
			setTaskUIState(ui, task, uiListeners);
			viewer.addTaskUI(ui);
		}
	}

    // Sync up the TaskUI and the Task and propagates client specified listeners
	private void setTaskUIState(ITaskUI taskUI, RaptorTask<?> task, final List<? extends IRaptorTaskUIListener> taskUIListeners) {
		// A null UI or task is ignored, so a viewer returning no UI just gets none.
		if (taskUI == null || task == null)
		  return;
		taskUI.setCancellable(task.isCancellable());
		taskUI.setPausable(task.isPausable());
		
		for (IRaptorTaskUIListener taskUIListener : taskUIListeners) {
		  taskUI.addListener(taskUIListener);
		}
		task.getDescriptor().addListener(taskUI);
	}

	// Sets the task state as NEW and adds the task to the job queue
	private void submitTask(RaptorTask<?> task) {
		// Fails fast, since queued tasks would never run once the scheduler has died.
		if (!_schedulerThread.isAlive()){
			throw new IllegalStateException(Messages.getString("RaptorTaskManager.3")); //$NON-NLS-1$
		}
		task.setStatus(IRaptorTaskStatus.NEW);
		_schedulerTaskList.offer(task);
	}
	
	public boolean cancelTask(RaptorTask<?> task) {

		// A task that has not started is taken out of the queue and marked FINISHED and cancelled
		// at once, without interrupting anything, and the result is always true.
		if(task.getStatus() == IRaptorTaskStatus.NEW) {
			_schedulerTaskList.remove(task);
			task.getDescriptor().setCancelled(true);
			task.setStatus(IRaptorTaskStatus.FINISHED);
			return true;
		} else {
			task.requestCancel();
		}
		
		// Interrupting is only tried for tasks that allow it and that the scheduler has already
		// submitted; otherwise only the cancel request is made and false is returned.
		if (task.mayInterrupt()) {
			Future<?> taskThread = _scheduledTaskMap.get(task);
			if (taskThread != null) {
				boolean cancelled =  taskThread.cancel(true);
				task.getDescriptor().setCancelled(cancelled);
				return cancelled;
			}
		}
		return false;
	}

	/**
	 * Waits until no task of this manager, queued or running, with one of the names is alive. The
	 * lock is the object waited on; a task that waits passes itself, and is not waited for.
	 */
	public void wait4(List<String> taskNames, Object lock) {
		synchronized (lock) {
			while (isAnyAlive(taskNames, lock)) {
				try {
					lock.wait(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private boolean isAnyAlive(List<String> taskNames, Object except) {
		List<RaptorTask<?>> tasks;
		synchronized (_schedulerTaskList) {
			tasks = new ArrayList<RaptorTask<?>>(_schedulerTaskList);
		}
		tasks.addAll(_scheduledTaskMap.keySet());
		for (RaptorTask<?> task : tasks) {
			if (task != except && task.getStatus().isAlive() && taskNames.contains(task.getDescriptor().getName())) {
				return true;
			}
		}
		return false;
	}

    public void shutdown() {
    	_schedulerThread.interrupt();
    	_taskExecutor.shutdown();
    }
    
    /**
     * Method removes all the dead tasks that are in map during the scheduler thread runs.
     * If the task is finished or failed, its listeners are removed and it is dropped from the Map;
     * the same is done for task dialogs, disposing those that are not visible.
     */
    private void removeDeadTasks() {
    	// ConcurrentHashMap iterators are weakly consistent, so entries can be removed here while
    	// the scheduler and other threads read the map.
    	Iterator<RaptorTask<?>> iterator = _scheduledTaskMap.keySet().iterator(); 
    	while (iterator.hasNext()) {
    		RaptorTask<?> task = (RaptorTask<?>)iterator.next();
    		if (task.getStatus() == IRaptorTaskStatus.FINISHED || task.getStatus() == IRaptorTaskStatus.FAILED) {
				task.getDescriptor().removeAllListeners();
    			iterator.remove();
    		}
    	}
    	Iterator<RaptorTaskDescriptor> dialogIterator = _taskDialogMap.keySet().iterator(); 
    	while (dialogIterator.hasNext()) {
    		RaptorTaskDescriptor taskDesc = dialogIterator.next();
    		if (taskDesc.getStatus() == IRaptorTaskStatus.FINISHED || taskDesc.getStatus() == IRaptorTaskStatus.FAILED) {
    			ITaskDialog taskDialog = _taskDialogMap.get(taskDesc);
			    // A dialog still on screen is not disposed and keeps its entry until a later pass
			    // finds it hidden.
			    if (taskDialog != null && !taskDialog.isVisible()) {
			    	taskDialog.dispose();
			    } else if (taskDialog != null) {
			    	continue;
			    }
			    taskDesc.removeAllListeners();
			    dialogIterator.remove();
    		}
    	}
    }
	
	/**
	 * Takes the next task from the queue and, if it is NEW, wraps it in a
	 * RaptorFutureTask and submits it for execution. Dead tasks are removed
	 * after each pass.
	 */
	private class SchedulerThread extends Thread {
		public void run() {
			while (true) {
				try {
					// Takes the next task, given the key set of tasks already handed to the
					// executor; null means nothing was taken this pass and the loop tries again.
					RaptorTask<?> taskToSchedule = _schedulerTaskList.takeNextTask(_scheduledTaskMap.keySet());

					if(taskToSchedule == null) {
						removeDeadTasks();
						continue;
					}

					// Only NEW tasks are submitted; a task cancelled while queued has already been
					// set FINISHED and is skipped here.
					if (taskToSchedule.getStatus().equals(IRaptorTaskStatus.NEW)) {
						final RaptorFutureTask taskResult = new RaptorFutureTask(taskToSchedule);
						taskToSchedule.setFuture(taskResult);
						// Stores a name, but newThread never reads it; threads are named by the
						// counter, and the task name is added by RaptorFutureTask.run.
						_threadFactory.setThreadName(taskToSchedule.getDescriptor().getName());
						_taskExecutor.submit(taskResult);
						// The future is stored after submit, so for a moment a running task has no
						// entry here and cancelTask cannot interrupt it.
						_scheduledTaskMap.put(taskToSchedule, taskResult);
					}
					
					// Runs on every pass, including passes that submitted nothing, so finished
					// entries are cleared whenever the scheduler wakes.
					removeDeadTasks();
				}
				catch(Throwable e){
					if (e instanceof InterruptedException) {
						return;
					}
					Logger.severe(this.getClass(), Messages.getString("RaptorTaskManager.4"), e); //$NON-NLS-1$
				}
			}
		}
	}
    	
	/**
	 * Extends FutureTask so that we can track the Task State
	 */
	private class RaptorFutureTask<V> extends FutureTask<V> {
		RaptorTask<V> _task = null;
		public RaptorFutureTask(RaptorTask<V> callable) {
			super(callable);
			_task = callable;
		}

		protected void done()  {
			super.done();
			
		    try {
		      try {
		        if(isCancelled()) {
		          _task.setStatus(IRaptorTaskStatus.FINISHED);
		          return;
		        }
		    	// In case of task delegated to some other thread, that thread may swallow
		        // interrupted status so we need to check if thread is interrupted before
		        // getting the future to check the execution flow
                if (!Thread.interrupted())
                    get(); // get throws any exception from the thread
		        _task.setStatus(IRaptorTaskStatus.FINISHED);
		      } catch (ExecutionException ex) {
		    	Throwable t = ex.getCause();
		    	throw t;
		      }
		    } catch (Throwable t) {
			  // A TaskException is unwrapped one more level, so the descriptor keeps its cause as
			  // the failure reason.
			  if (t instanceof TaskException)
				  _task.getDescriptor().setStatus(IRaptorTaskStatus.FAILED, ((TaskException) t).getCause());
			  else
				  _task.getDescriptor().setStatus(IRaptorTaskStatus.FAILED, t);
		    }
		}
		
		public void run() {
			if (_task.getDescriptor().getRunMode() == IRaptorTaskRunMode.IDE_STATUSBAR){
				// IDE_STATUSBAR tasks are registered with the tracker when they start running, so
				// a tracker must be set before such a task is added.
				_tracker.add(_task,this);
			}
			// Append the Task name to the running thread
			String tname=Thread.currentThread().getName();
			String rtname=_task.getDescriptor().getName();
			if (rtname!=null && !rtname.isEmpty()){				
				// The name is restored in the finally block because pool threads are reused;
				// otherwise names would grow, for example "RaptorTaskThread01-A-B".
				Thread.currentThread().setName(tname+'-'+rtname);		
			}
			try {
				super.run();
			} finally {
				Thread.currentThread().setName(tname);
			}
		}
	}
	
	private class DefaultTaskUIListener implements IRaptorTaskUIListener{
		RaptorTask<?> _task = null;
		List<? extends ITaskViewer> _viewers = null;
		public DefaultTaskUIListener(RaptorTask<?> task,List<? extends ITaskViewer> viewers) {
			_task = task;
			_viewers = viewers;
		}
		
		public void cancelClicked(RaptorTaskDescriptor desc) {
			if(_viewers != null){
				for (ITaskViewer v : _viewers) 
					v.taskCancelRequested(desc);
			}
			cancelTask(_task);
		}

		public void pauseClicked(RaptorTaskDescriptor desc) {
			if(_viewers != null){
				for (ITaskViewer v : _viewers) 
					v.taskPauseRequested(desc);
			}
			// The same button toggles: a paused task resumes, a RUNNABLE one is asked to pause,
			// and any other state does nothing.
			if(_task.getStatus()==IRaptorTaskStatus.PAUSED){
				_task.resume();
			}else if(_task.getStatus()==IRaptorTaskStatus.RUNNABLE){
				_task.requestPause();
			}
		}
		
		public void taskClicked(RaptorTaskDescriptor desc) {
			if (desc.getRunMode() == IRaptorTaskRunMode.MODAL_OPTIONAL && getTaskProgressViewer() != null) {
				ITaskUI taskUI = getTaskProgressViewer().getTaskUI(desc);
				if (taskUI != null) {
					shiftToForeGround(taskUI);
				}
			}
				
		}
	}
	
	private void shiftToForeGround(ITaskUI taskUI) {
		ITaskDialog taskDialog = _taskDialogMap.get(taskUI.getTaskDescriptor());
        // Need to check if the dialog is disposed first
		if (taskDialog != null && taskDialog.isDisplayable() && getTaskProgressViewer() != null) {
			getTaskProgressViewer().removeTaskUI(taskUI);
			taskDialog.setVisible(true);
		}
	}

	private static class RaptorTaskThreadFactory implements ThreadFactory {
		private final ThreadFactory _delegate = Executors.defaultThreadFactory();
		private String _threadName="";
		private int counter=1;
		private DecimalFormat df=new DecimalFormat("#00");
		 
		public Thread newThread(Runnable r) {
			Thread t = _delegate.newThread(r);
            // The counter is not synchronized; names stay unique only as long as threads are
            // created from one thread at a time. "#00" pads to two digits, for example 7 becomes
            // "07", and 123 stays "123".
            t.setName("RaptorTaskThread" + df.format(counter));
            counter++;
            return t;
		}
		synchronized void setThreadName(String threadName){
			_threadName = threadName;
		}

		 
	}

}
