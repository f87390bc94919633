/*
 * Binds two JavaFX properties to each other in both directions. resolveProperties looks up the
 * target and source properties and succeeds only when both exist; bind then joins them and unbind
 * separates them.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.Property;

import oracle.dbtools.raptor.metrics.panel.Context;

/**
 * <DL>
 * <DT><B>Bindable to:</B></DT>
 * <DD>{@link Property}</DD>
 * </DL>
 */
public class BiPropertyBinding extends AbstractBinding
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
    public BiPropertyBinding()
    {
        init(new BiPropertyBinding.Listener());
    }


    private Property<Object> property;
    private Property<Object> sourceValue;
    
    @Override
    protected boolean resolveProperties(Context cxt)
    {
        property = (Property<Object>)resolveObservable(getObject(), getProperty());
        sourceValue = (Property<Object>)resolveObservable(getSourceObject(), getSourceProperty());
        return property != null && sourceValue != null;
    }

    @Override
    protected void bind()
    {
        // JavaFX first copies the source value into the target property, then keeps the two in
        // step.
        property.bindBidirectional(sourceValue);
    }

    @Override
    protected void unbind()
    {
        property.unbindBidirectional(sourceValue);
    }
}
