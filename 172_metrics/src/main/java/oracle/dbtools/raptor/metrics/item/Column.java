/*
 * Base for the column definitions of a table item: it holds the column's name and the data column
 * it maps to as JavaFX string properties, which read null until set, and each subclass turns them
 * into a TableValue carrying its own value type.
 */
package oracle.dbtools.raptor.metrics.item;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class Column {
    
    
    private final StringProperty nameProperty = new SimpleStringProperty();
    private final StringProperty mapToProperty = new SimpleStringProperty();

    public Column() {}
    
    
    public String getName() {
        return nameProperty.get();
    }

    public void setName(String name) {
        nameProperty.set(name);
    }
    
    public StringProperty nameProperty() {
        return nameProperty;
    }
    
    
    public String getMapTo() {
        return mapToProperty.get();
    }

    public void setMapTo(String mapTo) {
        mapToProperty.set(mapTo);
    }
    
    public StringProperty mapToProperty() {
        return mapToProperty;
    }
    
    public abstract TableValue createTypeObject(ClassLoader itemsClassLoader);
    
    
}
