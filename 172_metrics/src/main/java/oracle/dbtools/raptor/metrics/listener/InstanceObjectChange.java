package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

/**
 * Change of an engine object instance; the focus ID is the instance ID, not its type ID.
 */
public abstract class InstanceObjectChange extends EngineObjectChange {

	//
	// final fields
	//

	private final URI id;
	private final URI typeId;

	//
	// constructors
	//

	protected InstanceObjectChange(ChangeType changeType, URI id, URI typeId, List<PropertyValue<?>> propertyValues) {
		super(changeType, propertyValues);
		this.id = id;
		this.typeId = typeId;
	}

	//
	// methods
	//

	/**
	* @see #getId()
	*/
	public URI	getFocusId() {
		return id;
	}

	/**
	* The ID of the engine object.
	* @return The ID of the engine object.
	* @see #getTypeId()
	* @see #getFocusId()
	*/
	public URI	getId() {
		return id;
	}

	/**
	* The ID of the type of the engine object.
	* @return The ID of the type of the engine object.
	* @see #getId()
	*/
	public URI getTypeId() {
		return typeId;
	}

	//
	// protected methods
	//

	protected void	appendValuesToString(StringBuilder str) {
		super.appendValuesToString(str);
		appendNamedValueToString(str, "id", id);
		appendNamedValueToString(str, "typeId", typeId);
	}
}
