package oracle.dbtools.rag.core;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.generativeaiinference.GenerativeAiInferenceClient;
import com.oracle.bmc.generativeaiinference.model.DedicatedServingMode;
import com.oracle.bmc.generativeaiinference.model.EmbedTextDetails;
import com.oracle.bmc.generativeaiinference.model.OnDemandServingMode;
import com.oracle.bmc.generativeaiinference.model.ServingMode;
import com.oracle.bmc.generativeaiinference.requests.EmbedTextRequest;
import com.oracle.bmc.generativeaiinference.responses.EmbedTextResponse;
import com.oracle.bmc.model.BmcException;

import dev.langchain4j.data.embedding.Embedding;
import dev.langchain4j.data.segment.TextSegment;
import dev.langchain4j.model.embedding.EmbeddingModel;
import dev.langchain4j.model.output.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import oracle.dbtools.rag.exceptions.OciCompartmentAccessException;
import oracle.dbtools.rag.exceptions.OciEmbeddingException;
import oracle.dbtools.rag.utils.OciAuthUtils;
import oracle.dbtools.rag.utils.UtilMessages;

/**
 * Embedding model using the OCI Generative AI service.
 *
 * <p>Texts are sent in batches of a configurable size, and failed batches are retried
 * with a jittered delay.
 *
 */
public class OciEmbeddingModel implements EmbeddingModel {
  /**
   * Default for the consumers, so logging calls never need a null check.
   */
  private static final Consumer<String> NOOP_LOGGER = message -> {};

  private final GenerativeAiInferenceClient client;
  private final String compartmentId;
  private final String modelId;
  private final BasicAuthenticationDetailsProvider authProvider;
  private final String servingType;
  private final Consumer<String> verboseConsumer;
  private final Consumer<String> errorConsumer;
  private final int batchSize;
  private final int maxRetries;
  private final long retryDelayMs;

  /**
   * Mutable and not synchronized; it only ensures the dimension is logged once per instance.
   */
  private boolean dimensionLogged = false;

  public static class Builder {
    private BasicAuthenticationDetailsProvider authProvider;
    private String servingType;
    private String compartmentId;
    private String modelId;
    private Consumer<String> verboseConsumer = NOOP_LOGGER;
    private Consumer<String> errorConsumer = NOOP_LOGGER;
    /**
     * Defaults are 40 texts per request and 3 attempts per batch, starting 1000 ms apart.
     */
    private int batchSize = 40;
    private int maxRetries = 3;
    private long retryDelayMs = 1000;

    public Builder authProvider(BasicAuthenticationDetailsProvider authProvider) {
      this.authProvider = authProvider;
      return this;
    }

    public Builder servingType(String servingType) {
      this.servingType = servingType;
      return this;
    }

    public Builder compartmentId(String compartmentId) {
      this.compartmentId = compartmentId;
      return this;
    }

    public Builder modelId(String modelId) {
      this.modelId = modelId;
      return this;
    }

    public Builder verboseConsumer(Consumer<String> verboseConsumer) {
      this.verboseConsumer = verboseConsumer;
      return this;
    }

    public Builder errorConsumer(Consumer<String> errorConsumer) {
      this.errorConsumer = errorConsumer;
      return this;
    }

    public Builder batchSize(int batchSize) {
      this.batchSize = batchSize;
      return this;
    }

    public Builder maxRetries(int maxRetries) {
      this.maxRetries = maxRetries;
      return this;
    }

    public Builder retryDelayMs(long retryDelayMs) {
      this.retryDelayMs = retryDelayMs;
      return this;
    }

    public OciEmbeddingModel build() {
      return new OciEmbeddingModel(this);
    }
  }

  private OciEmbeddingModel(Builder builder) {
    this.authProvider = builder.authProvider;
    this.compartmentId = builder.compartmentId;
    this.servingType = builder.servingType;
    this.modelId = builder.modelId;
    // A null consumer from the builder falls back to the no-op logger.
    this.verboseConsumer = builder.verboseConsumer == null ? NOOP_LOGGER : builder.verboseConsumer;
    this.errorConsumer = builder.errorConsumer == null ? NOOP_LOGGER : builder.errorConsumer;
    this.batchSize = builder.batchSize;
    this.maxRetries = builder.maxRetries;
    this.retryDelayMs = builder.retryDelayMs;

      // The client is built eagerly, so a bad auth provider fails at build() rather than at first
      // use.
      this.client = createClient();
  }

  public static Builder builder() {
    return new Builder();
  }

