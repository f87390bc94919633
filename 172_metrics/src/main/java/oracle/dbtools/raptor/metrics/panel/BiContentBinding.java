/*
 * Binds the contents of two observable collections in both directions, one on the target object
 * and one on the source.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;

public class BiContentBinding extends AbstractBinding {
    private Observable property;
    private Observable sourceValue;
    
    @Override
    protected boolean resolve(Context context) {
        property = resolveObservableCollection(getObject(), getProperty());
        sourceValue = resolveObservableCollection(getSourceObject(), getSourceProperty());
        // Returns whether the two collections are compatible; bind and unbind use the fields set
        // here, so resolve must run first.
        return  compatibleCollections(property, sourceValue);
    }
    
    @Override
    protected void bind() {
        bindCompatibleCollections(true, property, sourceValue);
    }
    
    @Override
    protected void unbind() {
        Bindings.unbindContentBidirectional(property, sourceValue);
    }
}
