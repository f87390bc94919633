package oracle.dbtools.data.loadservice;

/**
 * What a load is told about a column of its source, by the column's name (the load parameters'
 * column metadata map); the loads here read nothing from it.
 */
public class ColumnMetadata {
}
