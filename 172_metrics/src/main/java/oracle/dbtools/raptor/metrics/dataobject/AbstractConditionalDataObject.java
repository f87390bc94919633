/*
 * Picks a value by matching the switch object's current value against the when clauses in list
 * order. The first clause that accepts it supplies the value; otherwise the otherwise object does,
 * and with neither the result is null. The available and connected expressions are built lazily as
 * conjunctions over the switch, every clause item and the otherwise object. The value properties
 * of those objects are gathered as dependencies and passed to the subclass's initBinding, so the
 * subclass decides how the value is recomputed. Switch, clauses and otherwise must be in place
 * before the first availability or connection request.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.DataObject;

/**
 * Nested FXML children declared without a property name go into whenClauses.
 */
@DefaultProperty("whenClauses")
public abstract class AbstractConditionalDataObject<T> extends AbstractCalcDataObject<T> {
    
    // switch property
    
    private final ObjectProperty<DataObject<?>> switchProperty =
        new SimpleObjectProperty<>(this, "switch");
    
    public DataObject<?> getSwitch() {
        return this.switchProperty.get();
    }
    
    public void setSwitch(DataObject<?> object) {
        this.switchProperty.set(object);
    }
    
    public ObjectProperty<DataObject<?>> switchProperty() {
        return this.switchProperty;
    }
    
    // whenClauses property
    
    private final ObservableList<ValueWhen<T>> whenClauses = FXCollections.observableArrayList();
    
    public ObservableList<ValueWhen<T>> getWhenClauses() {
        return this.whenClauses;
    }
    
    // otherwise property
    
    private final ObjectProperty<DataObject<T>> otherwiseProperty = 
        new SimpleObjectProperty<>(this, "otherwise");
    
    public DataObject<T> getOtherwise() {
        return this.otherwiseProperty.get();
    }
    
    public void setOtherwise(DataObject<T> object) {
        this.otherwiseProperty.set(object);
    }
    
    public ObjectProperty<DataObject<T>> otherwiseProperty() {
        return this.otherwiseProperty;
    }
    
    // Composite Boolean properties
    
    protected abstract void initBinding(List<ObservableValue<?>> dependencies);
    
    /**
     * Stays null until first requested; resolveBinding fills this field and connectedProperty
     * together, so whichever getter runs first triggers the single build.
     */
    private BooleanExpression availableProperty;
    
    @Override
    public BooleanExpression availableProperty() {
        if (this.availableProperty == null) {
            this.resolveBinding();
        }
        return this.availableProperty;
    }
    
    private BooleanExpression connectedProperty;
    
    @Override
    public BooleanExpression connectedProperty() {
        if (this.connectedProperty == null) {
            this.resolveBinding();
        }
        return this.connectedProperty;
    }
    
    // Utilities

    protected T calculateValue() {
        
        // Evaluate switch
        
        DataObject<?> switchDataObject = this.getSwitch();
        // The switch must be set before evaluation; its value is read once here and offered to
        // each clause in turn.
        Object switchValue = switchDataObject.valueProperty().getValue();
        
        // Evaluate when clauses
        
        for (ValueWhen<T> when : this.whenClauses) {
            // Returns T instance or null
            if (when.isSelected(switchValue)) {
                // Clauses are tried in list order and the first match wins, e.g. switch value "B"
                // with clauses for "A" then "B" returns the "B" item's value, even if a later
                // clause would also match.
                return when.getItem().valueProperty().getValue();
            }
        }

        // Evaluate otherwise

        DataObject<T> otherwiseDataObject = this.getOtherwise();
        if (otherwiseDataObject != null) {
            return otherwiseDataObject.valueProperty().getValue();
        }

        // Reached only when no clause matches and no otherwise object is set.
        return null;
    }

    /**
     * Availability and connection require every clause item, selected or not, to be available and
     * connected as well as the switch and otherwise. The objects present at this first call are
     * fixed into the expressions; clauses added later are neither conjoined nor listed as
     * dependencies.
     */
    private void resolveBinding() {
        List<ObservableValue<?>> dependencies = new ArrayList<>();
        
        DataObject<?> switchDataObject = this.getSwitch();
        dependencies.add(switchDataObject.valueProperty());
        this.availableProperty = switchDataObject.availableProperty();
        this.connectedProperty = switchDataObject.connectedProperty();
        
        for (ValueWhen<T> when : this.whenClauses) {
            DataObject<T> item = when.getItem();
            dependencies.add(item.valueProperty());
            this.availableProperty = this.availableProperty.and(item.availableProperty());
            this.connectedProperty = this.connectedProperty.and(item.connectedProperty());
        }
        
        DataObject<T> otherwiseDataObject = this.getOtherwise();
        if (otherwiseDataObject != null) {
            dependencies.add(otherwiseDataObject.valueProperty());
            this.availableProperty = this.availableProperty.and(otherwiseDataObject.availableProperty());
            this.connectedProperty = this.connectedProperty.and(otherwiseDataObject.connectedProperty());
        }
        
        this.initBinding(dependencies);
    }

}
