/*
 * Binds the content of one observable collection to another, both resolved from the object and
 * property names supplied through the base class. resolveProperties must run before bind or
 * unbind, since it fills the two fields they use and reports whether the collections are
 * compatible.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;

import oracle.dbtools.raptor.metrics.panel.Context;

/** Bind a content property from one object to another.
 */
public class ContentBinding extends AbstractBinding {

    /** Construct a new content binding. */
    public ContentBinding() {
        init(new Listener());
    }

    protected class Listener extends AbstractBinding.Listener {
    }

    @Override
    protected boolean resolveProperties(Context context) {
        property = resolveObservableCollection(getObject(), getProperty());
        sourceValue = resolveObservableCollection(getSourceObject(), getSourceProperty());
        return compatibleCollections(property, sourceValue);
    }

    private Observable property;
    private Observable sourceValue;

    @Override
    protected void bind() {
        // Binds with the flag set to false; unbind removes the content binding between the same
        // two collections.
        bindCompatibleCollections(false, property, sourceValue);
    }

    @Override
    protected void unbind() {
        Bindings.unbindContent(property, sourceValue);
    }
}
