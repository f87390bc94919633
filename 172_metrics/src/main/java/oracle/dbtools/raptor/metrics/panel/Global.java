package oracle.dbtools.raptor.metrics.panel;

/**
 * Refers to a global object. The semantics are equivalent to those of the FXML expression {@code ${&#64;<i>name</i>}}.
 */
public class Global {

    public static Object valueOf(String name) {
        // Throws IllegalStateException when no features object is current.
        return InstanceInitFeatures.getGlobals().get(name);
    }
    
}
