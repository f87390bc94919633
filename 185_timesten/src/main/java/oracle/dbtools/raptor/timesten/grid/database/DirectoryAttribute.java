/*
 * Holds a directory-valued database definition attribute and validates it against a path pattern.
 * The pattern accepts an absolute path, a path under one of three placeholder tokens, or a bare
 * token; DataStore values are checked without their last segment.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.timesten.Messages;

public class DirectoryAttribute extends DBDefAttribute<String> {

    private static final String TTHOME = "!!TIMESTEN_HOME!!";
    private static final String INST_NAME = "!!INSTANCE_NAME!!";
    private static final String HOST_NAME = "!!HOST_NAME!!";
    /**
     * "!!TIMESTEN_HOME!!/data/db" matches, as does "/a". "data/db" and "/" do not, since a leading
     * slash or token-plus-slash must be followed by at least one more character.
     */
    private static final String PATH_REGEX = "((/|!!TIMESTEN_HOME!!/|!!INSTANCE_NAME!!/|!!HOST_NAME!!/)(.+/)*(.+))|!!TIMESTEN_HOME!!|!!INSTANCE_NAME!!|!!HOST_NAME!!";

    private String tempValue;
    private Pattern p;

    public Pattern getP() {
        return p;
    }

    public DirectoryAttribute(String attributeName, String attributeDesc, DBDefAttributeType strType, String value,
                              boolean required) {
        super(attributeName, attributeDesc, strType, required);
        this.value = value;
        this.defaultValue = value;
        p = Pattern.compile(PATH_REGEX);
    }

    public DirectoryAttribute(DirectoryAttribute copy) {
        super(copy);
        this.defaultValue = copy.getDefaultValue();
        this.value = copy.getValue();
        // Shares the compiled Pattern, which is immutable.
        p = copy.getP();
    }

    @Override
    public boolean isValid() {
        // DataStore values end in a file name; only the directory part is checked
        if(attributeName.equalsIgnoreCase("DataStore")) {
            int lastSlash = value.lastIndexOf('/');
            tempValue = lastSlash >= 0 ? value.substring(0, lastSlash) : value;
        }
        else
            tempValue = value;

        if(p.matcher(tempValue).matches())
            return true;
        return false;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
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
        return MessageFormat.format(Messages.getString("TimesTenGrid.attributePathError"), attributeName);
    }

    @Override
    public String getDBDefValue() {
        return value;
    }

    /**
     * Changes only the default; the current value is left as it is.
     */
    public void setDefaultDirectory(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
