/*
 * Holds a free-text attribute whose value is written to the database definition exactly as
 * entered. Empty strings serve as both value and default until a value is set.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import oracle.dbtools.raptor.timesten.Messages;

public class CustomAttribute extends DBDefAttribute<String> {

    private String errorMessage;

    public CustomAttribute(String attribute, String definition, DBDefAttribute.DBDefAttributeType attributeType,
                             boolean mandatory) {
        super(attribute, definition, attributeType, mandatory);
        this.value = "";
        this.defaultValue = "";
    }

    /**
     * Used when a name has no loaded metadata: the type is forced to CUSTOM and the attribute is
     * not mandatory.
     */
    public CustomAttribute(String attribute, String definition) {
        super(attribute, definition, DBDefAttribute.DBDefAttributeType.CUSTOM, false);
        this.value = "";
        this.defaultValue = "";
    }

    public CustomAttribute(CustomAttribute att) {
        super(att);
        this.defaultValue = att.getDefaultValue();
        this.value = att.getValue();
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isValid() {
        // Whitespace-only text counts as blank. The value is checked before the name, so when both
        // are blank the message reports the missing value. The message is stored only on failure,
        // for getErrorMessage to return.
        if (this.value.trim().isEmpty()) {
            this.errorMessage = Messages.getString("TimesTenGrid.valueNotSpecified");
            return false;
        }

        if (this.attributeName.trim().isEmpty()) {
            this.errorMessage = Messages.getString("TimesTenGrid.nameNotSpecified");
            return false;
        }

        return true;
    }

    @Override
    public void setValueFromString(String value) {
        setValue(value);
    }

    @Override
    public String getValueAsString() {
        return getValue();
    }

    @Override
    public String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public String getDBDefValue() {
        return this.value;
    }
}
