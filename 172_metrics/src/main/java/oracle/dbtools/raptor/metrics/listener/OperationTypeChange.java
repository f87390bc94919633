/*
 * Change record for an operation type, holding its type ID and source type ID; accept routes it to
 * the visitor's OperationTypeChange overload.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

public class OperationTypeChange extends RunnableObjectTypeChange {

	//
	// constructors
	//

	public OperationTypeChange(ChangeType changeType, URI typeId, URI sourceTypeId, List<PropertyValue<?>> propertyValues) {
		super(changeType, typeId, sourceTypeId, propertyValues);
	}

	//
	// overriding methods
	//

	protected void accept(DXActivityVisitor output) {
		output.visit(this);
	}
}
