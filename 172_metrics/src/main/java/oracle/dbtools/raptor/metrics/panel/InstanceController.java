package oracle.dbtools.raptor.metrics.panel;

/**
 * Controls a specific instance of a template. Declares methods to open and close the template instance.
 *
 */
public interface InstanceController<T> {

    /**
     * The instance that openInstance and closeInstance act on.
     */
    TemplateInstance<T> getInstance();

    /**
     * Opens the template instance immediately.
     */
    void openInstance();

    /**
     * Closes the template instance immediately.
     */
    void closeInstance();

}
