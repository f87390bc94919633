/*
 * Wraps one Apache MINA SSHD client and a lazily opened session to a remote node. Through that
 * session it runs shell commands, copies local files or trees over an SFTP file system, and
 * deletes remote paths. The generateSshHelperInteractive factory picks a key from ~/.ssh or
 * prompts for a password or key file, then connects. copy and executeCommand call connect first,
 * so the session is opened on demand and reused, while deleteRemoteFile and createSftpClient need
 * connect to have run already. executeRcvCommand chains the pieces: it writes a SQL script
 * locally, copies it to the same remote path and runs SQLcl on it, and disconnect tears everything
 * down so that a later connect rebuilds the client.
 */
package oracle.dbtools.extension.rcv.utils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.workflows.Result;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ClientChannel;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.config.hosts.KnownHostEntry;
import org.apache.sshd.client.future.ConnectFuture;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.keyverifier.KnownHostsServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.keyprovider.FileKeyPairProvider;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.apache.sshd.sftp.client.fs.SftpFileSystemProvider;

/**
 * ssh connection, execute command.
 */
public class SshHelper {
    /**
     * Created and started in the constructor; disconnect stops it and sets it null, and connect
     * rebuilds it in that case, so it is non-null whenever a session exists.
     */
    private SshClient client;
    /**
     * Opened and authenticated by connect and reused by every operation until disconnect; it is
     * left null after a failed authentication so the next connect starts over.
     */
    private ClientSession session;
    private String user;
    private String host;
    /**
     * Offered to the server only when non-empty, and it can be set alongside keyFile, in which
     * case both identities are offered.
     */
    private String password;
    private String keyFile;
    private int port;
    private SftpClientFactory sftpClientFactory;
    /**
     * Provider and fs are built from client and session by getSftpFileSystem and cached;
     * disconnect clears both because they belong to the stopped client and closed session.
     */
    private SftpFileSystemProvider provider;
    private FileSystem fs;

    /**
     * A null key file leaves key authentication off, which is how the interactive factory builds a
     * password-only helper.
     */
    public SshHelper(String user, String host, int port, String privateKeyFile) {
        this(user, host, port);
        this.keyFile = privateKeyFile;
    }

