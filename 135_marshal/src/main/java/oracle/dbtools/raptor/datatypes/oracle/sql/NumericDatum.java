package oracle.dbtools.raptor.datatypes.oracle.sql;

import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A data type whose values are numbers (marshalled as numbers, not text).
 */
public interface NumericDatum extends DataType {
}
