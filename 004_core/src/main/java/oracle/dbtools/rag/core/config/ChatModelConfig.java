package oracle.dbtools.rag.core.config;

/**
 * The chat model the commands ask (nl2sql, enrichment): a model of the cloud's generative AI
 * service, the compartment billed, how it is served and the cloud configuration file.
 */
public class ChatModelConfig {
    private String modelName;
    private String compartmentId;
    private String servingType;
    private String configPath;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }

    public String getServingType() {
        return servingType;
    }

    public void setServingType(String servingType) {
        this.servingType = servingType;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }
}
