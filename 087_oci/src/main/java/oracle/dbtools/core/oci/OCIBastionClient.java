/*
 * Locates a bastion that serves a given subnet, finds or creates a port-forwarding bastion session
 * tied to a SessionKey, and opens an SSH local port forward through that bastion to a private
 * endpoint. Callers use the steps in order: findBastion yields a bastion ID, findOrCreateSession
 * turns that ID into SessionDetails, and openTunnel uses those details to return a local port.
 * Every service call goes through the inherited executeRequest, so SDK failures reach callers as
 * IOExceptions. One SshClient is held per instance and used for every tunnel; it is either
 * supplied through the builder or created with heartbeat settings, and in both cases it gains the
 * ed25519 signature factories.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.bastion.BastionClient;
import com.oracle.bmc.bastion.model.BastionSummary;
import com.oracle.bmc.bastion.model.CreatePortForwardingSessionTargetResourceDetails;
import com.oracle.bmc.bastion.model.CreateSessionDetails;
import com.oracle.bmc.bastion.model.PublicKeyDetails;
import com.oracle.bmc.bastion.model.Session;
import com.oracle.bmc.bastion.model.SessionLifecycleState;
import com.oracle.bmc.bastion.model.SessionSummary;
import com.oracle.bmc.bastion.model.WorkRequest;
import com.oracle.bmc.bastion.requests.CreateSessionRequest;
import com.oracle.bmc.bastion.requests.GetSessionRequest;
import com.oracle.bmc.bastion.requests.GetWorkRequestRequest;
import com.oracle.bmc.bastion.requests.ListBastionsRequest;
import com.oracle.bmc.bastion.requests.ListSessionsRequest;
import com.oracle.bmc.bastion.responses.CreateSessionResponse;
import com.oracle.bmc.bastion.responses.GetSessionResponse;
import com.oracle.bmc.bastion.responses.GetWorkRequestResponse;
import com.oracle.bmc.bastion.responses.ListBastionsResponse;
import com.oracle.bmc.bastion.responses.ListSessionsResponse;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.future.ConnectFuture;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.core.CoreModuleProperties;

public class OCIBastionClient extends OCIClient {
    /**
     * Applied only to the default SSH client created in the constructor, together with a 300 ms
     * reply wait.
     */
    private static final Duration HEARTBEAT_INTERVAL = Duration.ofSeconds(2);
    /**
     * Pause in milliseconds between opening the SSH connection and authenticating in openTunnel.
     */
    private static final int SSH_WAIT_TIME = 15000;

    /**
     * Immutable result of findOrCreateSession that openTunnel consumes; the session ID is also the
     * SSH user name used to connect to the bastion.
     */
    static final class SessionDetails {
        private final SessionKey key;
        private final String sessionID;
        private final String bastionID;

        /**
         * Setters may be called in any order; fields left unset stay null because build performs
         * no checks.
         */
        private static final class Builder {
            private SessionKey key;
            private String sessionID;
            private String bastionID;

            Builder key(SessionKey key) {
                this.key = key;
                return this;
            }

            Builder sessionID(String sessionID) {
                this.sessionID = sessionID;
                return this;
            }

            Builder bastionID(String bastionID) {
                this.bastionID = bastionID;
                return this;
            }

            SessionDetails build() {
                return new SessionDetails(this);
            }
        }

        static Builder builder() {
            return new Builder();
        }

        private SessionDetails(Builder builder) {
            this.sessionID = builder.sessionID;
            this.key = builder.key;
            this.bastionID = builder.bastionID;
        }

        String getSessionID() {
            return sessionID;
        }

        SessionKey getKey() {
            return key;
        }

        String getBastionID() {
            return bastionID;
        }

        /**
         * Used in the log message when a tunnel is opened; the key is rendered through its own
         * toString.
         */
        @Override
        public String toString() {
            return "SessionDetails{"
                   + "key=" + key
                   + ", sessionID='" + sessionID + '\''
                   + ", bastionID='" + bastionID + '\''
                   + '}';
        }
    }

    /**
     * Adds an optional SSH client to the region and timeout settings inherited from the base
     * builder.
     */
    public static final class Builder extends OCIClient.Builder<Builder, OCIBastionClient> {
        private SshClient sshCLient;

        /**
         * Private, so instances come only from OCIBastionClient.builder; the provider is passed to
         * the base builder as its profile.
         */
        private Builder( AuthenticationProvider profile) {
            super(profile);
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder sshClient( SshClient client) {
            this.sshCLient = client;
            return this;
        }

        @Override
        public OCIBastionClient build() {
            return new OCIBastionClient(this);
        }
    }

    public static Builder builder( AuthenticationProvider profile) {
        return new Builder(profile);
    }

    private final BastionClient bastionClient;
    private final SshClient sshClient;
    /**
     * Upper bound in milliseconds on SSH authentication in openTunnel.
     */
    private static final int SSH_TIMEOUT=1000*60*2; // 2 minutes

    /**
     * Copies the list and appends each required signature not already present, keeping the
     * existing order; for example [rsa, ecdsa] becomes [rsa, ecdsa, ed25519, ed25519_cert,
     * sk_ssh_ed25519], while a list already holding ed25519 gains only the other two.
     */
    private static List<NamedFactory<Signature>> configureSignatureFactories( List<NamedFactory<Signature>> factories) {
        List<NamedFactory<Signature>> updatedList = new ArrayList<>(factories);
        for ( BuiltinSignatures sig : REQUIRED_FACTORIES ) {
            if ( !factories.contains(sig) ) {
                updatedList.add(sig);
            }
        }
        return updatedList;
    }

    /**
     * Declared after the method that reads it, which works because the array is set during class
     * initialization, before any instance is constructed.
     */
    private static final BuiltinSignatures[] REQUIRED_FACTORIES = new BuiltinSignatures[] {
        BuiltinSignatures.ed25519,
        BuiltinSignatures.ed25519_cert,
        BuiltinSignatures.sk_ssh_ed25519};

    /**
     * The bastion client gets region and connection timeout from configureClient before it is
     * built with the provider's authentication.
     */
    private OCIBastionClient(Builder builder) {
        super(builder);
        BastionClient.Builder clientBuilder = BastionClient.builder();
        configureClient(clientBuilder);
        bastionClient = clientBuilder.build(getAuthenticationProvider().getAuthenticationProvider());
        // Without a supplied client, a default one is created and configured to send heartbeats
        // every two seconds so idle tunnels are kept alive.
        if (builder.sshCLient != null ) {
            sshClient = builder.sshCLient;
        } else {
            sshClient = SshClient.setUpDefaultClient();
            CoreModuleProperties.HEARTBEAT_INTERVAL.set(this.sshClient, HEARTBEAT_INTERVAL);
            CoreModuleProperties.HEARTBEAT_REPLY_WAIT.set(this.sshClient, Duration.ofMillis(300));
        }
        // Runs for both supplied and default clients, so the bastion's ed25519 keys can be
        // verified either way.
        sshClient.setSignatureFactories(configureSignatureFactories(sshClient.getSignatureFactories()));
    }

    /**
     * Lists bastions in the compartment and returns the ID of the first one whose target subnet
     * equals subnetID, or null when none does; subnetID must not be null because equals is called
     * on it.
     */
    public String findBastion(String compartmentID, String subnetID) throws IOException {
        String bastionID = null;
        ListBastionsRequest listBastionsRequest = ListBastionsRequest.builder()
                                                                     .compartmentId(compartmentID)
                                                                     .build();
        ListBastionsResponse listBastionsResponse = executeRequest(() -> bastionClient.listBastions(listBastionsRequest));
        for ( BastionSummary summary : listBastionsResponse.getItems()) {
            String targetSubnetID = summary.getTargetSubnetId();
            if (subnetID.equals(targetSubnetID)) {
                bastionID = summary.getId();
                break;
            }
        }
        return bastionID;
    }

    /**
     * Reuses an active session whose display name and public key match the key's, otherwise
     * creates one and waits for it to finish creating; the returned details bundle the bastion ID,
     * session ID and key for openTunnel.
     */
    public SessionDetails findOrCreateSession(String bastionID, PrivateEndpointConfiguration endpointConfig) throws GeneralSecurityException, IOException {
        SessionKey key = SessionKey.instance();
        // The key's ID is the same display name this method assigns on creation, so a session
        // created earlier for an equal key is found again.
        ListSessionsRequest listSessionsRequest = ListSessionsRequest.builder()
                                                                     .displayName(key.getID())
                                                                     .sessionLifecycleState(SessionLifecycleState.Active)
                                                                     .bastionId(bastionID)
                                                                     .build();
        OCIUtils.info("Looking for a session (display name: {0})", key.getID());
        ListSessionsResponse listSessionsResponse = executeRequest(() -> bastionClient.listSessions(listSessionsRequest));
        Session session = null;
        // Each listed summary costs one extra GetSession call in matchSession; the first match
        // ends the search.
        for ( SessionSummary s : listSessionsResponse.getItems() ) {
            session = matchSession(key,  s);
            if ( session != null ) {
                OCIUtils.info("Found existing session (id: {0})", session.getId());
                break;
            }
        }
        // Reached when the list was empty or no entry matched on both display name and public key.
        if ( session == null ) {
            OCIUtils.info("No matching session found, creating one");
            // The bastion session forwards to the endpoint's private IP and target port.
            CreatePortForwardingSessionTargetResourceDetails targetResourceDetails = CreatePortForwardingSessionTargetResourceDetails.builder()
                                                                                                                                     .targetResourcePort(endpointConfig.getTargetPort())
                                                                                                                                     .targetResourcePrivateIpAddress(endpointConfig.getEndpointIP())
                                                                                                                                      .build();
            // The TTL is 60 * 60 * 3 = 10800 seconds, so the session expires three hours after
            // creation.
            CreateSessionDetails sessionDetails = CreateSessionDetails.builder()
                                                                      .bastionId(bastionID)
                                                                      .targetResourceDetails(targetResourceDetails)
                                                                      .displayName(key.getID())
                                                                      .keyDetails(PublicKeyDetails.builder().publicKeyContent(key.getOpenSSHPublicKey()).build())
                                                                      .sessionTtlInSeconds(60 * 60 * 3)
                                                                      .build();
            CreateSessionResponse sessionResponse = executeRequest(() -> {
                return bastionClient.createSession(CreateSessionRequest.builder().createSessionDetails(sessionDetails).build());
            });
            session = sessionResponse.getSession();
            OCIUtils.info("Session creation requested (id: {0}; state: {1})", session.getId(), session.getLifecycleState());
            // Only a session still in Creating waits for its work request; any other returned
            // state is used as is.
            switch ( session.getLifecycleState() ) {
                case Creating -> {
                    String workID = sessionResponse.getOpcWorkRequestId();
                    waitForWork(workID);
                }
            }
        }
        // The session ID comes from the found session or the creation response, so it is set on
        // both paths.
        return SessionDetails.builder().bastionID(bastionID).sessionID(session.getId()).key(key).build();
    }

    /**
     * Fetches the full session for the summary and returns it only when both its display name and
     * its public key content equal the key's, otherwise null.
     */
    private Session matchSession(SessionKey key,    SessionSummary summary) throws IOException {
        Session match = null;
        summary.getId();
        int sessionTTL = summary.getSessionTtlInSeconds();
        Date createTime = summary.getTimeCreated();
        long timeAlive = (System.currentTimeMillis() - createTime.getTime()) /1000L;
        GetSessionRequest getSessionRequest = GetSessionRequest.builder()
                                                               .sessionId(summary.getId())
                                                               .build();
        GetSessionResponse getSessionResponse = executeRequest(() -> bastionClient.getSession(getSessionRequest));
        Session candidate = getSessionResponse.getSession();
        // Objects.equals makes a missing display name a non-match rather than an error.
        if ( Objects.equals(candidate.getDisplayName(), key.getID()) ) {
            PublicKeyDetails keyDetails = candidate.getKeyDetails();
            // A session without key details cannot match.
            if (keyDetails != null && Objects.equals(keyDetails.getPublicKeyContent(), key.getOpenSSHPublicKey())) {
                match = candidate;
            }
        }
        return match;
    }

    /**
     * Connects to the regional bastion host with the session ID as user name, authenticates with
     * the session key, and starts a local port forward to the endpoint, returning the local port
     * chosen.
     */
    public int openTunnel( PrivateEndpointConfiguration endpointConfig, SessionDetails details) throws IOException {
        KeyIdentityProvider kidProvider = KeyIdentityProvider.wrapKeyPairs(new KeyPair[]{details.key.getKeyPair()});
        OCIUtils.info("Opening tunnel: {0}", details);
        sshClient.start();
        // For region us-ashburn-1 this gives host.bastion.us-ashburn-1.oci.oraclecloud.com,
        // reached on SSH port 22.
        String bastionHost = "host.bastion." + getRegion() + ".oci.oraclecloud.com";
        ConnectFuture connectFuture = sshClient.connect(details.getSessionID(), bastionHost, 22);
        // Waits up to 120000 ms, two minutes, for the connection.
        ClientSession session = connectFuture.verify(120000L).getSession();
        // The key pair registered here is what the later auth call presents for public key
        // authentication.
        session.addPublicKeyIdentity(details.getKey().getKeyPair());

        OCIUtils.info("sleeping for {0}ms",15000);
        // An interrupt only shortens the wait; the method continues to authentication.
        try {
            Thread.sleep(SSH_WAIT_TIME);
        } catch (InterruptedException e) {
            OCIUtils.info("woken up from nap");
        }

        long start=System.currentTimeMillis();
        OCIUtils.info("authenticating ssh session");
        // Authentication is bounded by SSH_TIMEOUT; on failure the session is closed immediately
        // and the exception is rethrown to the caller.
        try {
            session
               .auth()
               .verify(SSH_TIMEOUT);
        } catch (IOException e) {
            OCIUtils.severe("Error authenticating: {0}", e.getLocalizedMessage());
            session.close(true);
            throw e;
        }
        long end =System.currentTimeMillis();
        OCIUtils.info("authentication took {0}ms",Long.toString(end-start));

        OCIUtils.info("opening local port forward tunnel");
        // The destination is resolved from the SSH server side, so the endpoint host only needs to
        // be reachable from the bastion.
        SshdSocketAddress dest =
                new SshdSocketAddress( endpointConfig.getHost(), endpointConfig.getTargetPort());
        SshdSocketAddress tunnel;
        try {
            // Port 0 lets the local system pick a free port; the returned address carries that
            // port, which is the method's result, and the session stays open so the forward keeps
            // working.
            tunnel = session.startLocalPortForwarding(0, dest);
        } catch (IOException | RuntimeException e) {
            OCIUtils.severe("Error opening local port forward: {0}", e.getLocalizedMessage());
            session.close(true);
            throw e;
        }
        return tunnel.getPort();
    }



    /**
     * Polls the work request until it reaches Succeeded, which returns, or Failed, Canceled or
     * Canceling, which throws an IOException with a formatted message; any other status sleeps and
     * polls again.
     */
    private void waitForWork(String workID) throws IOException {
        GetWorkRequestRequest workRequestRequest = GetWorkRequestRequest.builder()
                                                                        .workRequestId(workID)
                                                                        .build();
        while ( true ) {
            OCIUtils.info("Checking for work request state (id: {0})", workID);
            GetWorkRequestResponse workRequestResponse = executeRequest(() -> bastionClient.getWorkRequest(workRequestRequest));
            WorkRequest workRequest = workRequestResponse.getWorkRequest();
            // The service's retry-after value is in seconds; when absent, five seconds is used.
            Float retry = workRequestResponse.getRetryAfter();
            if ( retry == null ) {
                retry = 5f;
            }
            OCIUtils.info("Work request state: {0}", workRequest.getStatus());
            switch ( workRequest.getStatus() ) {
                case Succeeded -> {
                    return;
                }
                case Failed, Canceled, Canceling -> {
                    throw new IOException(Messages.format("BASTION_ERROR_WORK_REQUEST_STATE", workRequest.getStatus(), workRequest.getOperationType()));
                }
                default -> {
                    // For example a retry of 2.5 seconds becomes a 2500 ms sleep.
                    int waittime =  Math.round(retry * 1000);
                    try {
                        // An interrupt ends only the current sleep; polling continues.
                        Thread.sleep(waittime);
                    } catch (InterruptedException ie ) {
                        // ignore;
                    }
                }
            }
        }
    }
}
