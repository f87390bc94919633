/*
 * Configures a table item from a key string and an ordered list of column definitions, then builds
 * the TableItemType from them. The type first gets AbstractItem's common setup, then one
 * TableValue per column in list order, together with the keys string.
 */
package oracle.dbtools.raptor.metrics.item;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.AbstractItem;
import oracle.dbtools.raptor.metrics.engine.JobType;

/**
 * Makes columns the default property, so in FXML the child elements of a TableItem are added to
 * the columns list.
 */
@DefaultProperty(value = "columns")
public class TableItem extends AbstractItem<TableItemType> {
    
    
    private final StringProperty keysProperty = new SimpleStringProperty();
    /**
     * The order here decides the order of the table values handed to the item type; every entry
     * becomes its own table value.
     */
    private final ObservableList<Column> columns = FXCollections.observableArrayList();
    
    public TableItem() {}
    
    
    public String getKeys() {
        return keysProperty.get();
    }

    public void setKeys(String keys) {
        keysProperty.set(keys);
    }
    
    public StringProperty keysProperty() {
        return keysProperty;
    }
    
    
    public ObservableList<Column> getColumns() {
        return columns;
    }
    
    
    @Override
    public TableItemType createTypeObject(ClassLoader itemsClassLoader, JobType jobType) {
        TableItemType item = new TableItemType(jobType);
        initializeTypeObject(itemsClassLoader, item);
        return item;
    }

    @Override
    protected void initializeTypeObject(ClassLoader itemsClassLoader, TableItemType item) {
        // Common setup runs before the table values and keys are attached.
        super.initializeTypeObject(itemsClassLoader, item);
        List<TableValue> tableValues = createTableValues(itemsClassLoader);
        item.setTableValues(tableValues, getKeys());
    }
    
    
    private List<TableValue> createTableValues(ClassLoader itemsClassLoader) {
        
        List<TableValue> l = new ArrayList<>();
        for (Column column : columns) {
            TableValue tableValue = column.createTypeObject(itemsClassLoader);
            l.add(tableValue);
        }
        
        return l;
    }
    
}
