/*
 * isNumeric is true only for the two number constants. nextToken never assigns NOT_AVAILABLE or
 * VALUE_EMBEDDED_OBJECT.
 */
package oracle.spatial.util.jsonproc;

public enum JsonToken { 
	END_ARRAY(false),
	END_OBJECT(false),
	FIELD_NAME(false),
	NOT_AVAILABLE(false),
	START_ARRAY(false),
	START_OBJECT(false),
	VALUE_EMBEDDED_OBJECT(false),
	VALUE_FALSE(false),
	VALUE_NULL(false),
	VALUE_NUMBER_FLOAT(true),
	VALUE_NUMBER_INT(true),
	VALUE_STRING(false),
	VALUE_TRUE(false);

	private final boolean isNumeric;
	JsonToken(boolean isNumeric) {
		this.isNumeric=isNumeric;
	}

	public boolean isNumeric() { 
		return isNumeric; 
	}

}
