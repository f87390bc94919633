package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * SeriesColumn
 * <p>
 * Associates a column name with a series.
 *
 */
public class SeriesColumn
{
    private final StringProperty nameProperty = new SimpleStringProperty();
    /**
     * The series this column's values feed.
     */
    private final StringProperty seriesProperty = new SimpleStringProperty();

    /**
     * Create a SeriesColumn
     */
    public SeriesColumn()
    {
    }

    /**
     * The column name
     *
     * @return The column name
     */
    public String getName()
    {
        return nameProperty.get();
    }

    /**
     * The column name
     *
     * @param name The column name to set
     */
    public void setName(String name)
    {
        nameProperty.set(name);
    }

    /**
     * Return the Column Name Property.
     *
     * @return The correct colName property.
     */
    public StringProperty nameProperty()
    {
        return nameProperty;
    }

    /**
     * The series to use
     *
     * @return The series
     */
    public String getSeries()
    {
        return seriesProperty.get();
    }

    /**
     * The series to use
     *
     * @param series The series to set
     */
    public void setSeries(String series)
    {
        seriesProperty.set(series);
    }

    /**
     * Return the Series Property.
     *
     * @return The correct series property.
     */
    public StringProperty seriesProperty()
    {
        return seriesProperty;
    }
}
