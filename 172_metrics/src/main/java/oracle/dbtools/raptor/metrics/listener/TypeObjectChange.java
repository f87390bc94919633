package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

/**
 * Change of a type object; its focus ID is the type ID itself.
 */
public abstract class TypeObjectChange extends EngineObjectChange {

	//
	// final fields
	//

	private final URI typeId;

	//
	// constructors
	//

	protected TypeObjectChange(ChangeType changeType, URI typeId, List<PropertyValue<?>> propertyValues) {
		super(changeType, propertyValues);
		this.typeId = typeId;
	}

	//
	// methods
	//

	/**
	* @see #getTypeId()
	*/
	public URI	getFocusId() {
		return typeId;
	}

	/**
	* The ID of the type engine object.
	* @return The ID of the type engine object.
	* @see #getFocusId()
	*/
	public URI	getTypeId() {
		return typeId;
	}

	//
	// protected methods
	//

	protected void	appendValuesToString(StringBuilder str) {
		super.appendValuesToString(str);
		appendNamedValueToString(str, "typeId", typeId);
	}
}
