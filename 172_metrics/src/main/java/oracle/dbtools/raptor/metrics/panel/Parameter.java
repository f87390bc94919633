package oracle.dbtools.raptor.metrics.panel;

public class Parameter {

    // TODO: there is no check that the caller is actually a parameter listener

    public static Object valueOf(String name) {
        // Throws IllegalStateException when no features object is current.
        return InstanceInitFeatures.getParameters().get(name);
    }

}
