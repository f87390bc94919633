package oracle.dbtools.raptor.metrics.panel;

public interface TemplateObject
{

    /**
     * Init the template with defaults.
     */
    public default void init(InstanceListener listener)
    {
        InstanceInitFeatures.addTemplateObject(this, listener);
    }

    /**
     * Init the template with defaults.
     */
    public default void init()
    {
        InstanceInitFeatures.addTemplateObject(this);
    }
}
