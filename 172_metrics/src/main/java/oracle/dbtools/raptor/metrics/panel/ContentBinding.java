/*
 * Binds the content of one observable collection to another. resolve looks up both collections
 * from their object and property pairs and reports whether they are compatible, and bind and
 * unbind then work on the two collections it stored.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;

public class ContentBinding extends AbstractBinding {
    private Observable property;
    private Observable sourceValue;

    @Override
    protected boolean resolve(Context context) {
        property = resolveObservableCollection(getObject(), getProperty());
        sourceValue = resolveObservableCollection(getSourceObject(), getSourceProperty());

        return compatibleCollections(property, sourceValue);
    }

    @Override
    protected void bind() {
        bindCompatibleCollections(false, property, sourceValue);
    }

    @Override
    protected void unbind() {
        // Uses the fields set by resolve, so resolve must have run first.
        Bindings.unbindContent(property, sourceValue);
    }
}
