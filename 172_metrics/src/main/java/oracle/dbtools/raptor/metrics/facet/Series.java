package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

/**
 * Series
 * <p>
 *
 */
@DefaultProperty(value = "item")
public class Series
{
    /**
     * Create a Series
     */
    public Series()
    {
    }

    /**
     * Names the series when no other name is given.
     */
    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");

    /**
     * Default series name property
     *
     * @return The value
     */
    public String getName()
    {
        return nameProperty.get();
    }

    /**
     * Default series name property
     *
     * @param name The value to set
     */
    public void setName(String name)
    {
        nameProperty.set(name);
    }

    /**
     * Get Name Property
     *
     * @return The key property value
     */
    public StringProperty nameProperty()
    {
        return nameProperty;
    }

    /**
     * The property name carries a trailing comma; it is kept as it stands.
     */
    private final ObjectProperty<NumberDataObject> itemProperty = new SimpleObjectProperty<>(this, "item,");

    /**
     * The data object to use
     *
     * @return The data object
     */
    public NumberDataObject getItem()
    {
        return itemProperty.get();
    }

    /**
     * Set data object
     *
     * @param item The data object
     */

    public void setItem(NumberDataObject item)
    {
        itemProperty.set(item);
    }

    /**
     * Return the data object property
     *
     * @return The data object property
     */
    public ObjectProperty<NumberDataObject> itemProperty()
    {
        return itemProperty;
    }
}
