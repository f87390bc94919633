package oracle.dbtools.rag.core.config;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The embedding model the model commands use, as kept in the models' configuration file; its
 * {@code provider} names the service that serves it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "provider")
@JsonSubTypes({ @JsonSubTypes.Type(value = EmbeddingOciModelConfig.class, name = "OCI") })
public abstract class EmbeddingModelConfig {
    private String modelName;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
