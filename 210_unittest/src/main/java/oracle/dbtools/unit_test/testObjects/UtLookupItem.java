package oracle.dbtools.unit_test.testObjects;

import oracle.dbtools.raptor.datatypes.DataValue;

/**
 * A named value of a lookup category for a data type, offered as an argument value of that
 * type; one item of a category and type may be its default.
 */
public class UtLookupItem {
    private final String _category;
    private final String _dataType;
    private final boolean _isDefault;
    private final String _id;
    private final String _name;
    private final DataValue _value;

    /** The default flag as the repository keeps it: "Y" (or "1"/"TRUE") for the default item. */
    public UtLookupItem(String category, String dataType, String isDefault, String id, String name, DataValue value) {
        _category = category;
        _dataType = dataType;
        _isDefault = isDefault != null && ("Y".equalsIgnoreCase(isDefault) || "1".equals(isDefault) || "TRUE".equalsIgnoreCase(isDefault));
        _id = id;
        _name = name;
        _value = value;
    }

    public String getCategory() {
        return _category;
    }

    public String getDataType() {
        return _dataType;
    }

    public boolean isDefault() {
        return _isDefault;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public DataValue getValue() {
        return _value;
    }

    @Override
    public String toString() {
        return _name;
    }
}
