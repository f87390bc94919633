// Stand-in for the cloud SDK (the maker's library, not served): the Metrics model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class Metrics {
    private Float minimumRecoveryNeededInDays;
    private Float unprotectedWindowInSeconds;

    public Metrics() {
    }

    public Float getMinimumRecoveryNeededInDays() {
        return minimumRecoveryNeededInDays;
    }
    public Float getUnprotectedWindowInSeconds() {
        return unprotectedWindowInSeconds;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Metrics built = new Metrics();

        public Builder minimumRecoveryNeededInDays(Float minimumRecoveryNeededInDays) {
            built.minimumRecoveryNeededInDays = minimumRecoveryNeededInDays;
            return this;
        }
        public Builder unprotectedWindowInSeconds(Float unprotectedWindowInSeconds) {
            built.unprotectedWindowInSeconds = unprotectedWindowInSeconds;
            return this;
        }
        /**
         * Unlike the SDK's builder, this build() always returns one shared instance.
         */
        public Metrics build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "Metrics(" + "minimumRecoveryNeededInDays=" + minimumRecoveryNeededInDays + ", " + "unprotectedWindowInSeconds=" + unprotectedWindowInSeconds + ")";
    }
}
