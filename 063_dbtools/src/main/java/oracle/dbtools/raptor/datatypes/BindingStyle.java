package oracle.dbtools.raptor.datatypes;

/**
 * How a binding is attached to a statement: by its bind token's name or by its position.
 */
public enum BindingStyle {
    NAME, POSITION
}
