/*
 * Holds one string in a JavaFX property that starts as the empty string. The value is reachable
 * through the typed accessors and, untyped, through the getProperty override.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class StringVar extends AnyVar
{
    /**
     * Hands the binding, unchanged, to addAtomicBind together with the container.
     */
    public static void setBind(Object container, Bind<StringVar> binding)
    {
        addAtomicBind(container, binding);
    }

    public String getValue()
    {
        return valueProperty.get();
    }

    public void setValue(String value)
    {
        this.valueProperty.set(value);
    }

    public StringProperty valueProperty()
    {
        return valueProperty;
    }

    @Override
    public Property<?> getProperty()
    {
        return valueProperty;
    }

    /**
     * Initialised to "" rather than null, so getValue returns an empty string until a value is
     * set.
     */
    private final StringProperty valueProperty = new SimpleStringProperty("");
}
