package oracle.dbtools.common.stmt;

import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A named, typed value: a statement parameter or a member of a generated resource.
 */
public interface DataIdentifier {
	String name();

	/**
	 * @return the Java type of the value
	 */
	Class<?> type();

	/**
	 * @return the database type, null when only the Java type is known
	 */
	DataType datatype();

	interface Builder {
		DataIdentifier build();

		Builder name(String name);

		Builder type(Class<?> type);

		Builder type(DataType datatype);
	}
}
