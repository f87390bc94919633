package oracle.dbtools.raptor.datatypes;

/**
 * The type of a value as the data types framework describes it (a SQL type, a PL/SQL record or
 * collection type); a PL/SQL record keeps the type it was read as.
 */
public interface DataType {
}
