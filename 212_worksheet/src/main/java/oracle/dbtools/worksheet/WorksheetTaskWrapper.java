package oracle.dbtools.worksheet;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.backgroundTask.utils.RaptorTaskWrapper;

/**
 * The background task a worksheet action started, handed back to the worksheet by
 * {@link ActionProvider#doAction}: the task gets the action's listeners; the worksheet's context
 * is busy while it runs, and the worksheet is enabled again when it ends. Its progress shows in the
 * worksheet's task viewer unless viewers are given.
 *
 * @param <T> the task's result
 */
public class WorksheetTaskWrapper<T> extends RaptorTaskWrapper<T> {
	private final WorksheetContext m_context;

	public WorksheetTaskWrapper(RaptorTask<T> task, List<? extends IRaptorTaskListener> listeners,
			List<? extends IRaptorTaskUIListener> uiListeners, WorksheetContext context) {
		this(task, listeners, uiListeners, null, context);
	}

	public WorksheetTaskWrapper(RaptorTask<T> task, List<? extends IRaptorTaskListener> listeners,
			List<? extends IRaptorTaskUIListener> uiListeners, List<? extends ITaskViewer> viewers,
			WorksheetContext context) {
		super(task, uiListeners != null ? uiListeners : new ArrayList<IRaptorTaskUIListener>(),
				viewers != null ? viewers : viewersOf(context));
		m_context = context;
		if (listeners != null) {
			for (IRaptorTaskListener l : listeners) {
				if (l != null) {
					task.getDescriptor().addListener(l);
				}
			}
		}
		if (context != null && context.getCallback() != null) {
			final WorksheetCallback callback = context.getCallback();
			task.getDescriptor().addListener(new RaptorTaskAdapter() {
				@Override
				public void taskRunning(RaptorTaskEvent e) {
					context.setBusy(true);
				}

				@Override
				public void taskFinished(RaptorTaskEvent e) {
					done();
				}

				@Override
				public void taskFailed(RaptorTaskEvent e) {
					done();
				}

				@Override
				public void taskCancelled(RaptorTaskEvent e) {
					done();
				}

				private void done() {
					context.setBusy(false);
					callback.setEnabled(true);
				}
			});
		}
	}

	private static List<ITaskViewer> viewersOf(WorksheetContext context) {
		List<ITaskViewer> l = new ArrayList<ITaskViewer>();
		if (context != null && context.getTaskViewer() != null) {
			l.add(context.getTaskViewer());
		}
		return l;
	}

	public WorksheetContext getContext() {
		return m_context;
	}
}
