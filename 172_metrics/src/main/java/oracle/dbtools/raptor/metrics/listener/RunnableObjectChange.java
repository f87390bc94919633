package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

import oracle.dbtools.raptor.metrics.engine.DXException;

/**
 * Change of a job or operation, carrying its source and state of its last run.
 */
public abstract class RunnableObjectChange extends InstanceObjectChange {

	//
	// final fields
	//

	private final URI sourceId;
	private final boolean running;
	private final long lastRunElapsedTime;
	private final long lastRunCPUTime;
	private final DXException lastRunException;

	//
	// constructors
	//

	public RunnableObjectChange(ChangeType changeType, URI id, URI typeId, URI sourceId, boolean running, long lastRunElapsedTime, long lastRunCPUTime, DXException lastRunException, List<PropertyValue<?>> propertyValues) {
		super(changeType, id, typeId, propertyValues);
		this.sourceId = sourceId;
		this.running = running;
		this.lastRunElapsedTime = lastRunElapsedTime;
		this.lastRunCPUTime = lastRunCPUTime;
		this.lastRunException = lastRunException;
	}

	//
	// methods
	//

	/**
	* Provides the sourceId of the source containing the job/operation.
	* @return The sourceId of the source containing the job/operation.
	* @see #getId()
	* @see #getTypeId()
	*/
	public URI getSourceId() {
		return sourceId;
	}

	/**
	* Determines if the object is running.
	* @return true if the object is running, false if not.
	* @see #getLastRunElapsedTime()
	* @see #getLastRunCPUTime()
	* @see #getLastRunException()
	*/
	public boolean isRunning() {
		return running;
	}

	/**
	* Provides the last run elapsed time for the object.
	* @return The last run elapsed time for the object.
	* @see #isRunning()
	* @see #getLastRunCPUTime()
	* @see #getLastRunException()
	*/
	public long getLastRunElapsedTime() {
		return lastRunElapsedTime;
	}

	/**
	* Provides the last run CPU time for the object.
	* @return The last run CPU time for the object.
	* @see #isRunning()
	* @see #getLastRunElapsedTime()
	* @see #getLastRunException()
	*/
	public long getLastRunCPUTime() {
		return lastRunCPUTime;
	}

	/**
	* Provides the exception that occurred during the last run of the object.
	* @return The exception that occurred during the last run of the object.
	* @see #isRunning()
	* @see #getLastRunElapsedTime()
	* @see #getLastRunCPUTime()
	*/
	public DXException getLastRunException() {
		return lastRunException;
	}

	//
	// protected methods
	//

	protected void	appendValuesToString(StringBuilder str) {
		super.appendValuesToString(str);
		appendNamedValueToString(str, "sourceId", sourceId);
		// Primitive fields always print, so running and both times appear even when false or zero.
		appendNamedValueToString(str, "running", running);
		appendNamedValueToString(str, "lastRunElapsedTime", lastRunElapsedTime);
		appendNamedValueToString(str, "lastRunCPUTime", lastRunCPUTime);
		appendNamedValueToString(str, "lastRunException", lastRunException);
	}
}
