// Stand-in for the cloud SDK (the maker's library, not served): the CreateRecoveryServiceSubnetRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.requests;

import com.oracle.bmc.recovery.model.CreateRecoveryServiceSubnetDetails;

public class CreateRecoveryServiceSubnetRequest {
    private CreateRecoveryServiceSubnetDetails createRecoveryServiceSubnetDetails;

    public CreateRecoveryServiceSubnetRequest() {
    }

    public CreateRecoveryServiceSubnetDetails getCreateRecoveryServiceSubnetDetails() {
        return createRecoveryServiceSubnetDetails;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final CreateRecoveryServiceSubnetRequest built = new CreateRecoveryServiceSubnetRequest();

        public Builder createRecoveryServiceSubnetDetails(CreateRecoveryServiceSubnetDetails createRecoveryServiceSubnetDetails) {
            built.createRecoveryServiceSubnetDetails = createRecoveryServiceSubnetDetails;
            return this;
        }
        public Builder body$(CreateRecoveryServiceSubnetDetails body) {
            built.createRecoveryServiceSubnetDetails = body;
            return this;
        }
        /**
         * This stub returns the builder's shared instance, while the SDK creates a new request per
         * call and also sets its retry configuration on it.
         */
        public CreateRecoveryServiceSubnetRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "CreateRecoveryServiceSubnetRequest(" + "createRecoveryServiceSubnetDetails=" + createRecoveryServiceSubnetDetails + ")";
    }
}
