package oracle.dbtools.raptor.datatypes;

import java.util.List;

/**
 * The type of a value as the data types framework describes it (a SQL type, a PL/SQL record or
 * collection type); a PL/SQL record keeps the type it was read as.
 */
public interface DataType {
	/**
	 * @return the SQL type code ({@link java.sql.Types}) of its values in the given form
	 */
	int getSqlDataType(ValueType valueType);

	/**
	 * @return the type's name as the database writes it (e.g. {@code VARCHAR2}, a named type)
	 */
	String getDataTypeString();

	/**
	 * @return the value the driver gave, held with this type
	 */
	DataValue getDataValue(Object value);

	/**
	 * @return whether the framework can hold values of this type (else callers show the driver's value)
	 */
	boolean isSupported();

	/**
	 * @return how its values are built: a scalar, a record or a table
	 */
	StructureType getStructureType();

	/**
	 * @return the metadata the type was described by
	 */
	TypeMetadata getTypeMetadata();

	/**
	 * @return the names of a record's members, in order (none for other types)
	 */
	List<String> getComponentNames();

	/**
	 * @return the type's name without its size, precision or scale (e.g. {@code VARCHAR2})
	 */
	String getPlainDataTypeString();

	/**
	 * @return the type this one is a subtype of, as the database writes it (e.g. {@code NUMBER} for
	 *         {@code INTEGER}); the plain type string when it is no subtype
	 */
	String getBaseDataTypeString();

	/**
	 * @return whether its values are a fixed set (a {@code BOOLEAN}'s TRUE and FALSE)
	 */
	boolean isEnumeration();

	/**
	 * @return the values of an enumeration, in order (none for other types)
	 */
	List<DataValue> getEnumerationValues();

	/**
	 * @return the binding of a parameter of this type into a statement of the context
	 */
	BindingStrategy getBind(BindContext context, DataParameter parameter);
}
