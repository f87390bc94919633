package oracle.dbtools.raptor.datatypes;

/**
 * How the values of a data type are built: a single value, a record of named members, or a table
 * (collection) of members.
 */
public enum StructureType {
    SCALAR, RECORD, TABLE
}
