/*
 * Change record for a job type, holding its type ID and source type ID; accept routes it to the
 * visitor's JobTypeChange overload.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

public class JobTypeChange extends RunnableObjectTypeChange {

	//
	// constructors
	//

	public JobTypeChange(ChangeType changeType, URI typeId, URI sourceTypeId, List<PropertyValue<?>> propertyValues) {
		super(changeType, typeId, sourceTypeId, propertyValues);
	}

	//
	// overriding methods
	//

	protected void accept(DXActivityVisitor output) {
		output.visit(this);
	}
}
