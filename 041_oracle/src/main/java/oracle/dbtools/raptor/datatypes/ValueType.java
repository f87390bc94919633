package oracle.dbtools.raptor.datatypes;

/**
 * The form a value of a data type is given in: the driver's value object ({@link #DATUM}) or its
 * text ({@link #STRING}).
 */
public enum ValueType {
	DATUM, STRING
}
