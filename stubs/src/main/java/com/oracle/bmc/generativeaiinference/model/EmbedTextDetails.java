// Stand-in for the cloud SDK (the maker's library, not served): what to embed: the texts, the serving
// mode, the compartment, and how an over-long text is cut.
package com.oracle.bmc.generativeaiinference.model;

import java.util.List;

public class EmbedTextDetails {
    public enum Truncate {
        None, Start, End
    }

    private final List<String> inputs;
    private final ServingMode servingMode;
    private final String compartmentId;
    private final Truncate truncate;

    private EmbedTextDetails(Builder b) {
        this.inputs = b.inputs;
        this.servingMode = b.servingMode;
        this.compartmentId = b.compartmentId;
        this.truncate = b.truncate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getInputs() {
        return inputs;
    }

    public ServingMode getServingMode() {
        return servingMode;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public Truncate getTruncate() {
        return truncate;
    }

    public static class Builder {
        /**
         * Unset inputs are an empty list and unset truncate is None here, whereas the SDK's
         * builder leaves both null.
         */
        private List<String> inputs = List.of();
        private ServingMode servingMode;
        private String compartmentId;
        private Truncate truncate = Truncate.None;

        public Builder inputs(List<String> inputs) {
            this.inputs = inputs;
            return this;
        }

        public Builder servingMode(ServingMode servingMode) {
            this.servingMode = servingMode;
            return this;
        }

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public Builder truncate(Truncate truncate) {
            this.truncate = truncate;
            return this;
        }

        public EmbedTextDetails build() {
            return new EmbedTextDetails(this);
        }
    }
}
