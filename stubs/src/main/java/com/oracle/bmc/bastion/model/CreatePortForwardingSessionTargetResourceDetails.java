// Stand-in for the cloud SDK (the maker's library, not served): the CreatePortForwardingSessionTargetResourceDetails model, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.model;

public class CreatePortForwardingSessionTargetResourceDetails {
    private String sessionType = "PORT_FORWARDING";
    private Integer targetResourcePort;
    private String targetResourcePrivateIpAddress;

    public CreatePortForwardingSessionTargetResourceDetails() {
    }

    public String getSessionType() {
        return sessionType;
    }

    public Integer getTargetResourcePort() {
        return targetResourcePort;
    }

    public String getTargetResourcePrivateIpAddress() {
        return targetResourcePrivateIpAddress;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final CreatePortForwardingSessionTargetResourceDetails built = new CreatePortForwardingSessionTargetResourceDetails();


        public Builder targetResourcePort(Integer targetResourcePort) {
            built.targetResourcePort = targetResourcePort;
            return this;
        }

        public Builder targetResourcePrivateIpAddress(String targetResourcePrivateIpAddress) {
            built.targetResourcePrivateIpAddress = targetResourcePrivateIpAddress;
            return this;
        }

        /**
         * Returns the one instance this builder holds, so setter calls after build still change
         * it; the SDK's build makes a new object on each call.
         */
        public CreatePortForwardingSessionTargetResourceDetails build() {
            return built;
        }
    }
}
