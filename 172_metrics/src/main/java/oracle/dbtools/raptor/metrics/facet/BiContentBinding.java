/*
 * Ties the contents of two observable collections together: one is found from the object and
 * property, the other from the source object and source property. resolveProperties looks both up
 * and reports whether they are compatible. bind links them through bindCompatibleCollections, and
 * unbind removes a bidirectional content binding between them.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.Context;

/**
 * <DL>
 * <DT><B>Bindable to:</B></DT>
 * <DD>{@link ObservableList}</DD>
 * </DL>
 */
public class BiContentBinding extends AbstractBinding
{
    protected class Listener extends AbstractBinding.Listener
    {
        protected Listener()
        {
            super();
        }
    }

    
    /**
     * Constructor
     */
    public BiContentBinding()
    {
        init(new BiContentBinding.Listener());
    }


    /**
     * Set by resolveProperties and used by bind and unbind, so both depend on a resolve having run
     * first.
     */
    private Observable property;
    private Observable sourceValue;
    
    @Override
    protected boolean resolveProperties(Context cxt)
    {
        property = resolveObservableCollection(getObject(), getProperty());
        sourceValue = resolveObservableCollection(getSourceObject(), getSourceProperty());
        return compatibleCollections(property, sourceValue);
    }

    @Override
    protected void bind()
    {
        bindCompatibleCollections(true, property, sourceValue);
    }

    @Override
    protected void unbind()
    {
        Bindings.unbindContentBidirectional(property, sourceValue);
    }
}
