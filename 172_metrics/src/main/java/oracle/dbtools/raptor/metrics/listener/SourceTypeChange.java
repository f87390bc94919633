/*
 * Change record for a source type, holding only its type ID and properties; accept routes it to
 * the visitor's SourceTypeChange overload.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

public class SourceTypeChange extends TypeObjectChange {

	//
	// constructors
	//

	public SourceTypeChange(ChangeType changeType, URI typeId, List<PropertyValue<?>> propertyValues) {
		super(changeType, typeId, propertyValues);
	}

	//
	// overriding methods
	//

	protected void accept(DXActivityVisitor output) {
		output.visit(this);
	}
}
