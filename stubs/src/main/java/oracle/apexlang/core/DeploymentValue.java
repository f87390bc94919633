// Stand-in for the maker's application-language compiler (not served by any registry): a value a deployment
// sets for the installation (from the deployment file or the database session), with its origin.
package oracle.apexlang.core;

public class DeploymentValue {
    public enum Type {
        APEXLANG, APEX_INTERNAL
    }

    private final Object value;
    private final Type type;

    public DeploymentValue(Object value, Type type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public Type getType() {
        return type;
    }
}
