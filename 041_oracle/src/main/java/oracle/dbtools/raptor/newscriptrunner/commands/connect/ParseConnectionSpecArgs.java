package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.ArrayList;
import java.util.List;

/**
 * What a connector type checks before connecting: the connect string and the property values; it
 * adds an error for what it cannot take.
 */
public class ParseConnectionSpecArgs {
    private final String connectionSpec;
    private final PropertyValues propertyValues;
    private final List<String> errors = new ArrayList<>();

    public ParseConnectionSpecArgs(String connectionSpec, PropertyValues propertyValues) {
        this.connectionSpec = connectionSpec == null ? "" : connectionSpec;
        this.propertyValues = propertyValues;
    }

    public String getConnectionSpec() {
        return connectionSpec;
    }

    public Object getPropertyValue(Property<?> property) {
        return propertyValues.getValueOf(property);
    }

    public PropertyValues getPropertyValues() {
        return propertyValues;
    }

    public void addError(String error) {
        errors.add(error);
    }

    public List<String> getErrors() {
        return errors;
    }
}
