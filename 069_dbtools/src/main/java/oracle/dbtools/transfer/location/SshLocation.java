/*
 * Gives the transfer framework a location on a remote host reached over SSH, with file access
 * through SFTP and script execution through a shell channel. The constructor starts an Apache MINA
 * SSHD client, setPassword opens a session and registers either a key file (using the password as
 * passphrase) or a password identity, and connectImpl authenticates and attaches an SFTP file
 * system that every path-based method then resolves through. Calls must come in the order
 * construct, setPassword, connect, then I/O, then disconnect. copy can resume by appending to an
 * existing target. The pre- and post-processing hooks upload generated scripts, run them and hand
 * their output to DataFileScriptGenerator.evaluate.
 */
package oracle.dbtools.transfer.location;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.raptor.ssh.core.ConfigFile;
import oracle.dbtools.raptor.ssh.core.KnownHosts;
import oracle.dbtools.transfer.TransferManager;
import oracle.dbtools.transfer.TransferMessages;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.task.TransferRestartRequest;
import oracle.dbtools.transfer.task.TransferTaskProgressMonitor;
import oracle.dbtools.transfer.utility.InputStreamProgressWrapper;
import oracle.dbtools.transfer.utility.MD5;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;
import oracle.dbtools.transfer.validation.DataFileScriptGenerator;
import oracle.dbtools.util.Logger;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ClientChannel;
import org.apache.sshd.client.config.keys.ClientIdentitiesWatcher;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.io.BuiltinIoServiceFactoryFactories;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;
import org.apache.sshd.common.util.io.IoUtils;
import org.apache.sshd.sftp.client.fs.SftpFileSystem;
import org.apache.sshd.sftp.client.fs.SftpFileSystemProvider;

/**
 * Location on a remote host, accessed over SSH and SFTP.
 */
public class SshLocation extends Location {

    /**
     * Logging source for both the static helpers and the instance methods.
     */
    private static final Class<?> clazz = SshLocation.class;

    /**
     * Started in the protected constructor and stopped by disconnect; setPassword rebuilds it if
     * it is no longer started, so a location can reconnect after disconnect.
     */
    private SshClient sshClient;
    private String host;
    private int port;
    private String user;
    private String keyFile;
    // password
    private String userData;
    /**
     * Milliseconds passed to the connect and auth verify calls, so 15000 waits up to 15 seconds
     * for each.
     */
    private int timeout = 15000;
    /**
     * Null until setPassword opens it and null again after disconnect; protected so subclasses and
     * main can hand it to another location.
     */
    protected ClientSession session;
    /**
     * Created in connectImpl; every method that resolves a path through it needs connect to have
     * run first.
     */
    private SftpFileSystem sftpFileSystem;

    /**
     * Only records the coordinates; nothing touches the network until setPassword. A null or empty
     * keyFile selects password authentication.
     */
    public SshLocation(String host, int port, String user, String keyFile) {
        this();
        this.host = host;
        this.port = port;
        this.user = user;
        this.keyFile = keyFile;
    }

    /**
     * The same client setup is repeated in setPassword, so the two must be changed together.
     */
    protected SshLocation() {
        sshClient = SshClient.setUpDefaultClient();
        sshClient.setServerKeyVerifier(KnownHosts.DEFAULT_LENIENT.getServerKeyVerifier());
        sshClient.setHostConfigEntryResolver(ConfigFile.DEFAULT.getHostConfigEntryResolver());
        sshClient.setIoServiceFactoryFactory(BuiltinIoServiceFactoryFactories.NIO2.create());

        sshClient.start();
    }

    /**
     * Takes host, port and user from a session opened elsewhere; host and port stay unchanged when
     * the connect address is not an InetSocketAddress.
     */
    protected void init(ClientSession session) {
        SocketAddress connectAddress = session.getConnectAddress();
        if (connectAddress instanceof InetSocketAddress) {
            InetSocketAddress inetAddr = (InetSocketAddress) connectAddress;
            this.host = inetAddr.getHostString();
            this.port = inetAddr.getPort();
        }
        this.user = session.getUsername();
    }

