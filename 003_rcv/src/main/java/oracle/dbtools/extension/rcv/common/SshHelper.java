/*
 * Opens an SSH session to one host, authenticating with either a password or a private key file,
 * and copies local files to that host over SFTP. The constructor starts the client. connect opens
 * and authenticates the session once, and copy uses an SFTP file system that is built lazily on
 * top of that session and cached. disconnect tears down the session, file system and client; a
 * later connect builds a fresh client, so one instance can be reused. createSftpClient reads the
 * session field directly, so connect must have run first.
 */
package oracle.dbtools.extension.rcv.common;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.config.hosts.KnownHostEntry;
import org.apache.sshd.client.config.keys.ClientIdentitiesWatcher;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.keyverifier.KnownHostsServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.apache.sshd.sftp.client.fs.SftpFileSystemProvider;

public class SshHelper {

    private SshClient client;
    private ClientSession session;
    private String user;
    private String host;
    private String password;
    /**
     * When null or empty, connect uses password authentication; otherwise it uses this key file,
     * with password as the key's passphrase.
     */
    private String keyFile;
    private int port;
    /**
     * Created by getSftpFileSystem and cleared by disconnect, so they are rebuilt against the next
     * client.
     */
    private SftpFileSystemProvider provider;
    private FileSystem fs;

    public SshHelper(String user, String host, int port, String privateKeyFile) {
        this(user, host, port);
        keyFile = privateKeyFile;
    }

    public SshHelper(String user, String host, int port) {
        this.user = user;
        this.host = host;
        this.port = port;
        // Defaults to empty, so password authentication without setPassword sends an empty
        // password.
        this.password = "";

        client = SshClient.setUpDefaultClient();
        // Hosts in the user's known_hosts must present the recorded key; unknown hosts are accepted and recorded
        client.setServerKeyVerifier(new KnownHostsServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE,
                KnownHostEntry.getDefaultKnownHostsFile()));
        // The client is started in the constructor and stopped by disconnect.
        client.start();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void connect() throws IOException {
        // Rebuilds the client with the same known-hosts verification after disconnect has cleared
        // it.
        if (client == null) {
            client = SshClient.setUpDefaultClient();
            client.setServerKeyVerifier(new KnownHostsServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE,
                    KnownHostEntry.getDefaultKnownHostsFile()));
            client.start();
        }
        if (session == null) {
            // Connecting and authenticating each wait up to 30 * 1000 ms, that is 30 seconds,
            // before verify fails.
            session = client.connect(user, host, port).verify(30 * 1000).getSession();
            if (keyFile == null || keyFile.isEmpty()) {
                session.addPasswordIdentity(password);
                // Only the password identity is offered, since the empty key provider supplies no
                // key identities.
                session.setKeyIdentityProvider(KeyIdentityProvider.EMPTY_KEYS_PROVIDER);
            } else {
                KeyIdentityProvider kip = client.getKeyIdentityProvider();
                Path p = Paths.get(new File(keyFile).getAbsolutePath());
                // The watcher loads only the given key file, asking FilePasswordProvider for the
                // stored password when the key is encrypted.
                kip = new ClientIdentitiesWatcher(
                        Collections.singletonList(p), client::getClientIdentityLoader,
                        () -> FilePasswordProvider.of(password), true);
                session.setKeyIdentityProvider(kip);
            }
            session.auth().verify(30 * 1000);
        }
    }

    public void disconnect() {
        if (session != null) {
            // The session is closed gracefully rather than immediately, before the file system
            // that runs over it and the client that owns it.
            session.close(false);
            session = null;
        }
        if (fs != null) {
            try {
                fs.close();
            } catch (IOException e) {
                // ignore it.
            }
            fs = null;
        }
        if (client != null) {
            client.stop();
            client = null;
            provider = null;
        }
    }

    public SftpClient createSftpClient() throws IOException {
        SftpClientFactory factory = SftpClientFactory.instance();
        SftpClient client = factory.createSftpClient(session);
        return client.singleSessionInstance();
    }

    private FileSystem getSftpFileSystem() throws IOException {
        connect();
        if (provider == null) {
            provider = new SftpFileSystemProvider(client);
        }

        if (fs == null) {
            // The SFTP file system runs over the authenticated session.
            fs = provider.newFileSystem(session);
        }

        return fs;
    }

    /**
     * src is a path on the local default file system and target a path on the remote SFTP file
     * system; REPLACE_EXISTING overwrites a remote file that already exists. Example:
     * copy("/tmp/a.ora", "/u01/x/a.ora") creates /u01/x remotely if it is absent, then writes
     * a.ora.
     */
    public void copy(String src, String target) throws IOException {
        Path srcPath = Paths.get(src);
        FileSystem remoteFileSystem = getSftpFileSystem();
        Path targetPath = remoteFileSystem.getPath(target);
        Path parentPath = targetPath.getParent();
        if (parentPath != null && !Files.exists(parentPath)) {
            Files.createDirectories(parentPath);
        }
        Files.copy(srcPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
    }
}
