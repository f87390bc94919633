package oracle.dbtools.raptor.datatypes;

/**
 * Which text of a value is asked for: the default display form, or the full value.
 */
public enum StringType {
    DEFAULT, REAL
}
