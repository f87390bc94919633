/*
 * Turns each DeploymentFileProperty from the apexlang library into an immutable description that
 * commands use to find a deployment or session property. Each description holds a dotted JSON
 * path, an alternative path without the group when the group is optional, a
 * "componentTypeId:propertyId" key for deployment-info maps, a matching command option Id, and
 * getter-query details. Instances come only from getAPEXSessionProperties, since the constructor
 * is private. The class also holds shared query-id and JSON-path constants and the
 * subscription-mode enum.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.apexlang.core.DeploymentFileProperty;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * Holds the metadata information specific to a property of a deployment or session type/component.
 */
public class APEXSessionProperty
{
    /**
     * Query id given to every property that has a PL/SQL getter API; properties without one get no
     * query id.
     */
    public static final String GENERIC_QUERY_ID                           = "apex.command.generic_property_getter";
    public static final String CLEAR_ALL_ID                               = "apex.command.clear_all";
    public static final String APEX_GETTER_API_PLACEHOLDER                = "APEX_GETTER_API_PLACEHOLDER";

    /**
     * The only options a compiler parameter can map to. findCommandOptionId compares each one's
     * name, lowercased with underscores turned into hyphens.
     */
    private static final List<Id> SUPPORTED_COMMAND_OPTIONS = Arrays.asList(ApexOptions.Symbol.ALIAS,
                                                                     ApexOptions.Symbol.IMAGE_PREFIX,
                                                                     ApexOptions.Symbol.NAME,
                                                                     ApexOptions.Symbol.PROXY, ApexOptions.Symbol.SCHEMA);
    public static final String APPLICATION_ID_JSON_PROPERTY_PATH = "app.id";
    public static final String WORKSPACE_NAME_JSON_PROPERTY_PATH = "workspace.name";
    
    /**
     * Each mode pairs a lowercase name with a numeric id from 1 to 4.
     */
    public enum APEXSubscriptionMode
    {
        STRICT("strict", 1),
        IGNORE_ERRORS("ignore_errors", 2),
        REMOVE("remove", 3),
        LEGACY("legacy", 4);

        private final String name;
        private final int id;

        private APEXSubscriptionMode(String name, int id)
        {
            this.name = name;
            this.id = id;
        }

        public String getName()
        {
            return this.name;
        }

        public int getId()
        {
            return this.id;
        }
    }

    /**
     * This method converts a collection of DeploymentFileProperty objects to a list 
     * of APEXSessionProperty objects
     * 
     * NOTE: Don't pass in null! The caller should first throw an exception if no 
     * results have been returned.
     * 
     * @param deploymentFileProperties the deployment file properties to convert
     * @return the collection of APEX Session Properties
     */
    public static List<APEXSessionProperty> getAPEXSessionProperties(
        List<DeploymentFileProperty> deploymentFileProperties)
    {
        // The result holds one entry per input element, in input order.
        List<APEXSessionProperty> apexSessionProperties = new ArrayList<>();

        for (DeploymentFileProperty deploymentFileProperty : deploymentFileProperties)
        {
            apexSessionProperties.add(new APEXSessionProperty(deploymentFileProperty));
        }
        return apexSessionProperties;
    }

    private final String propertyName;
    private final String jsonPropertyPath;
    private final String alternativeJsonPropertyPath;
    private final String deploymentInfoMapKey;
    private final Id commandOptionId;
    private final String getQueryId;
    private final String plsqlGetterApi;
    private final String propertyType;
    private final String apiParameterDataType;

    private APEXSessionProperty(DeploymentFileProperty deploymentFileProperty)
    {
        this.propertyName = deploymentFileProperty.getPropertyName();

        final String componentTypeName = deploymentFileProperty.getComponentTypeName();
        final String propertyGroupName = deploymentFileProperty.getPropertyGroupName();
        this.jsonPropertyPath = buildJsonPropertyPath(componentTypeName, propertyGroupName, this.propertyName);

        // When the group is optional, a second path without the group is built; component "page",
        // group "g" and property "p" give "page.g.p" and the alternative "page.p".
        this.alternativeJsonPropertyPath = deploymentFileProperty.isPropertyGroupNameOptional() ? buildJsonPropertyPath(
            componentTypeName, null, this.propertyName) : null;

        // Joins the two ids with a colon, so component type id 12 and property id 5 give the key
        // "12:5".
        this.deploymentInfoMapKey = deploymentFileProperty.getComponentTypeId() + ":" + deploymentFileProperty.getPropertyId();
        this.commandOptionId = findCommandOptionId(deploymentFileProperty.getCompilerParameter());

        this.plsqlGetterApi = deploymentFileProperty.getPlsqlGetterApi();
        this.propertyType = deploymentFileProperty.getPropertyType();
        this.apiParameterDataType = deploymentFileProperty.getApiParameterDataType();
        
        // properties with a getter API use the generic getter query
        this.getQueryId = this.plsqlGetterApi == null ? null : GENERIC_QUERY_ID;
    }

    /**
     * A null or blank group is left out entirely, so no empty segment such as "page..p" can
     * appear; the component and property names are appended as they are.
     */
    private String buildJsonPropertyPath(String componentTypeName, String propertyGroupName, String propertyName)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(componentTypeName);

        if (propertyGroupName != null && !propertyGroupName.isBlank())
        {
            sb.append(".");
            sb.append(propertyGroupName);
        }

        sb.append(".");
        sb.append(propertyName);

        return sb.toString();
    }

    /**
     * Returns the first supported option whose normalized name equals the parameter exactly, so an
     * option named IMAGE_PREFIX matches "image-prefix". The comparison is case-sensitive, and a
     * null or unmatched parameter gives null.
     */
    private Id findCommandOptionId(String compilerParameter)
    {
        if (compilerParameter == null)
        {
            return null;
        }
        for (Id commandOptionId : SUPPORTED_COMMAND_OPTIONS)
        {
            String optionName = commandOptionId.getName().toLowerCase().replace('_', '-');
            
            if (optionName.equals(compilerParameter))
            {
                return commandOptionId;
            }
        }
        return null;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public String getJsonPropertyPath()
    {
        return jsonPropertyPath;
    }

    public String getAlternativeJsonPropertyPath()
    {
        return alternativeJsonPropertyPath;
    }

    public String getDeploymentInfoMapKey()
    {
        return deploymentInfoMapKey;
    }

    public Id getCommandOptionId()
    {
        return commandOptionId;
    }

    public String getGetQueryId()
    {
        return getQueryId;
    }

    public String getPlsqlGetterApi()
    {
        return plsqlGetterApi;
    }

    public String getPropertyType()
    {
        return propertyType;
    }

    /**
     * A null or blank data type is reported as "string", so callers never see an empty type.
     */
    public String getApiParameterDataType()
    {
        if (this.apiParameterDataType == null || this.apiParameterDataType.isBlank())
        {
            return "string"; // default parameter type to string
        }
        return this.apiParameterDataType;
    }
}
