package oracle.dbtools.rag.core.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import oracle.dbtools.rag.exceptions.ModelConfigPersistenceException;
import oracle.dbtools.rag.utils.UtilMessages;

/**
 * Reads and writes the models' configuration, {@code models.json} in the user's {@code .sqlcl}
 * folder (JSON of a {@link ModelConfigFile}).
 */
public final class ModelsConfigManager {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(SerializationFeature.INDENT_OUTPUT)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private ModelsConfigManager() {
    }

    /** The configuration file's path. */
    public static Path configPath() {
        return Paths.get(System.getProperty("user.home"), ".sqlcl", "models.json");
    }

    /** The configuration, or null when none was saved. */
    public static ModelConfigFile loadConfig() throws ModelConfigPersistenceException {
        Path path = configPath();
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try {
            return MAPPER.readValue(path.toFile(), ModelConfigFile.class);
        } catch (IOException e) {
            throw new ModelConfigPersistenceException(UtilMessages.format("MODEL_CONFIG_READ_FAILED", path, e.getMessage()), e);
        }
    }

    /** Writes the configuration, making the folder it needs. */
    public static void saveConfig(ModelConfigFile config) throws ModelConfigPersistenceException {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            MAPPER.writeValue(path.toFile(), config);
        } catch (IOException e) {
            throw new ModelConfigPersistenceException(UtilMessages.format("MODEL_CONFIG_WRITE_FAILED", path, e.getMessage()), e);
        }
    }
}
