package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.DataType;

/**
 * The PL/SQL BOOLEAN data type (its values marshalled as true or false).
 */
public interface BOOLEAN extends DataType {
}
