package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

/**
 * Change of an item type, carrying its job type and the change class its items report.
 */
public class ItemTypeChange extends TypeObjectChange {

	//
	// final fields
	//

	private final URI jobTypeId;
	private final Class<?> changeClass;

	//
	// constructors
	//

	public ItemTypeChange(ChangeType changeType, URI typeId, URI jobTypeId, Class<?> changeClass, List<PropertyValue<?>> propertyValues) {
		super(changeType, typeId, propertyValues);
		this.jobTypeId = jobTypeId;
		this.changeClass = changeClass;
	}

	//
	// methods
	//

	/**
	* Provides the ID of the job type of this item type.
	* @return The ID of the job type of this item type.
	*/
	public URI getJobTypeId() {
		return jobTypeId;
	}

	public Class<?>	getChangeClass() {
		return changeClass;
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
		appendNamedValueToString(str, "jobTypeId", jobTypeId);
		// A null change class throws here, since getSimpleName is called before the null check.
		appendNamedValueToString(str, "changeClass", changeClass.getSimpleName());
	}
}
