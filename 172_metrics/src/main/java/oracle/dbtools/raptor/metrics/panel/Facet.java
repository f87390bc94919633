package oracle.dbtools.raptor.metrics.panel;

/**
 * Represents a template object, usually an import definition, that provides additional information for one or more
 * other template objects. A facet is an instance of a class that provides the information required by a specific
 * service and that is bound to an object, such an action, that uses this service.
 */
public interface Facet extends TemplateObject {

    /**
     * The class the linked target object must be assignable to for this facet to be accepted.
     */
    Class<?> getBindToClass();
    
    /**
     * Facets sharing this class are counted together against getBindCardinality for one target.
     */
    Class<? extends Facet> getBindAsClass();
    
    /**
     * The maximum number of facets with the same bind-as class allowed on one target.
     */
    int getBindCardinality();
    
}
