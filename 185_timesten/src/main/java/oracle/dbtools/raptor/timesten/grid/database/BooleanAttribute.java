/*
 * Holds a yes/no database-definition attribute as a Boolean, shown as the localized yes or no text
 * and written to the definition as "1" or "0". Both constructors give the value and the default
 * the same setting, so setValueToDefault has a value to return to.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import oracle.dbtools.raptor.timesten.Messages;

public final class BooleanAttribute extends DBDefAttribute<Boolean> {

    private final String YES_OPTION = Messages.getString("TimesTen.common.yes");
    private final String NO_OPTION = Messages.getString("TimesTen.common.no");

    public BooleanAttribute(String attribute, String definition, DBDefAttribute.DBDefAttributeType attributeType,
                            boolean value, boolean mandatory) {
        super(attribute, definition, attributeType, mandatory);
        this.defaultValue = value;
        this.value = value;
    }

    public BooleanAttribute(BooleanAttribute att) {
        super(att);
        this.defaultValue = att.getDefaultValue();
        this.value = att.getValue();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public Boolean getValue() {
        return this.value;
    }

    @Override
    public void setValue(Boolean value) {
        this.value = value;
    }

    @Override
    public void setValueFromString(String value) {
        // A null string leaves the current value unchanged.
        if (value == null){
            return;
        }

        // Matching ignores case and accepts either the localized word or the digit; any other
        // text, such as "true", leaves the value as it was.
        if (value.equalsIgnoreCase(this.YES_OPTION) || value.equalsIgnoreCase("1")) {
            this.value = true;
        }
        else if (value.equalsIgnoreCase(this.NO_OPTION) || value.equalsIgnoreCase("0")) {
            this.value = false;
        }
    }

    @Override
    public String getValueAsString() {
        return (this.value) ? this.YES_OPTION : this.NO_OPTION;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public String getDBDefValue() {
        // Unlike getValueAsString, this form does not depend on the language in use.
        return (this.value) ? "1" : "0";
    }
}
