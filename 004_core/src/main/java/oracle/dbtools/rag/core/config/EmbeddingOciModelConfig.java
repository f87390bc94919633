package oracle.dbtools.rag.core.config;

/**
 * An embedding model of the cloud's generative AI service: the model, the compartment billed,
 * how it is served (ON-DEMAND or DEDICATED) and the cloud configuration file with the credentials.
 */
public class EmbeddingOciModelConfig extends EmbeddingModelConfig {
    private String compartmentId;
    private String servingType;
    private String configPath;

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