    public SshHelper(String user, String host, int port) {
        this.user = user;
        this.host = host;
        this.port = port;
        sftpClientFactory = SftpClientFactory.instance();
        client = SshClient.setUpDefaultClient();
        // Hosts in the user's known_hosts must present the recorded key; unknown hosts are accepted and recorded
        client.setServerKeyVerifier(new KnownHostsServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE,
                KnownHostEntry.getDefaultKnownHostsFile()));
        client.start();
    }

    /**
     * Generates an SshHelper instance for the specified node in an interactive manner,
     * prompting the user for password or key file if necessary.
     *
     * @param host The hostname of the node to connect to.
     * @return An SshHelper instance configured for the specified node.
     */
    public static SshHelper generateSshHelperInteractive(String host, Logger logger) {
        String homeDirectory = System.getProperty("user.home");
        File sshDirectory = new File(homeDirectory + File.separator + ".ssh");
        // Keeps only private keys with a matching public key beside them: id_rsa counts if
        // id_rsa.pub exists, while id_rsa.pub itself and a lone id_test without id_test.pub are
        // dropped.
        FilenameFilter privateKeyFileFilter = (dir, name) -> name.startsWith("id_")
                && !name.endsWith(".pub")
                && Files.exists(Paths.get(sshDirectory + File.separator + name + ".pub"));
        File[] privateKeyFiles = sshDirectory.listFiles(privateKeyFileFilter);

        char[] sshPassword = null;
        String privateKeyFile = null;
        // listFiles returns null when ~/.ssh is missing or unreadable; treating that as zero keys
        // leads to the prompt instead of an exception.
        if (privateKeyFiles == null) {
            privateKeyFiles = new File[0];
        }
        // A single key is used without asking; zero or several keys lead to the interactive choice
        // below.
        if (privateKeyFiles.length == 1) {
            privateKeyFile = String.valueOf(privateKeyFiles[0]);
        } else {
            Scanner scanner = new Scanner(System.in);
            String message;
            if (privateKeyFiles.length == 0) {
                message = String.format("Failed to locate SSH key files in %s. ", sshDirectory);
            } else {
                message = "Found multiple SSH key files. ";
            }
            message += "Please choose one of the following ways to connect to remote node(s).\n" +
                    "1. Password\n" +
                    "2. SSH key\n" +
                    "Please enter 1 or 2.";
            // Repeats the menu until the stripped input is exactly 1 or 2.
            while (true) {
                logger.log(Level.INFO, message);
                String choice = scanner.nextLine().strip();
                if (choice.equals("1")) {
                    sshPassword = Utils.promptForPassword("Please enter the oracle SSH password: ");
                    break;
                } else if (choice.equals("2")) {
                    // Only existence is checked, and the loop repeats until an existing path is
                    // entered.
                    while (true) {
                        logger.log(Level.INFO, "Please enter the full path to the oracle SSH private key file: ");
                        privateKeyFile = scanner.nextLine().strip();
                        if (Files.exists(Paths.get(privateKeyFile))) {
                            break;
                        } else {
                            logger.log(Level.INFO, "The file you provided does not exist.");
                        }
                    }
                    break;
                } else {
                    logger.log(Level.INFO, "Invalid option.");
                }
            }
        }
        SshHelper sshHelper;
        // Always connects as user oracle on port 22; the password branch passes a null key so only
        // the password identity is offered.
        if (sshPassword != null) {
            sshHelper = new SshHelper("oracle", host, 22, null);
            sshHelper.setPassword(new String(sshPassword));
        } else {
            sshHelper = new SshHelper("oracle", host, 22, privateKeyFile);
        }
        try {
            // Any connection or authentication failure is rethrown as a Result connection
            // exception naming user oracle, the host and port 22.
            sshHelper.connect();
            return sshHelper;
        } catch (IOException e) {
            throw Result.sshCreateConnectionException("oracle", host, "22", e);
        }
    }

    public String getUser() {
        return this.user;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * Each step runs only for what is missing, so calling it on a connected helper does nothing,
     * and copy and executeCommand can call it every time.
     */
    public void connect() throws IOException {
        // client is null only after disconnect; it is rebuilt with the same known-hosts
        // verification as the constructor.
        if (client == null) {
            client = SshClient.setUpDefaultClient();
            client.setServerKeyVerifier(new KnownHostsServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE,
                    KnownHostEntry.getDefaultKnownHostsFile()));
            client.start();
        }
        if (session == null) {
            // Waits up to 10000 ms for the connection before verify throws an IOException.
            session = client.connect(user, host, port)
                    .verify(10000)
                    .getSession();
            if (password != null && !password.isEmpty()) {
                session.addPasswordIdentity(password);
            }
            if (keyFile != null) {
                session.setKeyIdentityProvider(new FileKeyPairProvider(Paths.get(keyFile)));
            }
            try {
                // On failure the session is closed immediately and cleared, so the field never
                // holds an unauthenticated session and the next connect retries from scratch.
                session.auth().verify();
            } catch (IOException e) {
                session.close(true);
                session = null;
                throw e;
            }
        }
    }

    /**
     * Each resource is null-checked, so calling this twice or before connect does nothing harmful;
     * errors closing the SFTP file system are ignored so the client is still stopped.
     */
    public void disconnect() {
        if (session != null) {
            session.close(false);
            session = null;
        }
        if (fs != null) {
            try {
                fs.close();
            } catch (IOException ignored) {
            }
            fs = null;
        }
        if (client != null) {
            client.stop();
            client = null;
            // The provider wraps the stopped client, so getSftpFileSystem must build a new one
            // after the next connect.
            provider = null;
        }
    }

    /**
     * Requires an open session from connect; the caller owns the returned client and should close
     * it.
     */
    public SftpClient createSftpClient() throws IOException {
        SftpClientFactory factory = SftpClientFactory.instance();
        SftpClient client = factory.createSftpClient(session);
        return client.singleSessionInstance();
    }

    /**
     * On first use binds the provider to the current client and opens the file system on the
     * current session; later calls return the same instance until disconnect.
     */
    private FileSystem getSftpFileSystem() throws IOException {
        if (provider == null) {
            provider = new SftpFileSystemProvider(client);
        }
        if (fs == null) {
            // Runs over the authenticated session, so a chosen key file is used too.
            fs = provider.newFileSystem(session);
        }

        return fs;
    }

    /**
     * Check whether a directory is shared between the local and remote systems.
     * Creates a temporary file in the specified local directory and attempts to check for its existence
     * on the remote file system. The temporary test file is subsequently removed.
     *
     * @param localDirectory    The local directory path to be tested for sharing.
     * @param remoteFileSystem The FileSystem representing the remote file system.
     * @return Returns true if the specified local file or directory is shared between
     * the local and remote systems, false otherwise.
     */
    public boolean isDirectoryShared(Path localDirectory, FileSystem remoteFileSystem) {
        Path testFile = null;
        try {
            // The temp file is named rcv, a random part and this process id, inside
            // localDirectory; the same absolute path is then looked up remotely, so the directory
            // counts as shared only if the remote side sees the file just written locally.
            testFile = Files.createTempFile(localDirectory, "rcv", String.valueOf(ProcessHandle.current().pid()));
            Path remoteTestFile = remoteFileSystem.getPath(testFile.toString());
            if (Files.exists(remoteTestFile)) {
                return true;
            }
            return false;
        } catch (IOException e) {
            RCVCommandBase.getLogger().getLogger().log(
                    Level.FINE,
                    "Failed to check if wallet_root points to a shared location",
                    e);
            return false;
        } finally {
            // The local test file is removed in every outcome, including both early returns.
            if (testFile != null) {
                try {
                    Files.deleteIfExists(testFile);
                } catch (IOException deleteException) {
                    RCVCommandBase.getLogger().getLogger().log(
                            Level.FINE,
                            "Failed to remove temporary test file.",
                            deleteException);
                }
            }
        }
    }

    public void copy(String src, String target) {
        try {
            connect();
            Path srcPath = Paths.get(src);

            FileSystem remoteFileSystem = getSftpFileSystem();
            Path targetPath = remoteFileSystem.getPath(target);
            Path targetParentPath = targetPath.getParent();

            boolean directoryIsShared = false;
            // Only a copy onto the identical path can be skipped: a directory src is probed
            // itself, a file src through its parent, and if the remote side already sees the same
            // files nothing is transferred; executeRcvCommand relies on this with copy(scriptPath,
            // scriptPath).
            if (src.equals(target)) {
                Path srcParentPath;
                if (Files.isDirectory(srcPath)) {
                    srcParentPath = srcPath;
                } else {
                    srcParentPath = srcPath.getParent();
                }
                directoryIsShared = isDirectoryShared(srcParentPath, remoteFileSystem);
            }
            if (directoryIsShared) {
                return;
            }

            // Missing parents are created on the remote side, since targetPath belongs to the SFTP
            // file system.
            if (targetParentPath != null && !Files.exists(targetParentPath)) {
                Files.createDirectories(targetParentPath);
            }
            // Work list processed front to back, so the tree is walked breadth first and each
            // directory exists remotely before its children are copied into it.
            List<Path> filePaths = new ArrayList<>();
            filePaths.add(srcPath);
            while (!filePaths.isEmpty()) {
                Path path = filePaths.remove(0);
                // With src /a/dir and target /b/dir, /a/dir/x/f.txt relativizes to x/f.txt and
                // lands at /b/dir/x/f.txt; src itself relativizes to an empty path and maps to the
                // target.
                Path remotePath = targetPath.resolve(srcPath.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    if (!Files.exists(remotePath)) {
                        Files.createDirectories(remotePath);
                    }

                    File[] filesInDirectory = path.toFile().listFiles();
                    if (filesInDirectory != null) {
                        for (File nestedFile : filesInDirectory) {
                            filePaths.add(nestedFile.toPath());
                        }
                    }
                } else {
                    // Existing remote files are overwritten.
                    Files.copy(path, remotePath, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw Result.sshFileCopyException(src, host, e);
        }
    }

    /**
     * Recursive delete through a caller-supplied SFTP client: a path whose stat fails is treated
     * as absent and skipped, a file is removed, and a directory is emptied depth first before
     * rmdir.
     */
    public void deleteRemoteFile(SftpClient sftpClient, String remotePath) throws IOException {
        SftpClient.Attributes attrs;
        try {
            attrs = sftpClient.stat(remotePath);
        } catch (IOException e) {
            return;
        }

        if (attrs.isDirectory()) {
            for (SftpClient.DirEntry entry : sftpClient.readDir(remotePath)) {
                String name = entry.getFilename();
                if (".".equals(name) || "..".equals(name)) {
                    continue;
                }
                // Avoids a doubled slash: both /tmp/dir/ and /tmp/dir give /tmp/dir/name.
                String fullPath = remotePath.endsWith("/") ? remotePath + name : remotePath + "/" + name;
                if (entry.getAttributes().isDirectory()) {
                    deleteRemoteFile(sftpClient, fullPath);
                } else {
                    sftpClient.remove(fullPath);
                }
            }
            sftpClient.rmdir(remotePath);
        } else {
            sftpClient.remove(remotePath);
        }
    }

    /**
     * Opens a short-lived SFTP client on the current session and closes it after the recursive
     * delete; connect must already have run.
     */
    public void deleteRemoteFile(String remotePath) throws IOException {
        try (SftpClient sftpClient = sftpClientFactory.createSftpClient(session)) {
            deleteRemoteFile(sftpClient, remotePath);
        }
    }
    /**
     * Returns stdout and stderr joined by a newline, with the remote exit status. IOExceptions are
     * thrown as a Result channel exception, while any other exception becomes a result holding the
     * error text and exit code -1.
     */
    public SystemCommand.ExecutionResult executeCommand(String command) {
        try {
            connect();
        } catch (IOException e) {
            throw Result.sshCreateConnectionException(user, host, "" + port, e);
        }

        try (ClientChannel channel = session.createChannel("exec", command)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();

            channel.setOut(out);
            channel.setErr(err);

            // Opening must finish within 10 seconds; the wait below has a non-positive timeout and
            // so lasts until the remote side closes the channel.
            channel.open().verify(10, TimeUnit.SECONDS);

            channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 0L);

            // Process exit status
            int exitCode = channel.getExitStatus();
            String output = out.toString(StandardCharsets.UTF_8);
            String error = err.toString(StandardCharsets.UTF_8);
            // Both streams are always joined, e.g. stdout done and empty stderr give done followed
            // by a newline.
            return new SystemCommand.ExecutionResult(
                    output + "\n" + error,
                    exitCode);
        } catch (IOException e) {
            throw Result.sshChannelException(e);
        } catch (Exception e) {
            String error = String.format("Failed to execute %s on node %s: %s", command, host, e.getMessage());
            return new SystemCommand.ExecutionResult(error, -1);
        }
    }

    /**
     * Same flow as the single-argument variant, but it feeds input to the command's standard input
     * and returns stdout if non-empty, otherwise stderr; only IOExceptions are caught and
     * converted.
     */
    public SystemCommand.ExecutionResult executeCommand(String command, String input) {
        try {
            connect();
        } catch (IOException e) {
            throw Result.sshCreateConnectionException(user, host, "" + port, e);
        }

        try (ClientChannel channel = session.createChannel("exec", command)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();

            channel.setOut(out);
            channel.setErr(err);

            channel.open().verify(10, TimeUnit.SECONDS);

            // The input is encoded with the platform default charset, and closing stdin signals
            // end of input, which a command reading until end of input needs before it exits and
            // closes the channel.
            OutputStream stdin = channel.getInvertedIn();
            stdin.write(input.getBytes());
            stdin.flush();
            stdin.close();

            channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 0L);

            int exitCode = channel.getExitStatus();
            String output = out.toString(StandardCharsets.UTF_8);
            String error = err.toString(StandardCharsets.UTF_8);
            return new SystemCommand.ExecutionResult(
                    !output.isEmpty() ? output : error,
                    exitCode);
        } catch (IOException e) {
            throw Result.sshChannelException(e);
        }
    }

    /**
     * Overwrites scriptPath with the command text, a semicolon and a trailing exit, so SQLcl quits
     * after the command instead of waiting for more input; missing parent directories are created
     * first.
     */
    private static void createSqlScriptForRcvCommand(RCVCommand rcvCommand, String scriptPath) {
        Path filePath = Paths.get(scriptPath);
        Path parentDir = filePath.getParent();
        if (parentDir != null) {
            try {
                Files.createDirectories(parentDir);
            } catch (IOException e) {
                throw new RuntimeException("Failed to create directory " + parentDir, e);
            }
        }
        try (FileWriter fileWriter = new FileWriter(scriptPath, false);
             BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
            bufferedWriter.write(rcvCommand.toString() + ";\n");
            bufferedWriter.write("\nexit;\n");
            bufferedWriter.flush();
        } catch (IOException e) {
            throw Result.fileWriteException(RcvMessages.format("SSH_HELP_REMOTE_COMMAND_SPOOL_ERROR_MSG",
                        scriptPath), e);
        }
    }

    /**
     * Writes the script locally, copies it to the identical remote path (skipped when that
     * directory is shared), and runs SQLcl on it with the named connection after exporting
     * ORACLE_HOME and ORACLE_SID in the remote shell.
     */
    public SystemCommand.ExecutionResult executeRcvCommand(String connectionName, RCVCommand rcvCommand, String scriptPath,
                                                           String oracleSid) {
        createSqlScriptForRcvCommand(rcvCommand, scriptPath);
        copy(scriptPath, scriptPath);
        // SQL_HOME is read from this process's environment, not the remote one, yet the resulting
        // path is run on the remote node; without it the default is the Oracle home followed by
        // sqlcl.
        String sqlclHome = System.getenv("SQL_HOME");
        if (sqlclHome == null) {
            sqlclHome = String.join(File.separator, RCVCommandBase.getOracleHome(), "sqlcl");
        }
        String sqlPath = String.join(File.separator, sqlclHome, "bin", "sql");

        String oracleHome = RCVCommandBase.getOracleHome();
        // Every interpolated value is quoted, giving for example export ORACLE_HOME='/u01/app';
        // export ORACLE_SID='orcl'; '/u01/app/sqlcl/bin/sql' -name 'conn1' @'/tmp/s.sql'.
        String command = String.format("export ORACLE_HOME=%s; export ORACLE_SID=%s; %s -name %s @%s",
                shellQuote(oracleHome), shellQuote(oracleSid), shellQuote(sqlPath),
                shellQuote(connectionName), shellQuote(scriptPath));
        return executeCommand(command);
    }

    /**
     * Wraps the value in single quotes and replaces each embedded quote with '"'"' (close, a
     * double-quoted quote, reopen), so it's becomes 'it'"'"'s'; a null value becomes 'null'
     * through String.valueOf.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\"'\"'") + "'";
    }

    /**
     * Same steps as the variant above, but ORACLE_SID is not exported.
     */
    public SystemCommand.ExecutionResult executeRcvCommand(String connectionName, RCVCommand rcvCommand, String scriptPath) {
        createSqlScriptForRcvCommand(rcvCommand, scriptPath);
        copy(scriptPath, scriptPath);
        String sqlclHome = System.getenv("SQL_HOME");
        if (sqlclHome == null) {
            sqlclHome = String.join(File.separator, RCVCommandBase.getOracleHome(), "sqlcl");
        }
        String sqlPath = String.join(File.separator, sqlclHome, "bin", "sql");

        String oracleHome = RCVCommandBase.getOracleHome();
        String command = String.format("export ORACLE_HOME=%s; %s -name %s @%s",
                shellQuote(oracleHome), shellQuote(sqlPath), shellQuote(connectionName), shellQuote(scriptPath));
        return executeCommand(command);
    }
}
