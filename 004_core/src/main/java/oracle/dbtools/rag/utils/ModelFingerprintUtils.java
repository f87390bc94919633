package oracle.dbtools.rag.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import oracle.dbtools.rag.core.config.EmbeddingModelConfig;
import oracle.dbtools.rag.core.config.EmbeddingOciModelConfig;
import oracle.dbtools.rag.enums.EmbeddingProvider;

/**
 * The fingerprint of an embedding model: what makes its vectors comparable (the provider, the
 * model, how it is served), hashed. An embedding table records the fingerprint of the model that
 * filled it, and only that model's vectors are added to it or searched in it.
 */
public final class ModelFingerprintUtils {
    private ModelFingerprintUtils() {
    }

    public static String generateModelFingerprint(EmbeddingModelConfig config) {
        StringBuilder key = new StringBuilder();
        key.append(EmbeddingProvider.fromModelConfig(config).map(Enum::name).orElse(config.getClass().getSimpleName()));
        key.append('|').append(config.getModelName());
        if (config instanceof EmbeddingOciModelConfig oci) {
            key.append('|').append(oci.getServingType());
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(key.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
