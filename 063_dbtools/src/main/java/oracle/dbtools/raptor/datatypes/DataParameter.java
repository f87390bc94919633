package oracle.dbtools.raptor.datatypes;

/**
 * A named parameter of a call or block, with its data type and the direction it is bound in.
 */
public class DataParameter {
    private final String name;
    private final DataType dataType;
    private final BindingMode mode;

    DataParameter(String name, DataType dataType, BindingMode mode) {
        this.name = name;
        this.dataType = dataType;
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public BindingMode getMode() {
        return mode;
    }
}