  private GenerativeAiInferenceClient createClient() {
    try {
      GenerativeAiInferenceClient generativeAiInferenceClient =
          GenerativeAiInferenceClient.builder()
              .build(authProvider);
        return generativeAiInferenceClient;
    } catch (Exception e) {
      errorConsumer.accept(
          UtilMessages.format(
              "OCI_EMBED_CLIENT_CREATE_FAILED", safeMessage(e)));
      // The consumer gets the cause's text, while the thrown message is only the fixed text.
      throw new OciEmbeddingException(UtilMessages.get("OCI_EMBED_CLIENT_CREATE_FAILED"), e);
    }
  }

  private ServingMode createServingMode() {
    // A null or unrecognised serving type is treated as on-demand; for a dedicated serving type
    // the modelId is sent as the endpoint id.
    if (servingType == null || servingType.equalsIgnoreCase("on-demand")) {
      return OnDemandServingMode.builder().modelId(modelId).build();
    } else if (servingType.equalsIgnoreCase("dedicated")) {
      return DedicatedServingMode.builder().endpointId(modelId).build();
    } else {
      return OnDemandServingMode.builder().modelId(modelId).build();
    }
  }

    @Override
    public Response<List<Embedding>> embedAll(List<TextSegment> textSegments) {
        List<String> texts =
                textSegments.stream().map(TextSegment::text).toList();
        return embedTextsWithBatching(texts);
    }

    @Override
    public Response<Embedding> embed(TextSegment textSegment) {
        Response<List<Embedding>> response = embedTextsWithBatching(List.of(textSegment.text()));
        // Assumes the service returned at least one vector; an empty response makes get(0) throw.
        return Response.from(response.content().get(0));
    }

    @Override
    public Response<Embedding> embed(String text) {
        Response<List<Embedding>> response = embedTextsWithBatching(List.of(text));
        return Response.from(response.content().get(0));
    }

    private List<Embedding> convertToEmbeddings(List<List<Float>> embeddingsData) {
    List<Embedding> embeddings = new ArrayList<>();

    for (List<Float> embeddingData : embeddingsData) {
      float[] embeddingArray = new float[embeddingData.size()];
      for (int i = 0; i < embeddingData.size(); i++) {
        embeddingArray[i] = embeddingData.get(i).floatValue();
      }
      embeddings.add(new Embedding(embeddingArray));
    }

    return embeddings;
  }

  public void close() {
    if (client != null) {
      client.close();
    }
  }

  private Response<List<Embedding>> embedTextsWithBatching(List<String> texts) {
    // An empty input returns an empty result without calling the service.
    if (texts.isEmpty()) {
      return Response.from(List.of());
    }

    long totalStart = System.nanoTime();
    verboseConsumer.accept(
        UtilMessages.format(
            "OCI_EMBED_PROCESSING_TEXTS", texts.size()));

    List<Embedding> allEmbeddings = new ArrayList<>();

    // Batches are cut in order, so output embeddings line up with input texts; for example 100
    // texts become batches of 40, 40 and 20.
    for (int i = 0; i < texts.size(); i += batchSize) {
      int end = Math.min(i + batchSize, texts.size());
      List<String> batch = texts.subList(i, end);

      long batchStart = System.nanoTime();
      verboseConsumer.accept(
          UtilMessages.format(
              "OCI_EMBED_PROCESSING_BATCH", (i / batchSize) + 1, batch.size()));

      List<Embedding> batchEmbeddings = processBatchWithRetry(batch);
      allEmbeddings.addAll(batchEmbeddings);

      // A 100 ms pause is inserted between batches but not after the last one. The reported batch
      // time includes this pause.
      if (end < texts.size()) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw new OciEmbeddingException("Interrupted during batch processing", e);
        }
      }

