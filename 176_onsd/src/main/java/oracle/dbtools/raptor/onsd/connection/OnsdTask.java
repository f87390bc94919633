package oracle.dbtools.raptor.onsd.connection;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.ISchedulingRule;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.internal.ConnectionMutexFactory;

/**
 * Descendant of RaptorTask that provides ISchedulingRule support.
 * 
 * The scheduling rule of the task is obtained from ConnectionMutexFactory using
 * the connection name returned by getConnectionName(). Subclasses implement
 * getConnectionName() to return the connection that the task should key on.
 *
 */
public abstract class OnsdTask<V> extends RaptorTask<V>
{
	/**
	 * Built once and then cached, so getConnectionName is read only on the first call.
	 */
	private ISchedulingRule _rule = null;
	
	public OnsdTask(String taskName, boolean swingAffinity, IRaptorTaskRunMode runMode)
	{
		// The short form makes the task neither cancellable nor pausable.
		this(taskName, swingAffinity,runMode, false, false);
	}
	
	public OnsdTask(String taskName, boolean swingAffinity, IRaptorTaskRunMode runMode, boolean cancellable, boolean pausable)
	{
		super(taskName, swingAffinity,runMode);
	    setCancellable(cancellable);
		setPausable(pausable);
	}
	
	/**
	 * Returns name of connection to use as the scheduling rule for the
	 * task.
	 * 
	 * @return The connection name.
	 */
	protected abstract String getConnectionName();
	
	public ISchedulingRule getSchedulingRule()
	{
		// Tasks for the same connection name get their rule from ConnectionMutexFactory by that
		// name, so they are meant to be serialized against each other.
		if (_rule == null)
			_rule = ConnectionMutexFactory.getRule(getConnectionName());
		
		return _rule;
	}
}
