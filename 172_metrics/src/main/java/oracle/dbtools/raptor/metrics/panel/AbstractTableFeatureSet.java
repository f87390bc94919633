package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.ContextMenu;

/**
 * The base class for all table feature sets.
 */
public abstract class AbstractTableFeatureSet
{
    /**
     * Holds a Comparable so a selector can match it against a row value of any comparable type; it
     * starts as null.
     */
    private final ObjectProperty<Comparable<?>> selectorValueProperty;
    private final StringProperty labelProperty;
    /**
     * Unlike the other properties, these have no bean or name set, so listeners see a null bean
     * and an empty name.
     */
    private final ObjectProperty<ContextMenu> contextMenuProperty;

    /**
     * Default constructor.
     */
    public AbstractTableFeatureSet()
    {
        this.selectorValueProperty = new SimpleObjectProperty<Comparable<?>>();
        this.labelProperty = new SimpleStringProperty();
        this.contextMenuProperty = new SimpleObjectProperty<ContextMenu>();
    }

    /**
     * Get the selector value.
     *
     * @return Selector value
     */
    public Comparable<?> getSelectorValue()
    {
        return this.selectorValueProperty.get();
    }

    /**
     * Set the selector value.
     *
     * @param selectorValue  Selector value
     */
    public void setSelectorValue( final Comparable<?> selectorValue )
    {
        this.selectorValueProperty.set( selectorValue );
    }

    /**
     * Get the selector value property.
     *
     * @return Selector value property
     */
    public ObjectProperty<Comparable<?>> selectorValueProperty()
    {
        return this.selectorValueProperty;
    }

    /**
     * Get the label.
     *
     * @return Label
     */
    public String getLabel()
    {
        return this.labelProperty.get();
    }

    /**
     * Set the label.
     *
     * @param label  Label
     */
    public void setLabel( final String label )
    {
        this.labelProperty.set( label );
    }

    /**
     * Get the label property.
     *
     * @return Label property
     */
    public StringProperty labelProperty()
    {
        return this.labelProperty;
    }

    /**
     * Get the context menu.
     *
     * @return ContextMenu
     */
    public ContextMenu getContextMenu()
    {
        return contextMenuProperty.get();
    }

    /**
     * Set the context menu.
     *
     * @param contextMenu  ContextMenu
     */
    public void setContextMenu( final ContextMenu contextMenu )
    {
        this.contextMenuProperty.set( contextMenu );
    }

    /**
     * Get the context menu property.
     *
     * @return Context menu property
     */
    public ObjectProperty contextMenuProperty()
    {
        // Returned as a raw type, so callers lose the ContextMenu type parameter.
        return this.contextMenuProperty;
    }
}
