package oracle.dbtools.raptor.datatypes.impl;

import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataParameter;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A named parameter of a call or block, with its data type and the direction it is bound in.
 */
public class DataParameterImpl implements DataParameter {
    private final String name;
    private final DataType dataType;
    private final BindingMode mode;

    public DataParameterImpl(String name, DataType dataType, BindingMode mode) {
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
