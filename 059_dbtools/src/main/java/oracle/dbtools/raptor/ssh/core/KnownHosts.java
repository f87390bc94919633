package oracle.dbtools.raptor.ssh.core;

import java.nio.file.Path;

import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.keyverifier.DefaultKnownHostsServerKeyVerifier;
import org.apache.sshd.client.keyverifier.KnownHostsServerKeyVerifier;
import org.apache.sshd.client.keyverifier.RejectAllServerKeyVerifier;
import org.apache.sshd.client.keyverifier.ServerKeyVerifier;

/**
 * The known hosts file ({@code ~/.ssh/known_hosts} by default) that the {@link Client} checks a
 * server's key against. A lenient file accepts the key of a host it doesn't know yet and adds it;
 * a strict one refuses it. A key that differs from the one known is refused either way.
 */
public final class KnownHosts {

    /** The user's default known hosts file, lenient. */
    public static final KnownHosts DEFAULT_LENIENT = new KnownHosts(
            new DefaultKnownHostsServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE, false));

    private final ServerKeyVerifier verifier;

    private KnownHosts(ServerKeyVerifier verifier) {
        this.verifier = verifier;
    }

    /** The known hosts file at this path, strict or lenient. */
    public static KnownHosts knownHostsFor(Path file, boolean strict) {
        return new KnownHosts(new KnownHostsServerKeyVerifier(
                strict ? RejectAllServerKeyVerifier.INSTANCE : AcceptAllServerKeyVerifier.INSTANCE, file));
    }

    public ServerKeyVerifier getServerKeyVerifier() {
        return verifier;
    }
}