    @Override
    protected void connectImpl() throws IOException {
        // setPassword is the only place that creates the session, so it must run before connect.
        if (null == session) {
            throw new UnsupportedOperationException("Password must be set before calling connect");
        }
        // Authentication is skipped for a session that is already authenticated, such as one
        // shared from another location, so it is not repeated.
        if (!session.isAuthenticated()) {
            session.auth().verify(timeout);
            Logger.info(clazz, String.valueOf(this));
        }
        // The file system is looked up by the session's identifier first, so a session that
        // already has one reuses it instead of creating another.
        if (null == sftpFileSystem) {
            SftpFileSystemProvider fsProvider = new SftpFileSystemProvider(sshClient);
            String fsIdentifier = SftpFileSystemProvider.getFileSystemIdentifier(session);
            // See if filesystem already exists
            sftpFileSystem = fsProvider.getFileSystem(fsIdentifier);
            // make new one?
            if (null == sftpFileSystem) {
                sftpFileSystem = fsProvider.newFileSystem(session);
            }
        }
    }

    /**
     * Does nothing when a session already exists, so a changed password takes effect only after
     * disconnect. Every failure, including a connect timeout, is logged and rethrown as an
     * IOException.
     */
    public void setPassword(String password) throws IOException {
        try {
            if (null == session) {
                // disconnect stops the client, so a reconnect needs a freshly configured and
                // started one.
                if (!sshClient.isStarted()) {
                    sshClient = SshClient.setUpDefaultClient();
                    sshClient.setServerKeyVerifier(KnownHosts.DEFAULT_LENIENT.getServerKeyVerifier());
                    sshClient.setHostConfigEntryResolver(ConfigFile.DEFAULT.getHostConfigEntryResolver());
                    sshClient.setIoServiceFactoryFactory(BuiltinIoServiceFactoryFactories.NIO2.create());
                    sshClient.start();
                }
                // Blocks for up to timeout milliseconds waiting for the TCP and SSH handshake.
                session = sshClient.connect(user, host, port).verify(timeout).getSession();
                if (keyFile != null && !keyFile.isEmpty()) {
                    KeyIdentityProvider kip = sshClient.getKeyIdentityProvider();
                    // A relative key path resolves against the current working directory.
                    Path p = Paths.get(new File(keyFile).getAbsolutePath());
                    // The key file is the only identity offered, and the password serves as the
                    // passphrase for that key.
                    kip = new ClientIdentitiesWatcher(Collections.singletonList(p), sshClient::getClientIdentityLoader, () -> FilePasswordProvider.of(password), true);
                    session.setKeyIdentityProvider(kip);
                    this.userData = password;
                } else {
                    // With no key file, the password is added as an identity and the key provider
                    // is emptied, so no key identities are offered.
                    session.addPasswordIdentity(password);
                    session.setKeyIdentityProvider(KeyIdentityProvider.EMPTY_KEYS_PROVIDER);
                    this.userData = password;
                }
                Logger.fine(clazz, "Session created: " + session);
            }
        } catch (Exception e) {
            String msg = "Unable to create session";
            Logger.severe(clazz, msg, e);
            throw new IOException(msg, e);
        }
    }

    @Override
    public SshLocation clone() {
        // Builds a location with its own client and session but the same credentials; it returns
        // null instead of throwing when no session can be opened, and the caller must still call
        // connect.
        SshLocation clone = new SshLocation(host, port, user, keyFile);
        try {
            clone.setPassword(userData);
        } catch (IOException e) {
            Logger.severe(clazz, "Unable to get new session");
            clone = null;
        }
        return clone;
    }

    @Override
    public void disconnect() {
        // Both fields are nulled so that a later setPassword and connect start from scratch; the
        // client is stopped even when no session was open.
        if (session != null) {
            session.close(false);
            if (sftpFileSystem != null) {
                try {
                    sftpFileSystem.close();
                } catch (IOException e) {
                    Logger.ignore(clazz, e);
                }
            }
            sftpFileSystem = null;
            session = null;
            Logger.fine(clazz, String.valueOf(this));
        }
        sshClient.stop();
        super.disconnect();
    }

    @Override
    public InputStream asInputStream(Path path, long position, long size) throws IOException {
        return asInputStream(path, position, size, null);
    }

    /**
     * The progress total is size when positive, otherwise whatever available() reports on the
     * positioned stream.
     */
    private InputStream asInputStream(Path path, long position, long size, TransferTaskProgressMonitor progressMonitor) throws IOException {
        InputStream in = null;
        try {
            // Converting to a string lets a local Path, such as the one testRoundTripIO builds
            // with Paths.get, resolve inside the SFTP file system.
            Path tgtPath = sftpFileSystem.getPath(path.toString());
            in = Files.newInputStream(tgtPath);
            in = new InputStreamChunk(in, position, size);
            if (progressMonitor != null) {
                in = new InputStreamProgressWrapper(in, progressMonitor, size > 0L ? size : in.available());
            }
        } catch (Exception e) {
            throw asIOException(e);
        }
        return in;
    }

