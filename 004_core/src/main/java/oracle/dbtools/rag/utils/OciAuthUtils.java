package oracle.dbtools.rag.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Paths;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;
import com.oracle.bmc.model.BmcException;

import oracle.dbtools.rag.core.config.EmbeddingOciModelConfig;
import oracle.dbtools.rag.exceptions.OciCompartmentAccessException;

/**
 * The credentials of the cloud's AI service (the DEFAULT profile of the cloud configuration file,
 * by default {@code ~/.oci/config}) and the reading of its errors.
 */
public final class OciAuthUtils {
    private OciAuthUtils() {
    }

    public static BasicAuthenticationDetailsProvider resolveAuthProvider(EmbeddingOciModelConfig config) {
        return resolveAuthProvider(config.getConfigPath());
    }

    public static BasicAuthenticationDetailsProvider resolveAuthProvider(String configPath) {
        String path = configPath != null && !configPath.isBlank() ? configPath
                : Paths.get(System.getProperty("user.home"), ".oci", "config").toString();
        try {
            return new ConfigFileAuthenticationDetailsProvider(path, "DEFAULT");
        } catch (IOException e) {
            // an IllegalStateException, as the model factories report a model they cannot make
            throw new IllegalStateException(UtilMessages.format("OCI_CONFIG_READ_FAILED", path, e.getMessage()), e);
        }
    }

    /** The service's error told as what to check, for the action that failed. */
    public static OciCompartmentAccessException mapBmcException(BmcException e, String compartmentId, String action) {
        int status = e.getStatusCode();
        String hint;
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            hint = UtilMessages.get("OCI_HINT_AUTH");
        } else if (status == HttpURLConnection.HTTP_FORBIDDEN || status == HttpURLConnection.HTTP_NOT_FOUND) {
            hint = UtilMessages.format("OCI_HINT_COMPARTMENT", compartmentId);
        } else if (status == 429) {
            hint = UtilMessages.get("OCI_HINT_THROTTLED");
        } else {
            hint = UtilMessages.get("OCI_HINT_SERVICE");
        }
        return new OciCompartmentAccessException(
                UtilMessages.format("OCI_CALL_FAILED", action, status, e.getMessage(), hint), status, hint, e);
    }

    /** Whether trying again may help: throttling and the service's own failures. */
    public static boolean isRetryable(BmcException e) {
        int status = e.getStatusCode();
        return status == 429 || status >= 500;
    }
}
