// Stand-in for the maker's application-language compiler (not served by any registry): a property of the
// application that a deployment file (or the installation session) may set, with the database
// getter that reads its session value.
package oracle.apexlang.core;

public class DeploymentFileProperty {
    private final int componentTypeId;
    private final String componentTypeName;
    private final int propertyId;
    private final String propertyName;
    private final String compilerParameter;
    private final String plsqlGetterApi;

    public DeploymentFileProperty(int componentTypeId, String componentTypeName, int propertyId, String propertyName,
            String compilerParameter, String plsqlGetterApi) {
        this.componentTypeId = componentTypeId;
        this.componentTypeName = componentTypeName;
        this.propertyId = propertyId;
        this.propertyName = propertyName;
        this.compilerParameter = compilerParameter;
        this.plsqlGetterApi = plsqlGetterApi;
    }

    public int getComponentTypeId() {
        return componentTypeId;
    }

    public String getComponentTypeName() {
        return componentTypeName;
    }

    /** The properties of this stand-in belong to no group. */
    public String getPropertyGroupName() {
        return null;
    }

    public boolean isPropertyGroupNameOptional() {
        return false;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getCompilerParameter() {
        return compilerParameter;
    }

    public String getPlsqlGetterApi() {
        return plsqlGetterApi;
    }

    /** Each property of the compiler stand-in's table (alias, name, image prefix, proxy, schema) is text. */
    public String getPropertyType() {
        return "TEXT";
    }

    /** Their getters all return VARCHAR2. */
    public String getApiParameterDataType() {
        return "string";
    }
}
