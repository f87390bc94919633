package oracle.dbtools.raptor.ssh.core;

import java.nio.file.Path;

import org.apache.sshd.client.config.hosts.ConfigFileHostEntryResolver;
import org.apache.sshd.client.config.hosts.DefaultConfigFileHostEntryResolver;
import org.apache.sshd.client.config.hosts.HostConfigEntryResolver;

/**
 * The SSH client configuration file ({@code ~/.ssh/config} by default) whose host entries the
 * {@link Client} applies to the hosts it connects to.
 */
public final class ConfigFile {

    /** The user's default configuration file. */
    public static final ConfigFile DEFAULT = new ConfigFile(DefaultConfigFileHostEntryResolver.INSTANCE);

    private final HostConfigEntryResolver resolver;

    private ConfigFile(HostConfigEntryResolver resolver) {
        this.resolver = resolver;
    }

    /** The configuration file at this path. */
    public static ConfigFile configFileFor(Path file) {
        return new ConfigFile(new ConfigFileHostEntryResolver(file));
    }

    public HostConfigEntryResolver getHostConfigEntryResolver() {
        return resolver;
    }
}
