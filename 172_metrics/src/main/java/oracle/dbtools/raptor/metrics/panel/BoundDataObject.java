package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.StringProperty;
import javafx.collections.ObservableMap;

/**
 * An observable data object that can be optionally bound to a URI.
 *
 */
public interface BoundDataObject<T> extends DataObject<T> {

    /**
     * The name of the current connection type; null if none.
     *
     * @return the current connection type name; may be null
     */
    String getConnectionTypeName();

    /**
     * Sets the connection type name.
     *
     * @param name the connection type name; may be null
     */
    void setConnectionTypeName(String name);

    /**
     * The observable connection type name property.
     *
     * @return the connection type name property; never null
     */
    StringProperty connectionTypeNameProperty();

    /**
     * The current data object URI or null if none.
     *
     * @return the data object URI; may be null
     */
    String getPath();

    /**
     * Sets the data object URI.
     *
     * @param path the data object URI; may be null
     */
    void setPath(String path);

    /**
     * The observable data object URI property.
     *
     * @return the data object URI property; never null
     */
    StringProperty pathProperty();

    /**
     * The connection parameters; never null.
     *
     * @return the observable connection parameters map; never null
     */
    ObservableMap<String, Object> getConnectionParameters();

    /**
     * The data object parameters; never null.
     *
     * @return the observable query parameters map; never null
     */
    ObservableMap<String, Object> getQueryParameters();

}
