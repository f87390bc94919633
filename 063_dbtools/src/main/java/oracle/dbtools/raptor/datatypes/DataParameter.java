package oracle.dbtools.raptor.datatypes;

/**
 * A named parameter of a call or block, with its data type and the direction it is bound in.
 */
public interface DataParameter extends DataBinding {
    String getName();
}
