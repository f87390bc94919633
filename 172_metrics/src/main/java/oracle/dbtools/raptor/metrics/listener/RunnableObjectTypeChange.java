package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

/**
 * Change of a job or operation type, naming the source type that contains it.
 */
public abstract class RunnableObjectTypeChange extends TypeObjectChange {

	//
	// final fields
	//

	private final URI sourceTypeId;

	//
	// constructors
	//

	protected RunnableObjectTypeChange(ChangeType changeType, URI typeId, URI sourceTypeId, List<PropertyValue<?>> propertyValues) {
		super(changeType, typeId, propertyValues);
		this.sourceTypeId = sourceTypeId;
	}

	//
	// methods
	//

	/**
	* Provides the sourceTypeId of the source type containing the job/operation type.
	* @return The sourceTypeId of the source type containing the job/operation type.
	*/
	public URI getSourceTypeId() {
		return sourceTypeId;
	}

	//
	// protected methods
	//

	protected void	appendValuesToString(StringBuilder str) {
		super.appendValuesToString(str);
		appendNamedValueToString(str, "sourceTypeId", sourceTypeId);
	}
}
