/*
 * Describes settings for a chart's category axis: a column name for ordering x values, and a map
 * from category values to NLS keys used for display. It binds to CategoryAxis, and its axis
 * initialization makes no changes to the axis.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;

/**
 * <DL>
 * <DT><B>Bindable to:</B></DT>
 * <DD>{@link CategoryAxis}</DD>
 * </DL>
 */
public class CategoryAxisProperties extends AbstractAxisProperties<CategoryAxis> 
{
    /**
     * Constructor
     */
    public CategoryAxisProperties()
    {
        init();
    }


    /**
     * Holds a column name only; nothing in this class reads it.
     */
    private final StringProperty xOrderColumnProperty = new SimpleStringProperty();
    /**
     * Starts empty. Callers fill it through getCategoryNlsMap, which returns this live map rather
     * than a copy.
     */
    private final ObservableMap<String, String> categoryNlsMap = FXCollections.observableHashMap();


    public String getXOrderColumn()
    {
        return xOrderColumnProperty.get();
    }

    public void setXOrderColumn(String value)
    {
        xOrderColumnProperty.set(value);
    }

    public StringProperty xOrderColumnProperty()
    {
        return xOrderColumnProperty;
    }


    /**
     * Map of values of the category axis to the corresponding NLS keys for display. 
     * 
     * @return The map.
     */
    public ObservableMap<String, String> getCategoryNlsMap()
    {
        return categoryNlsMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends Node> getBindToClass()
    {
        return CategoryAxis.class;
    }

    @Override
    protected void initialize(CategoryAxis axis)
    {
    }
}
