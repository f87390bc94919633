package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

/**
 * Change of an item instance, also naming the job that owns the item.
 */
public class ItemChange extends InstanceObjectChange {

	//
	// final fields
	//

	private final URI jobId;

	//
	// constructors
	//

	public ItemChange(ChangeType changeType, URI id, URI typeId, URI jobId, List<PropertyValue<?>> propertyValues) {
		super(changeType, id, typeId, propertyValues);
		this.jobId = jobId;
	}

	//
	// methods
	//

	/**
	* Provides the ID of the job of this item.
	* @return The ID of the job of this item.
	*/
	public URI getJobId() {
		return jobId;
	}

	//
	// overriding methods
	//

	protected void accept(DXActivityVisitor output) {
		output.visit(this);
	}

	//
	// protected methods
	//

	protected void	appendValuesToString(StringBuilder str) {
		super.appendValuesToString(str);
		appendNamedValueToString(str, "jobId", jobId);
	}
}
