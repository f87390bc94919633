/*
 * Editable parameter definition backed by JavaFX properties, so the name, optional flag and
 * default value can be bound or observed. The two custom properties keep the rule that a non-null
 * default always means optional. Subclasses turn the current values into a ParameterType through
 * createTypeObject.
 */
package oracle.dbtools.raptor.metrics.engine;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class Parameter
{
    public Parameter()
    {
    }

    public String getName()
    {
        return nameProperty.get();
    }

    public void setName(String name)
    {
        nameProperty.set(name);
    }

    public StringProperty nameProperty()
    {
        return nameProperty;
    }

    public boolean isOptional()
    {
        return optionalProperty.get();
    }

    public void setOptional(boolean optional)
    {
        optionalProperty.set(optional);
    }

    public BooleanProperty optionalProperty()
    {
        return optionalProperty;
    }

    public String getDefaultValue()
    {
        return defaultValueProperty.get();
    }

    public void setDefaultValue(String defaultValue)
    {
        defaultValueProperty.set(defaultValue);
    }

    public StringProperty defaultValueProperty()
    {
        return defaultValueProperty;
    }

    public abstract ParameterType createTypeObject();

    private final StringProperty nameProperty = new SimpleStringProperty();

    // a parameter with a default value cannot be made mandatory
    private final BooleanProperty optionalProperty = new SimpleBooleanProperty()
    {
        @Override
        public void set(boolean value)
        {
            // The value is applied when it is true, or when no default exists. For example, with
            // default "5", setOptional(false) is silently ignored.
            if (value || getDefaultValue() == null)
                super.set(value);
        }
    };

    private final StringProperty defaultValueProperty = new SimpleStringProperty()
    {
        @Override
        public void set(String value)
        {
            // The default is stored first. A non-null value then forces optional to true, while
            // clearing it to null leaves the optional flag as it was.
            super.set(value);
            if (value != null)
                setOptional(true);
        }
    };
}
