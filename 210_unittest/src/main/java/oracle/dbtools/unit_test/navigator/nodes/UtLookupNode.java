package oracle.dbtools.unit_test.navigator.nodes;

import javax.swing.Icon;

/** A data type of a lookup category: the category's id and name, the data type's id and name. */
public class UtLookupNode extends UtDefaultElement {
    private String _catId;
    private String _category;
    private String _dataTypeId;
    private String _datatype;

    public UtLookupNode(String name, String toolTip, Icon icon) {
        super(name, toolTip, icon);
    }

    public String getCatId() {
        return _catId;
    }

    public void setCatId(String catId) {
        _catId = catId;
    }

    public String getCategory() {
        return _category;
    }

    public void setCategory(String category) {
        _category = category;
    }

    public void setDataTypeId(String dataTypeId) {
        _dataTypeId = dataTypeId;
    }

    public String getDatatype() {
        return _datatype;
    }

    public void setDatatype(String datatype) {
        _datatype = datatype;
    }
}
