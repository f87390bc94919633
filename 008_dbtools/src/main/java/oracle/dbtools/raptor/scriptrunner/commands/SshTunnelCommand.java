package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.plusplus.ssh.SSHConnection;

/**
 * SSHTUNNEL user@host[:port] [-i identity_file] -L localPort:remoteHost:remotePort: opens an SSH
 * session and forwards the local port to the remote host and port on the far side, so that a
 * later CONNECT to localhost:localPort reaches the remote database (008's {@link SSHConnection}).
 * Without -i the password is asked. The tunnel stays open while the program runs.
 */
@Restricted(level = Restricted.Level.R4)
public class SshTunnelCommand extends CommandListener {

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
        // the SSH connection opens the session and the forward (a key file with
        // -i, else the user's password asked at the prompt)
        SSHConnection tunnel = new SSHConnection(ctx, identity != null ? SSHConnection.ConnType.KEYFILE : SSHConnection.ConnType.PASSWORD,
                host, user, identity, Integer.toString(sshPort), forward, null);
        try {
            if (tunnel.connect()) {
                ctx.write(MessageFormat.format(Messages.getString("SshTunnelCommand.2"), //$NON-NLS-1$
                        Integer.toString(tunnel.getSession().getLocalAddress().getPort())));
                return true;
            }
        } catch (RuntimeException e) {
            ctx.writeln(e.getLocalizedMessage());
        }
        tunnel.disconnect();
        ctx.write(Messages.getString("SshTunnelCommand.3")); //$NON-NLS-1$
        return true;
    }
}
