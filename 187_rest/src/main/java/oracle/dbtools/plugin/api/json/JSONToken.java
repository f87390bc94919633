package oracle.dbtools.plugin.api.json;

import java.math.BigDecimal;

/**
 * One token of a JSON text: the start or end of an object or array, a property's name, or a
 * value.
 */
public interface JSONToken {
	enum Type {
		START_OBJECT, END_OBJECT, START_ARRAY, END_ARRAY, PROPERTY_NAME, STRING_VALUE, NUMERIC_VALUE, BOOLEAN_VALUE,
		NULL_VALUE
	}

	Type type();

	/**
	 * @return the name of a {@link Type#PROPERTY_NAME} token, else null
	 */
	String propertyName();

	/**
	 * @return the text of a value (the number or boolean as written for those), null for others
	 */
	String stringValue();

	/**
	 * @return the number of a {@link Type#NUMERIC_VALUE} token
	 * @throws NumberFormatException for another token
	 */
	BigDecimal numberValue();

	/**
	 * @return true for the value {@code true}
	 */
	boolean booleanValue();
}
