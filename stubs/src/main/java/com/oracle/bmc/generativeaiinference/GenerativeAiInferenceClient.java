// Stand-in for the cloud SDK (the maker's library, not served): the generative AI inference client. The
// service cannot be reached here: an embedding is worked out from its text alone (each word hashed to
// one of 384 dimensions, counted, the vector scaled to length 1), so equal texts embed alike and
// texts sharing words lie close. A request without a model or compartment is refused (400).
package com.oracle.bmc.generativeaiinference;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.generativeaiinference.model.EmbedTextDetails;
import com.oracle.bmc.generativeaiinference.model.EmbedTextResult;
import com.oracle.bmc.generativeaiinference.requests.EmbedTextRequest;
import com.oracle.bmc.generativeaiinference.responses.EmbedTextResponse;
import com.oracle.bmc.model.BmcException;

public class GenerativeAiInferenceClient implements AutoCloseable {
    /** The length of the vectors. */
    public static final int DIMENSION = 384;

    private GenerativeAiInferenceClient() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public EmbedTextResponse embedText(EmbedTextRequest request) {
        EmbedTextDetails details = request.getEmbedTextDetails();
        if (details == null || details.getServingMode() == null || details.getServingMode().getId() == null
                || details.getCompartmentId() == null) {
            throw new BmcException(HttpURLConnection.HTTP_BAD_REQUEST, "InvalidParameter", "A model and a compartment are required", null);
        }
        List<List<Float>> embeddings = new ArrayList<>();
        for (String text : details.getInputs()) {
            embeddings.add(embed(text == null ? "" : text));
        }
        return new EmbedTextResponse(new EmbedTextResult(details.getServingMode().getId(), embeddings));
    }

    private static List<Float> embed(String text) {
        double[] v = new double[DIMENSION];
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                v[Math.floorMod(word.hashCode(), DIMENSION)] += 1;
            }
        }
        double norm = 0;
        for (double d : v) {
            norm += d * d;
        }
        norm = Math.sqrt(norm);
        List<Float> ret = new ArrayList<>(DIMENSION);
        for (double d : v) {
            ret.add((float) (norm == 0 ? 0 : d / norm));
        }
        return ret;
    }

    @Override
    public void close() {
    }

    public static class Builder {
        public GenerativeAiInferenceClient build(BasicAuthenticationDetailsProvider authProvider) {
            if (authProvider == null) {
                throw new IllegalArgumentException("An authentication provider is required");
            }
            return new GenerativeAiInferenceClient();
        }
    }
}
