/*
 * Adds a path property to type builders and copies it into the type object during initialization.
 * The type object uses the path to build its type id, so the path must be set before
 * initializeTypeObject runs.
 */
package oracle.dbtools.raptor.metrics.engine;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class AbstractAggregatedTypeBuilder<T extends AbstractTypeObject> extends AbstractTypeBuilder<T> {

// typeBuilder.path property
//
    private final StringProperty pathProperty = new SimpleStringProperty();

    public String getPath() {
        return pathProperty.get();
    }

    public void setPath(String value) {
        pathProperty.set(value);
    }

    public StringProperty pathProperty() {
        return pathProperty;
    }
   
    

// typeBuilder.initializeTypeObject(ClassLoader,T)
//
    @Override
    protected void initializeTypeObject(ClassLoader loader, T dxObject) {
        // setPath on the type object calls its createTypeId with this path, so the object's type
        // id and getPath() both derive from the value set here.
        dxObject.setPath(getPath());
    }

}
