/*
 * Describes one table column: its name, a mapTo string and its value type, all fixed at
 * construction; the class loader argument is not stored.
 */
package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.ValueType;

public class TableValue {

	//
	// fields
	//

	private final String	name;
	private final String	mapTo;
	private final ValueType<?> valueType;

	//
	// constructors
	//

	public TableValue(ClassLoader classLoader, String name, String mapTo, ValueType<?> valueType) {
		this.name = name;
		this.mapTo = mapTo;
		this.valueType = valueType;
	}

	//
	// methods
	//

	public ValueType<?>	getValueType() {
		return valueType;
	}

	public String	getName() {
		return name;
	}

	public String	getMapTo() {
		return mapTo;
	}
}
