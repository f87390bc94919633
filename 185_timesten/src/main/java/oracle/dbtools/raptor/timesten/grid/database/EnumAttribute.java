/*
 * Holds an enumerated database definition attribute as two index-aligned lists: display labels in
 * values and definition values in dbDefValues. setValue always stores the definition form.
 * showDefinition chooses whether getValue, and so validation and the string form, uses the label
 * or the raw value.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.dbtools.raptor.timesten.Messages;

public class EnumAttribute extends DBDefAttribute<String> {

    private boolean showDefinition;

    public boolean isShowDefinition() {
        return showDefinition;
    }

    public void setShowDefinition(boolean showDefinition) {
        this.showDefinition = showDefinition;
    }

    private ArrayList<String> values;

    private ArrayList<String> dbDefValues;

    public ArrayList<String> getDbDefValues() {
        return dbDefValues;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public EnumAttribute(String attributeName, String attributeDesc, DBDefAttributeType strType,
                         ArrayList<String> dbDefValues, ArrayList<String> values,
                         String value, boolean required, boolean showDefinition) {
        super(attributeName, attributeDesc, strType, required);
        this.dbDefValues = dbDefValues;
        this.values = values;
        this.showDefinition = showDefinition;
        // Stored as given, not mapped through setValue, so this text is kept exactly as passed in.
        this.value = value;
        this.defaultValue = value;
    }

    public EnumAttribute(EnumAttribute copy) {
        super(copy);
        // The copy shares the same list objects as the original, so changes to either list show in
        // both.
        this.dbDefValues = copy.getDbDefValues();
        this.values = copy.getValues();
        this.defaultValue = copy.getDefaultValue();
        this.value = copy.getValue();
        this.showDefinition = copy.isShowDefinition();
    }

    @Override
    public boolean isValid() {
        // Checks getValue against the list matching its current form: labels when showDefinition
        // is set, definition values otherwise.
        if((showDefinition && values.contains(getValue())) || ((!showDefinition) && dbDefValues.contains(getValue())))
            return true;
        return false;
    }

    @Override
    public String getValue() {
        return showDefinition ? getEnumValueDescription() : value;
    }

    /**
     * Matches labels first, then definition values, both ignoring case, and stores the definition
     * value at the matching index. Input matching neither leaves value unchanged. With values
     * [Enabled, Disabled] and dbDefValues [1, 0], "disabled" stores "0", and getValue then returns
     * "Disabled" when showDefinition is set.
     */
    @Override
    public void setValue(String value) {
        for(int i=0;i < values.size();i++)
            if(values.get(i).equalsIgnoreCase(value)){
                this.value = dbDefValues.get(i);
                return;
            }
        for(int i=0;i < dbDefValues.size();i++){
            if(dbDefValues.get(i).equalsIgnoreCase(value)){
                this.value = dbDefValues.get(i);
                return;
            }
        }
    }

    @Override
    public void setValueFromString(String valueAsString) {
        setValue(valueAsString);
    }

    @Override
    public String getValueAsString() {
        return getValue();
    }

    @Override
    public String getErrorMessage() {
        return MessageFormat.format(Messages.getString("TimesTenGrid.attributeEnumError"), attributeName);
    }

    @Override
    public String getDBDefValue() {
        return value;
    }

    /**
     * Looks up value in dbDefValues ignoring case and returns the label at the same index, or null
     * when none matches.
     */
    public String getEnumValueDescription() {
        for(int i=0;i < dbDefValues.size();i++)
            if(dbDefValues.get(i).equalsIgnoreCase(value))
                return values.get(i);
        return null;
    }
}
