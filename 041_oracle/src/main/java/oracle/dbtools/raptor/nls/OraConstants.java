package oracle.dbtools.raptor.nls;

/**
 * Constants shared by the date and time values and their formats.
 */
public interface OraConstants {
}
