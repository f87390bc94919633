package oracle.dbtools.raptor.datatypes;

/**
 * Something bound into a call: a value of a data type travelling in a direction.
 */
public interface DataBinding {
    DataType getDataType();

    BindingMode getMode();
}
