/*
 * Builds a job type from its settings: a disabled flag, a minimum interval, an optional
 * transformer class name and a list of item builders. During initialization the job copies its
 * flag and interval into the type object as hard defaults, creates one item type per item builder,
 * and loads and instantiates the transformer through the given class loader. Parameters and path
 * are handled by the parent builders, whose initialization runs first.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

@DefaultProperty("items")
public abstract class AbstractJob<J extends JobType, S extends SourceType, O extends OperationType, L extends Library>
        extends AbstractRunnable<J, S, J, O, L> {

// job.disabled property
//
    private final BooleanProperty disabledProperty = new SimpleBooleanProperty();

    public boolean isDisabled() {
        return disabledProperty.get();
    }

    public void setDisabled(boolean value) {
        disabledProperty.set(value);
    }

    public BooleanProperty disabledProperty() {
        return disabledProperty;
    }
    
// job.minimumInterval property
//
    private final DoubleProperty minimumIntervalProperty = new SimpleDoubleProperty(-1);

    public double getMinimumInterval() {
        return minimumIntervalProperty.get();
    }

    public void setMinimumInterval(double value) {
        minimumIntervalProperty.set(value);
    }

    public DoubleProperty minimumIntervalProperty() {
        return minimumIntervalProperty;
    }

// job.transformerClass property
//
    private final StringProperty transformerClassProperty = new SimpleStringProperty();

    public String getTransformerClass() {
        return transformerClassProperty.get();
    }

    public void setTransformerClass(String value) {
        transformerClassProperty.set(value);
    }

    public StringProperty transformerClassProperty() {
        return transformerClassProperty;
    }

// job.items property
//
    private final ObservableList<AbstractItem<? extends ItemType>> items = FXCollections.observableArrayList();

    public ObservableList<AbstractItem<? extends ItemType>> getItems() {
        return items;
    }

// job.initializeTypeObject(ClassLoader,J)
//
    @Override
    protected void initializeTypeObject(ClassLoader loader, J dxObject) {
        super.initializeTypeObject(loader, dxObject);
        // The parent initialization runs before this, so path and parameter types are already set
        // when the hard defaults are copied.
        dxObject.setHardDefaultDisabled(isDisabled());
        dxObject.setHardDefaultMinimumInterval(getMinimumInterval());
        // Item types are created in the order of the items list, and each receives this job type
        // as its parent.
        dxObject.setItemTypes(createItemTypes(loader, dxObject));
        dxObject.setTransformerClass(createTransformer(loader));
    }

    /**
     * An empty items list gives an empty list of item types, never null.
     */
    private List<ItemType> createItemTypes(ClassLoader loader, J dxObject) {
        List<ItemType> result = new ArrayList<>();
        for (AbstractItem<? extends ItemType> i : items) {
            result.add(i.createTypeObject(loader, dxObject));
        }
        return result;
    }

    /**
     * Returns null when no class name is set, when it is empty, or when loading or instantiation
     * fails; a failure is logged as a warning with the class name and the exception.
     */
    private DataTransformer createTransformer(ClassLoader loader) {
        DataTransformer result = null;
        String name = getTransformerClass();
        if (name != null && !name.isEmpty()) {
            try {
                // Needs a public no-argument constructor; a class that is not a DataTransformer
                // throws ClassCastException, which the RuntimeException branch also catches.
                result = (DataTransformer) loader.loadClass(name).newInstance();
            } catch (RuntimeException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                Logger logger = Logger.getLogger(this.getClass().getName());
                logger.log(Level.WARNING, "unable to instantiate transformer of class '" + name + "'", ex);
            }
        }

        return result;
    }

}
