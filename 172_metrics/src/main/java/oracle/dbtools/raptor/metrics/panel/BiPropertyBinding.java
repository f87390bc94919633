/*
 * Keeps a property on the target object and a property on the source in sync both ways.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.Property;

public class BiPropertyBinding extends AbstractBinding {
    private Property property;
    private Property sourceValue;
    
    @Override
    protected boolean resolve(Context context) {
        property = (Property) resolveObservable(getObject(), getProperty());
        sourceValue = (Property) resolveObservable(getSourceObject(), getSourceProperty());
        // If either side is missing, this returns false; an observable that is not a Property
        // fails at the cast above instead.
        return property != null && sourceValue != null;
    }
    
    @Override
    protected void bind() {
        property.bindBidirectional(sourceValue);
    }
    
    @Override
    protected void unbind() {
        property.unbindBidirectional(sourceValue);
    }
}
