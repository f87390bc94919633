package oracle.dbtools.raptor.datatypes;

/**
 * Which text of a value is asked for: the default display form, the full value, or the form a
 * REST service writes.
 */
public enum StringType {
    DEFAULT, REAL, REST
}
