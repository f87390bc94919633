package oracle.dbtools.raptor.headless;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

/** The task of a headless command: runs without the IDE's windows. */
public abstract class HeadlessTask<V> extends RaptorTask<V> {
	public HeadlessTask(String name) {
		super(name, true, IRaptorTaskRunMode.NO_GUI);
	}
}
