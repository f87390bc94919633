package oracle.dbtools.plusplus.ssh;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * The messages and prompts of the command line's SSH tunnel ({@link SSHConnection}, {@link SSHConsole}).
 */
public final class SSHResources extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.plusplus.ssh.SSHResources"; //$NON-NLS-1$

    private static final SSHResources INSTANCE = new SSHResources();

    private SSHResources() {
        super(BUNDLE_NAME, SSHResources.class.getClassLoader());
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
