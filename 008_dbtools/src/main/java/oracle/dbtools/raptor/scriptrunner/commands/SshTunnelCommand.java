package oracle.dbtools.raptor.scriptrunner.commands;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.common.util.security.SecurityUtils;

/**
 * SSHTUNNEL user@host[:port] [-i identity_file] -L localPort:remoteHost:remotePort: opens an SSH
 * session and forwards the local port to the remote host and port on the far side, so that a
 * later CONNECT to localhost:localPort reaches the remote database. Without -i the user's default
 * keys are offered. The tunnel stays open while the program runs.
 */
@Restricted(level = Restricted.Level.R4)
public class SshTunnelCommand extends CommandListener {

    private static final long TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    private static SshClient s_client;

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String[] words = cmd.getSql().trim().replaceAll(";$", "").split("\\s+"); //$NON-NLS-1$ //$NON-NLS-2$
        String target = null;
        String identity = null;
        String forward = null;
        for (int i = 1; i < words.length; i++) {
            if (words[i].equals("-i") && i + 1 < words.length) { //$NON-NLS-1$
                identity = words[++i];
            } else if (words[i].equals("-L") && i + 1 < words.length) { //$NON-NLS-1$
                forward = words[++i];
            } else if (target == null && words[i].contains("@")) { //$NON-NLS-1$
                target = words[i];
            } else {
                target = null;
                break;
            }
        }
        String[] ports = forward == null ? new String[0] : forward.split(":"); //$NON-NLS-1$
        if (target == null || ports.length != 3 || !ports[0].matches("\\d+") || !ports[2].matches("\\d+")) { //$NON-NLS-1$ //$NON-NLS-2$
            ctx.write(Messages.getString("SshTunnelCommand.1")); //$NON-NLS-1$
            return true;
        }
        String user = target.substring(0, target.lastIndexOf('@'));
        String host = target.substring(target.lastIndexOf('@') + 1);
        int sshPort = 22;
        if (host.matches(".+:\\d+")) { //$NON-NLS-1$
            sshPort = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
            host = host.substring(0, host.lastIndexOf(':'));
        }
        try {
            ClientSession session = client().connect(user, host, sshPort).verify(TIMEOUT).getSession();
            try {
                if (identity != null) {
                    Path key = Paths.get(identity);
                    try (InputStream in = Files.newInputStream(key)) {
                        for (KeyPair pair : SecurityUtils.loadKeyPairIdentities(session, NamedResource.ofName(key.toString()), in, null)) {
                            session.addPublicKeyIdentity(pair);
                        }
                    }
                }
                session.auth().verify(TIMEOUT);
                SshdSocketAddress local = session.startLocalPortForwarding(
                        new SshdSocketAddress("localhost", Integer.parseInt(ports[0])), //$NON-NLS-1$
                        new SshdSocketAddress(ports[1], Integer.parseInt(ports[2])));
                ctx.write(MessageFormat.format(Messages.getString("SshTunnelCommand.2"), Integer.toString(local.getPort()))); //$NON-NLS-1$
            } catch (Exception e) {
                session.close(true);
                throw e;
            }
        } catch (Exception e) {
            ctx.write(MessageFormat.format(Messages.getString("SshTunnelCommand.3"), e.getLocalizedMessage())); //$NON-NLS-1$
        }
        return true;
    }

    private static synchronized SshClient client() {
        if (s_client == null) {
            s_client = SshClient.setUpDefaultClient();
            s_client.start();
        }
        return s_client;
    }
}
