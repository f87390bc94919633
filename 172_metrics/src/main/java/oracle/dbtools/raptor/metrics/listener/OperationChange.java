/*
 * Change record for an operation. All run state (source ID, running flag, last elapsed and CPU
 * times, last exception) goes to RunnableObjectChange, and accept dispatches to the visitor's
 * OperationChange overload.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

import oracle.dbtools.raptor.metrics.engine.DXException;

public class OperationChange extends RunnableObjectChange {

	//
	// constructors
	//

	public OperationChange(ChangeType changeType, URI id, URI typeId, URI sourceId, boolean running, long lastRunElapsedTime, long lastRunCPUTime, DXException lastRunException, List<PropertyValue<?>> propertyValues) {
		super(changeType, id, typeId, sourceId, running, lastRunElapsedTime, lastRunCPUTime, lastRunException, propertyValues);
	}

	//
	// overriding methods
	//

	protected void accept(DXActivityVisitor output) {
		output.visit(this);
	}
}
