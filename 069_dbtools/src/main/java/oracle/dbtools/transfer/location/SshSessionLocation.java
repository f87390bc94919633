package oracle.dbtools.transfer.location;

import org.apache.sshd.client.session.ClientSession;

/**
 * A location on a host over an SSH session opened already (by another location or a tunnel): its
 * host, port and user are those of the session.
 */
public class SshSessionLocation extends SshLocation {

    public SshSessionLocation(ClientSession session) {
        super();
        init(session);
        this.session = session;
    }
}
