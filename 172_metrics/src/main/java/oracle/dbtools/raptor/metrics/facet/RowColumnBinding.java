/*
 * Keeps a target property bound to one named column of whichever row a source property currently
 * holds. resolveProperties looks up the target and source observables and takes a snapshot of the
 * column name into fields. bind then reads those fields, so it relies on resolveProperties having
 * run first. It binds the target to the current row's column and binds it again each time the
 * source row property is invalidated; unbind releases the target and detaches that listener.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;

/**
 * Binding that binds a specified row column to a property
 *
 */
public class RowColumnBinding extends AbstractBinding
{
    protected class Listener extends AbstractBinding.Listener
    {
        protected Listener()
        {
        }
    }

    /**
     * Create a new row column binding
     */
    public RowColumnBinding()
    {
        init(new Listener());
    }

    private final StringProperty colNameProperty = new SimpleStringProperty();

    /**
     * @return colName
     */
    public String getColName()
    {
        return colNameProperty.get();
    }

    /**
     * colName
     *
     * @param name The colName to set
     */
    public void setColName(String name)
    {
        colNameProperty.set(name);
    }

    /**
     * @return colName Property
     */
    public StringProperty colNameProperty()
    {
        return colNameProperty;
    }

    private Property<Object> property;
    private ReadOnlyObjectProperty<DXRow> sourceRowProperty;
    private String colName;

    @Override
    protected boolean resolveProperties(Context context)
    {
        property = (Property<Object>)resolveObservable(getObject(), getProperty());
        sourceRowProperty = (ReadOnlyObjectProperty<DXRow>)resolveObservable(getSourceObject(), getSourceProperty());
        // The name is copied once here, so later changes to colNameProperty do not move an active
        // binding until the properties are resolved again.
        colName = getColName();

        // Reports false when the target, the source row property or the column name is missing.
        return property != null && sourceRowProperty != null && colName != null;
    }

    private InvalidationListener rowListener;

    @Override
    protected void bind()
    {
        // An invalidation listener fires again only after the value has been read; bindColumn
        // calls sourceRowProperty.get(), so each row change re-arms it.
        rowListener = (observable) ->
        {
            bindColumn();
        };

        // Binds to the row already present before listening, so the target does not wait for the
        // first row change.
        bindColumn();
        sourceRowProperty.addListener(rowListener);
    }

    @Override
    protected void unbind()
    {
        // A null listener means bind never ran or unbind already ran, so calling unbind twice does
        // nothing.
        if (rowListener != null)
        {
            if (property.isBound())
            {
                property.unbind();
            }

            sourceRowProperty.removeListener(rowListener);
            rowListener = null;
        }
    }

    private void bindColumn()
    {
        // Unbinding first means a null row leaves the target unbound, holding its last value
        // rather than tracking the previous row's column.
        if (property.isBound())
        {
            property.unbind();
        }

        DXRow row = sourceRowProperty.get();
        if (row != null)
        {
            ObjectProperty<Object> prop = row.get(colName);
            property.bind(prop);
        }
    }
}