      long batchMs = (System.nanoTime() - batchStart) / 1_000_000L;
      verboseConsumer.accept(
          UtilMessages.format(
              "OCI_EMBED_BATCH_DONE", (i / batchSize) + 1, batch.size(), batchMs));
    }

    long totalMs = (System.nanoTime() - totalStart) / 1_000_000L;
    verboseConsumer.accept(
        UtilMessages.format(
            "OCI_EMBED_TOTAL_DONE", allEmbeddings.size(), totalMs));
    return Response.from(allEmbeddings);
  }

  private List<Embedding> processBatchWithRetry(List<String> batch) {
    int attempt = 0;
    OciEmbeddingException lastException = null;

    // maxRetries counts total attempts, not extra ones; a value of 0 or less never calls the
    // service and throws at once.
    while (attempt < maxRetries) {
      try {
        return embedBatch(batch);
      } catch (BmcException e) {
        OciCompartmentAccessException mappedException =
            OciAuthUtils.mapBmcException(e, compartmentId, "generating embeddings");
        // Non-retryable service errors abort immediately, without using the remaining attempts.
        if (!OciAuthUtils.isRetryable(e)) {
          errorConsumer.accept(
              UtilMessages.format(
                  "OCI_EMBED_BATCH_NON_RETRYABLE",
                  e.getStatusCode(),
                  mappedException.getMessage()));
          throw new OciEmbeddingException(mappedException.getMessage(), mappedException);
        }
        lastException = new OciEmbeddingException(mappedException.getMessage(), mappedException);
        attempt++;

        if (attempt < maxRetries) {
          verboseConsumer.accept(
              UtilMessages.format(
                  "OCI_EMBED_BATCH_RETRY",
                  attempt,
                  maxRetries,
                  mappedException.getHttpStatus(),
                  mappedException.getHint()));
          // The delay is the base plus a random extra below half the base; with 1000 ms that is
          // 1000 to 1499 ms. max(1, ...) keeps nextLong's bound positive when the base is under 2.
          long jitter = ThreadLocalRandom.current().nextLong(Math.max(1, retryDelayMs / 2));
          // The delay is fixed per attempt and does not grow exponentially.
          long sleepMs = retryDelayMs + jitter;
          verboseConsumer.accept(UtilMessages.format("OCI_EMBED_BATCH_RETRYING_IN", sleepMs));

          try {
            Thread.sleep(sleepMs);
          } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            errorConsumer.accept(UtilMessages.get("OCI_EMBED_INTERRUPTED_RETRY"));
            throw new OciEmbeddingException(UtilMessages.get("OCI_EMBED_INTERRUPTED_RETRY"), ie);
          }
        } else {
          errorConsumer.accept(UtilMessages.get("OCI_EMBED_BATCH_ALL_RETRIES_FAILED"));
        }
      } catch (Exception e) {
        lastException = new OciEmbeddingException(e.getMessage(), e);
        attempt++;

        if (attempt < maxRetries) {
          verboseConsumer.accept(
              UtilMessages.format(
                  "OCI_EMBED_BATCH_RETRY_GENERIC", attempt, maxRetries, safeMessage(e)));
          long jitter = ThreadLocalRandom.current().nextLong(Math.max(1, retryDelayMs / 2));
          long sleepMs = retryDelayMs + jitter;
          verboseConsumer.accept(UtilMessages.format("OCI_EMBED_BATCH_RETRYING_IN", sleepMs));

          try {
            Thread.sleep(sleepMs);
          } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            errorConsumer.accept(UtilMessages.get("OCI_EMBED_INTERRUPTED_RETRY"));
            throw new OciEmbeddingException(UtilMessages.get("OCI_EMBED_INTERRUPTED_RETRY"), ie);
          }
        } else {
          errorConsumer.accept(UtilMessages.get("OCI_EMBED_BATCH_ALL_RETRIES_FAILED"));
        }
      }
    }

    // Reached only after every attempt failed; the last failure is kept as the cause.
    throw new OciEmbeddingException(
        UtilMessages.format("OCI_EMBED_FAILED_AFTER_RETRIES", maxRetries),
        lastException);
  }

  private List<Embedding> embedBatch(List<String> texts) {
    ServingMode servingMode = createServingMode();

    EmbedTextDetails embedDetails =
        EmbedTextDetails.builder()
            .servingMode(servingMode)
            .compartmentId(compartmentId)
            .inputs(texts)
            .truncate(EmbedTextDetails.Truncate.End)
            .build();

    EmbedTextRequest request = EmbedTextRequest.builder().embedTextDetails(embedDetails).build();

    EmbedTextResponse response = client.embedText(request);
    List<List<Float>> raw = response.getEmbedTextResult().getEmbeddings();
    // An empty response is only reported; a null list then throws in convertToEmbeddings, which
    // the retry loop treats as a generic failure.
    if (raw == null || raw.isEmpty()) {
      errorConsumer.accept(UtilMessages.get("OCI_EMBED_EMPTY_RESPONSE"));
    }
    List<Embedding> result = convertToEmbeddings(raw);
    if (!dimensionLogged && !result.isEmpty()) {
      int dim = result.get(0).vector().length;
      verboseConsumer.accept(
          UtilMessages.format("OCI_EMBED_DIMENSION_DETECTED", dim));
      dimensionLogged = true;
    }
    return result;
  }

  private static String maskId(String id) {
    if (id == null || id.isBlank()) return "<empty>";
    String v = id.trim();
    // Ids of 10 characters or fewer are returned trimmed but unmasked; longer ids keep the first 6
    // and the last 4 characters.
    if (v.length() <= 10) return v;
    return v.substring(0, 6) + "..." + v.substring(v.length() - 4);
  }

  /**
   * Falls back to the exception's class name so that messages are never blank.
   */
  private static String safeMessage(Throwable t) {
    String m = t.getMessage();
    return (m == null || m.isBlank()) ? t.getClass().getSimpleName() : m;
  }
}
