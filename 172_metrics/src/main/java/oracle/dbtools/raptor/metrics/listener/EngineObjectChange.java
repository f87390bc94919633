package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

/**
* A change of state carried by an activity event.
*/
public abstract class EngineObjectChange {

	//
	// final fields
	//

	private final ChangeType changeType;
	private final List<PropertyValue<?>> propertyValues;

	//
	// constructors
	//

	protected EngineObjectChange(ChangeType changeType, List<PropertyValue<?>> propertyValues) {
		this.changeType = changeType;
		this.propertyValues = propertyValues;
	}

	//
	// methods
	//

	/**
	* Returns the ID of the object this change applies to.
	* @return The ID of the object this change applies to.
	*/
	public abstract URI	getFocusId();

	/**
	* Returns the type of change occurred for this object.
	* @return The type of change occurred for this object.
	*/
	public ChangeType	getChangeType() {
		return changeType;
	}

	/**
	* Returns the list of property values of this change.
	* @return The list of property values of this change.
	* @see PropertyValue
	*/
	public List<PropertyValue<?>> getPropertyValues() {
		return propertyValues;
	}

	//
	// protected methods
	//

	protected void	appendValuesToString(StringBuilder str) {
		appendNamedValueToString(str, "changeType", changeType);

		StringBuilder values = new StringBuilder();
		values.append("{");
		for (PropertyValue<?> propVal : propertyValues) {
			appendNamedValueToString(values, propVal.getMeta().getName(), propVal.getValue());
		}
		values.append("}");
		appendNamedValueToString(str, "propertyValue", values.toString().trim());
	}

	protected void	appendNamedValueToString(StringBuilder str, String name, Object value) {
		// Null values are left out entirely, so absent fields do not show in the string.
		if (value != null) {
			str.append(name);
			str.append("=");
			str.append(value);
			str.append(" ");
		}
	}

	//
	// overriding methods
	//

	public String	toString() {
		StringBuilder str = new StringBuilder();
		str.append(getClass().getSimpleName());
		str.append(" [ ");
		appendValuesToString(str);
		str.append("]");
		// Trim drops the trailing space left by the last appended value.
		return str.toString().trim();
	}

	//
	// abstract methods
	//

	protected abstract void	accept(DXActivityVisitor output);
}