    @Override
    public MD5 getMd5(Path path, long offset, long size) {
        throw new UnsupportedOperationException("Target usage only! TODO: Support as source?");
    }

    public long copy(InputStream in, String target, CopyOption... options) throws IOException {
        return this.copy(in, target, null, options);
    }

    @Override
    public long copy(InputStream in, String target, TransferTaskProgressMonitor monitor, CopyOption... options) throws IOException {
        Logger.fine(clazz, in + ", " + target + ", " + Arrays.toString(options));
        assert session != null && session.isOpen();
        long written = 0;
        // available() is used only for the log line; 3145728 bytes logs as 3.0 MiB.
        long len = in.available();
        double size = (1.0 * len) / (1024 * 1024); // Use MiB
        Logger.info(clazz, in + ", " + target + ", " + Arrays.toString(options) + ", len=" + size + " MiB");
        try {
            Path tgtPath = sftpFileSystem.getPath(target);
            // Determine if we are overwriting existing.
            // Partial content?
            long alreadySent = 0;
            // A null or empty options array already means overwrite, so the loop only needs to
            // look for REPLACE_EXISTING.
            boolean overwrite = (null == options || 0 == options.length);
            if (null != options && options.length > 0) {
                for (CopyOption option : options) {
                    if (StandardCopyOption.REPLACE_EXISTING == option) {
                        overwrite = true;
                        break;
                    }
                }
            }
            // A failed stat, for example on a missing target, leaves alreadySent at 0 and falls
            // through to a full copy.
            if (!overwrite) {
                try {
                    BasicFileAttributes attrs = Files.readAttributes(tgtPath, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                    alreadySent = attrs.size();
                } catch (Exception e) {
                    Logger.ignore(clazz, e);
                }
            }
            if (alreadySent > 0L) {
                Logger.info(clazz, target + " exists, skipping " + alreadySent + " bytes.");
                // The skip happens before wrapping, so the progress monitor counts only the
                // appended bytes.
                skipFully(in, alreadySent);
                // Use new wrapper with count reset.
                InputStream inw = new InputStreamProgressWrapper(in, monitor, in.available());
                try (OutputStream os = Files.newOutputStream(tgtPath, StandardOpenOption.APPEND)) {
                    written = IoUtils.copy(inw, os);
                }
            } else {
                InputStream inw = new InputStreamProgressWrapper(in, monitor, in.available());
                // Also taken for a non-overwrite copy whose target is missing or empty, which then
                // writes from the start.
                written = Files.copy(inw, tgtPath, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            String msg = "Unable to copy to " + target;
            Logger.fine(clazz, msg, e);
            throw asIOException(e);
        }

        Logger.fine(clazz, written + " bytes written");
        return written;
    }

    /**
     * Manual smoke test: password authentication with a round trip and a script run, then a second
     * location over the same session, then the first location again, then key-file authentication.
     */
    public static void main(String[] args) {
        TransferManager.INSTANCE.setPackageLogStream(System.out, false);
        TransferManager.INSTANCE.setPackageLogLevel(Level.ALL);
        SshLocation sshLocation = null;

        try {
            sshLocation = new SshLocation("ssh-host.example", 22, "sample-user", null);
            sshLocation.setPassword("");
            sshLocation.connect();
            sshLocation.testRoundTripIO("sqldev");
            sshLocation.logExecuteScript("ls -als", "ls -als", getTestFileName(".sh"), "./");
            // Test operating on a different Session.
            // Should get same behavior as before.
            SshSessionLocation sshSessionLocation = new SshSessionLocation(sshLocation.session);
            sshSessionLocation.connect();
            sshSessionLocation.testRoundTripIO("sqldev");
            sshSessionLocation.logExecuteScript("ls -als", "ls -als", getTestFileName(".sh"), "./");
            sshSessionLocation.disconnect();

            sshLocation.testRoundTripIO("sqldev");
            sshLocation.logExecuteScript("ls -als", "ls -als", getTestFileName(".sh"), "./");
            sshLocation.disconnect();

            sshLocation = new SshLocation("ssh-host.example", 22, "sample-user", "/Users/sample-user/.ssh/id_rsa");
            sshLocation.setPassword("");
            sshLocation.connect();
            sshLocation.testRoundTripIO("sqldev");
            sshLocation.logExecuteScript("ls -als", "ls -als", getTestFileName(".sh"), "./");
            sshLocation.disconnect();
        } catch (Exception e) {
            Logger.severe(clazz, "", e);
        }
    }

    /**
     * Writes a known sentence to a remote file, reads it back whole (size 0), deletes it and logs
     * PASSED or FAILED; errors are rethrown as IOException.
     */
    protected void testRoundTripIO(String bucketName) throws IOException {
        Logger.info(getClass(), "testRoundTripIO");
        try {
            String out = "The wizard quickly jinxed the gnomes before they vaporized";
            InputStream source = new ByteArrayInputStream(out.getBytes(StandardCharsets.UTF_8));
            String target = getTestFileName(".pangram");
            copy(source, target, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);
            InputStream in = asInputStream(Paths.get(target), 0, 0, new SimpleByteProgressMonitor());
            StringBuilder sb = new StringBuilder();
            try (Reader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                int c = 0;
                while ((c = reader.read()) != -1) {
                    sb.append((char) c);
                }
            }
            Path tgtPath = sftpFileSystem.getPath(target);
            Files.deleteIfExists(tgtPath);
            if (out.equals(sb.toString())) {
                Logger.info(getClass(), "testRoundTripIO - PASSED");
            } else {
                Logger.warn(getClass(), "testRoundTripIO - FAILED");
            }
        } catch (Throwable t) {
            throw asIOException(t);
        }
    }

    /**
     * Creates and deletes a local temp file only to borrow a unique name, which is then used as a
     * relative remote path. If creation fails, the bare prefix is returned without the extension.
     */
    private static String getTestFileName(String ext) {
        String fname = "SshLocationTest";
        try {
            File file = File.createTempFile(fname, ext);
            fname = file.getName();
            file.delete();
        } catch (Exception e) {
            Logger.severe(clazz, fname, e);
        }
        return fname;
    }

    /**
     * skip may return 0 before end of stream, so a single read forces progress. For example, with
     * n=10, skip returns 4, then skip returns 0 and one read leaves 5. End of stream ends the loop
     * quietly, without an error.
     */
    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0L) {
            long skipped = in.skip(n);
            if (skipped <= 0L) {
                if (in.read() == -1) {
                    return;
                }
                skipped = 1L;
            }
            n -= skipped;
        }
    }

    /**
     * The script is uploaded with REPLACE_EXISTING and then set to mode 751, which gives the owner
     * rwx, the group r-x and others execute only.
     */
    private long copyExecutable(InputStream input, String fqScriptName) throws IOException {
        Logger.fine(clazz, input + ", " + fqScriptName);
        // Write script
        long written = copy(input, fqScriptName, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);
        Path tgtPath = sftpFileSystem.getPath(fqScriptName);
        // Make executable
        Files.setPosixFilePermissions(tgtPath, EnumSet.of( //
                PosixFilePermission.OWNER_EXECUTE, //
                PosixFilePermission.OWNER_READ, //
                PosixFilePermission.OWNER_WRITE, //
                PosixFilePermission.GROUP_EXECUTE, //
                PosixFilePermission.GROUP_READ, //
                PosixFilePermission.OTHERS_EXECUTE //
        ));
        return written;
    }

    @Override
    public boolean verifySize(String path, long size) {
        Logger.fine(clazz, path + ", size=" + size);
        boolean verified = false;
        try {
            Path tgtPath = sftpFileSystem.getPath(path);
            BasicFileAttributes attrs = Files.readAttributes(tgtPath, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            verified = size == attrs.size();
        } catch (Exception e) {
            Logger.severe(clazz, "Unable to stat size.", e);
        }
        Logger.fine(clazz, String.valueOf(verified));
        return verified;
    }

    /**
     * The SSH session, once {@link #setPassword} opened it.
     */
    public ClientSession getSession() {
        return session;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getTargetScript(List<FileInfo> fileInfos) {
        return null;
    }

    @Override
    public ScriptOutput executeScript(String script, String scriptName, String targetDir) {
        assert (script != null);
        Logger.finer(clazz, "script = \"" + script + "\"");
        // This exit ends the uploaded script file itself with its last command's status.
        String myScript = script + "\nexit $?\n";
        ScriptOutput scriptOutput = new ScriptOutput();
        try (ClientChannel shell = session.createChannel("shell")) {
            // Copy script
            ByteArrayInputStream input = new ByteArrayInputStream(myScript.getBytes());
            String fqScriptName = targetDir + scriptName;
            copyExecutable(input, fqScriptName);
            // Execute
            myScript = fqScriptName + "\nexit $?\n";
            input = new ByteArrayInputStream(myScript.getBytes());
            ByteArrayOutputStream stdout = new ByteArrayOutputStream(2048);
            ByteArrayOutputStream stderr = new ByteArrayOutputStream(2048);
            shell.setIn(input);
            shell.setOut(stdout);
            shell.setErr(stderr);
            shell.open();
            do {
                Thread.sleep(125L);
            } while (!shell.isEofSignalled() && !shell.isClosed());
            scriptOutput.stdout = stdout.toString();
            scriptOutput.stderr = stderr.toString();
            scriptOutput.rc = shell.getExitStatus();
            shell.close();
        } catch (Exception e) {
            Logger.severe(clazz, "Unable to execute script.", e);
        }
        return scriptOutput;
    }

    @Override
    public String toString() {
        return user + "@" + host + " " + super.toString();
    }

    @Override
    public boolean doPreProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException {
        String logFile = transferId + ".log";
        String scriptName = transferId + ".bash";
        ScriptOutput result = null;
        try {
            String executeScriptStr = DataFileScriptGenerator.generatePreTransferScript(fileInfos, targetDir, logFile);
            // Both steps share one script name, so the chunk-check upload replaces the first
            // script file because copyExecutable uses REPLACE_EXISTING.
            result = logExecuteScript("doPreprocessingOnTarget", executeScriptStr, scriptName, targetDir);

            DataFileScriptGenerator.evaluate(fileInfos, result);

            // For example, rc 0 returns true here, while rc 5 falls through to the chunk checks.
            if (result.rc != 5) {
                return true;
            }

            // rc 5 requests chunk checks
            executeScriptStr = DataFileScriptGenerator.generateChunkCheckScript(fileInfos, targetDir, logFile);
            result = logExecuteScript("doRequestedChunkChecks", executeScriptStr, scriptName, targetDir);
            DataFileScriptGenerator.evaluate(fileInfos, result);
        } catch (Throwable t) {
            // result holds the output of whichever script ran last, so its rc picks the message;
            // if generation failed before any script ran, result is null and the warning path is
            // taken.
            String msg = TransferMessages.getString("TransferControlTask.doPreprocessingOnTarget.fail");
            if (result != null && result.rc == 6) {
                msg = TransferMessages.getString("TransferControlTask.doPreprocessingOnTarget.noSpace");
                throw new IOException(msg, t);
            } else if (result != null && result.rc == 7) {
                // rc 7 is not treated as an error
            } else {
                Logger.warn(clazz, msg, t);
            }
            return false;
        }

        return false;
    }

    @Override
    public void doPostProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException, TransferRestartRequest {
        String logFile = transferId + ".log";
        String scriptName = transferId + ".bash";

        String executeScriptStr = DataFileScriptGenerator.generatePostTransferScript(fileInfos, targetDir, logFile);
        ScriptOutput result = logExecuteScript("doPostprocessingOnTarget", executeScriptStr, scriptName, targetDir);
        DataFileScriptGenerator.evaluate(fileInfos, result);
    }

    /**
     * Exposes the window starting at position and, when size is positive, ending size bytes later;
     * size 0 leaves the end unbounded. For example, position 100 and size 50 skip 100 bytes in the
     * constructor, then yield at most 50 bytes before returning -1.
     */
    static class InputStreamChunk extends FilterInputStream {

        private long size;
        private long count = 0;
        /**
         * Stays -1 until mark is called.
         */
        private long mark = -1;
        private static final int EOF = -1;

        public InputStreamChunk(InputStream in, long position, long size) throws IOException {
            super(in);
            skipFully(in, position);
            this.size = size;
        }

        @Override
        public int read() throws IOException {
            if (size > 0L && count >= size) {
                return EOF;
            }
            int result = super.read();
            count++;
            return result;
        }

        @Override
        public int read(byte b[], int off, int len) throws IOException {
            if (size > 0L && count >= size) {
                return EOF;
            }
            // Caps the request at the bytes left in the window: with size 50, count 40 and len
            // 1024, only 10 are requested.
            long max = (size > 0L) ? Math.min(len, size - count) : len;
            int actual = super.read(b, off, (int) max);
            count += actual;
            return actual;
        }

        @Override
        public long skip(long n) throws IOException {
            // Skips are capped the same way, so they cannot pass the window end.
            long max = (size > 0L) ? Math.min(n, size - count) : n;
            long actual = super.skip(max);
            count += actual;
            return actual;
        }

        @Override
        public int available() throws IOException {
            // Reports 0 once the window is consumed, even if the underlying stream holds more.
            if (size > 0L && count >= size) {
                return 0;
            }
            return super.available();
        }

        @Override
        public synchronized void mark(int readlimit) {
            // Records the window count, so reset restores the window position along with the
            // underlying stream.
            super.mark(readlimit);
            mark = count;
        }

        @Override
        public synchronized void reset() throws IOException {
            super.reset();
            count = mark;
        }
    }
}
