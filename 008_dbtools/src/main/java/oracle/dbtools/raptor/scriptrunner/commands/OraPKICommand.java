/*
 * Runs the ORAPKI script command by starting the orapki text tool
 * (oracle.security.pki.textui.OraclePKITextUI) in a child JVM. That JVM uses the running JVM's
 * java binary, a classpath with the PKI jar first, and the script's working directory. handleEvent
 * splits the typed line into arguments, drops the command word, and then takes one of two paths: a
 * wallet add with -from_uri goes to handleFromUri, and everything else runs the tool once and
 * prints its merged output after a cleanup pass. handleFromUri reads the server chain of an HTTPS
 * address, writes each distinct certificate to a temporary PEM file, and runs one wallet add per
 * certificate. createType builds the subcommand and option grammar from the ORAPKISymbols ids and
 * ORAPKIOptions definitions, and the nested completers offer fixed value lists for a few options.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import static oracle.dbtools.raptor.scriptrunner.commands.OraPKICommand.ORAPKISymbols.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.completer.FileCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.FileExists;
import oracle.security.pki.OraclePKI;

/**
 * Script command backed by a parsed grammar. createType supplies the tree of subcommands and
 * options, and handleEvent receives both the raw command and the ParsedCommand built from that
 * tree, whose type id and option values steer the from_uri branch. It also serves as help through
 * IHelp, using getCommand and getDescription.
 */
@Restricted(level = Restricted.Level.R4)
public class OraPKICommand extends ParsedCommandListener implements IHelp {


    /**
     * Keyword used in two places: handleEvent matches the original command text against it, and
     * getCommand returns it.
     */
    private final String cmdName = "ORAPKI";

    /**
     * Returns false only when the text is not an ORAPKI command, so the caller can try other
     * handlers; every other path returns true, even when nothing runs or the child times out. IO
     * and interrupt failures are not reported to the script but rethrown as RuntimeException. The
     * exit code of the child is not checked here, so its output is printed whether orapki
     * succeeded or failed.
     */
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        // Matching uses getSQLOrig, the original text, while the arguments below are split from
        // getSql.
        if (!matches(cmdName, cmd.getSQLOrig())) {
            return false;
        }
        
        // Filled by splitArgs; index 0 holds the command word itself, such as "orapki".
        String[] args;
        // The try block covers only IOException and InterruptedException. An IllegalStateException
        // from resolveOraclePKIJar, for instance, passes straight out of this method.
        try {
            // Split the command into whitespace-separated arguments, keeping double-quoted values together
            args = splitArgs(cmd.getSql().replace("\n", " ").trim());
            
            // One or two tokens mean at most a bare subcommand group, such as "orapki wallet", so
            // nothing is started and nothing is printed. At least three tokens, such as "orapki
            // wallet display", are needed to reach the tool.
            if (args.length <= 2) {
                return true;
            }

            // Drops the command word. For example, [orapki, wallet, display, -wallet, w] becomes
            // [wallet, display, -wallet, w], which is the argument list the orapki main class
            // expects.
            String[] commandArgs = Arrays.copyOfRange(args, 1, args.length);
            // The id of the deepest matched type. ADD is registered only under WALLET in
            // createType, so only "wallet add" can reach the from_uri branch.
            Id cmdId = parsedCommand.getType().getId();
            if (cmdId == ORAPKISymbols.ADD) {
                // FROM_URI_O is optional, so a plain wallet add with no -from_uri gets null here
                // and falls through to the normal single run below.
                String fromUri = (String) parsedCommand.getOptionValue(ORAPKISymbols.FROM_URI);
                if (fromUri != null) {
                    // This branch never starts the tool with the user's own argument list.
                    // handleFromUri builds its own wallet add arguments from -wallet and -pwd
                    // only, so any other options typed on the line are not passed on.
                    return handleFromUri(fromUri, ctx, parsedCommand);
                }
            }

            // The full command line: java, -cp, the PKI classpath, the main class, then the user's
            // arguments unchanged.
            List<String> command = buildOraclePKICommand(commandArgs);
            // The builder runs in the script's working directory and merges stderr into stdout.
            // Because of that, the single reader below sees error text and stack traces as well as
            // normal output.
            ProcessBuilder pb = createOraPkiProcessBuilder(command, ctx);

            Process process = pb.start();
            // Closing stdin gives the child an immediate end of input. If the tool tries to read a
            // prompt answer, such as a password, it gets EOF instead of waiting forever for input
            // that the script cannot supply.
            process.getOutputStream().close();
            String processOutput;
            // Reads the merged stream until the child closes it, so the pipe never fills and
            // stalls the child. The lines are joined with "\n", which drops the final line break;
            // it is added back when writing.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                processOutput = reader.lines().collect(Collectors.joining("\n"));
            }
            // The 60-second wait only starts after the output has been read to its end. If it
            // expires, the collected output is thrown away and nothing is written to the script.
            if (process.waitFor(60, TimeUnit.SECONDS)) {
                // Cleanup applies only to one known failure pattern. Any other output, including
                // other errors, is printed as it is.
                processOutput = sanitizeOraPkiOutput(processOutput);
                // When the tool prints nothing, the script shows no blank line either.
                if (processOutput != null && !processOutput.isEmpty()) {
                    ctx.write(processOutput + "\n");
                }
            } else {
                // Ends the child that did not finish within the limit. The method still returns
                // true, so the script sees no error for the timeout.
                process.destroyForcibly();
            }

        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared, so code above this handler can
            // still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return true;
    }

    /**
     * Removes the Java stack trace that follows orapki's PKI-04022 serial-number message in wallet
     * add, and keeps the message itself. The output is returned untouched, including null, unless
     * all three markers are present: the PKI-04022 text, the main-thread NullPointerException
     * header, and a frame from OracleWalletTextUI.add.
     */
    private static String sanitizeOraPkiOutput(String output) {
        if (output == null || !output.contains("PKI-04022: Invalid value of Serial Number provided.")
                || !output.contains("Exception in thread \"main\" java.lang.NullPointerException")
                || !output.contains("oracle.security.pki.textui.OracleWalletTextUI.add")) {
            return output;
        }

        // The search prefers the header that starts its own line, so the cut also removes the line
        // break before it. For example, "PKI-04022: Invalid value of Serial Number
        // provided.\nException in thread \"main\" ..." is reduced to just the PKI-04022 line.
        int exceptionStart = output.indexOf("\nException in thread");
        if (exceptionStart < 0) {
            exceptionStart = output.indexOf("Exception in thread");
        }
        if (exceptionStart < 0) {
            return output;
        }

        // stripTrailing removes any spaces or line breaks left between the message and the cut
        // point.
        return output.substring(0, exceptionStart).stripTrailing();
    }

    /**
     * Splits a line on unquoted whitespace. Each double quote flips quoting on or off and is
     * itself dropped, so the quoted text joins the current token. For example, wallet add -dn
     * "CN=a b" gives [wallet, add, -dn, CN=a b], and ab"c d"e gives one token, abc de. There is no
     * escape for a quote character. An unclosed quote keeps all the remaining text, spaces
     * included, in one token.
     */
    private static String[] splitArgs(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean inToken = false;
        boolean inQuote = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                inQuote = !inQuote;
                // Marking the token as started here means an empty pair of quotes still produces a
                // token: -pwd "" yields -pwd followed by an empty string instead of dropping the
                // value.
                inToken = true;
            } else if (!inQuote && Character.isWhitespace(c)) {
                // Runs of whitespace produce only one break, because a token is emitted only if
                // characters or quotes were seen since the last break.
                if (inToken) {
                    out.add(cur.toString());
                    cur.setLength(0);
                    inToken = false;
                }
            } else {
                cur.append(c);
                inToken = true;
            }
        }
        // Emits the last token, since no whitespace follows it at the end of the trimmed line.
        if (inToken) {
            out.add(cur.toString());
        }
        return out.toArray(new String[0]);
    }

    /**
     * Handle orapki wallet add with -from_uri option
     * Downloads certificate from URI and adds it to wallet
     */
    private boolean handleFromUri(String uri, ScriptRunnerContext ctx, ParsedCommand parsedCommand) {
        // Every exception in this method, including a non-HTTPS address, a failed handshake, file
        // errors or a failed process start, is caught at the bottom. It is reported as a usage
        // message and the method still returns true. An exception in the middle of the loop stops
        // the remaining certificates and skips the summary line.
        try {
            // Extract options from parsed command
            String walletPath = (String) parsedCommand.getOptionValue(ORAPKISymbols.WALLET);
            // Optional. When null, -pwd is left out of every wallet add below.
            String pwd = (String) parsedCommand.getOptionValue(ORAPKISymbols.PWD);

            ctx.write(MessageFormat.format(Messages.getString("DOWNLOADING_CERTIFICATE"), uri));

            // Returns the chain in the order the server sent it, normally its own certificate
            // first and then the issuers. The loop below adds them to the wallet in that order.
            X509Certificate[] chain = downloadCertificateChain(uri);

            // A chain with no certificates is reported as not found rather than treated as an
            // error, and no orapki process is started.
            if (chain == null || chain.length == 0) {
                ctx.write(MessageFormat.format(Messages.getString("CERTIFICATE_NOT_FOUND"), uri));
                return true;
            }

            ctx.write(MessageFormat.format(Messages.getString("FOUND_CERTICATES"), chain.length));

            // Counts only runs that exit with code 0. Duplicates, timeouts and failed runs are
            // left out of it.
            int successCount = 0;
            // Each certificate is compared by its PEM text. Equal DER encodings produce equal PEM
            // strings, so a certificate the server sends twice is added only once.
            Set<String> pemSeen = new HashSet<>();
            for (int i = 0; i < chain.length; i++) {
                X509Certificate cert = chain[i];
                String subject = cert.getSubjectX500Principal().getName();

                // The progress counter is 1-based. The third certificate of a five-certificate
                // chain shows as 3 of 5.
                ctx.write(MessageFormat.format(Messages.getString("ADD_CERTIFICATE"), (i + 1), chain.length, subject));

                // The temporary file is created before the duplicate check, so the skip branch
                // below has to delete it too. Without that, every skipped duplicate would leave a
                // file behind.
                Path tempCert = Files.createTempFile("orapki_cert_", ".pem");

                String pem = convertToPEM(cert);
                if (!pemSeen.add(pem)) {
                    ctx.write("         ↷ Skipped duplicate in chain.\n");
                    Files.deleteIfExists(tempCert);
                    continue;
                }
                // Written as US-ASCII because PEM text contains only Base64 characters and the
                // header and footer lines.
                Files.writeString(tempCert, pem, StandardCharsets.US_ASCII);

                try {
                    // Builds the equivalent of "wallet add -wallet <path> -trusted_cert -cert
                    // <tmp> [-pwd <pwd>]" so that each certificate is added as a trusted
                    // certificate by its own orapki run.
                    List<String> orapkiArgs = new ArrayList<>();
                    orapkiArgs.add("wallet");
                    orapkiArgs.add("add");
                    orapkiArgs.add("-wallet");
                    orapkiArgs.add(walletPath);
                    orapkiArgs.add("-trusted_cert");
                    orapkiArgs.add("-cert");
                    orapkiArgs.add(tempCert.toString());
                    if (pwd != null) {
                        orapkiArgs.add("-pwd");
                        orapkiArgs.add(pwd);
                    }

                    // Each certificate gets its own child JVM, built the same way as the normal
                    // single run in handleEvent.
                    List<String> command = buildOraclePKICommand(orapkiArgs.toArray(new String[0]));
                    ProcessBuilder pb = createOraPkiProcessBuilder(command, ctx);

                    Process process = pb.start();
                    // Closed for the same reason as in handleEvent: without -pwd the tool would
                    // otherwise wait for a password that nobody can type.
                    process.getOutputStream().close();
                    String processOutput;
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        processOutput = reader.lines().collect(Collectors.joining("\n"));
                    }
                    // This wait allows 120 seconds, twice as long as the single run in
                    // handleEvent. Unlike that path, this one checks the exit code, and the
                    // collected output is shown only when the add fails.
                    if (process.waitFor(120, TimeUnit.SECONDS)) {
                        int exitCode = process.exitValue();
                        if (exitCode == 0) {
                            successCount++;
                            ctx.write(Messages.getString("ADD_SUCCEED"));
                        } else {
                            // The failure message carries the exit code and all of the tool's
                            // merged output, and the loop goes on to the next certificate.
                            ctx.write(MessageFormat.format(Messages.getString("ADD_FAILED"), exitCode, processOutput));
                        }
                    } else {
                        process.destroyForcibly();
                        // A timed-out add counts as not successful, and the loop continues with
                        // the next certificate.
                        ctx.write(Messages.getString("TIME_OUT"));
                    }

                } finally {
                    // Runs after success, failure, timeout or an exception, so the temporary PEM
                    // file never outlives its own add attempt.
                    Files.deleteIfExists(tempCert);
                }
            }
            // The total is the chain length, duplicates included. For example, a chain of 3 with
            // one duplicate and two successful adds reports 2 of 3.
            ctx.write(MessageFormat.format(Messages.getString("CERTIFICATE_RESULT"), successCount, chain.length, walletPath));

        } catch (Exception e) {
            // The exception message is put into the usage message; for the non-HTTPS case that is
            // the HTTPS_REQUIRED text.
            ctx.write(MessageFormat.format(Messages.getString("WONG_USAGE"), e.getMessage()));
        }

        return true;
    }

    /**
     * Download certificate chain from HTTPS URL by performing a TLS handshake
     * and reading the server certificate chain
     */
    private X509Certificate[] downloadCertificateChain(String uri) throws Exception {
        // A string that is not a valid URL throws MalformedURLException here. handleFromUri
        // catches it and reports it.
        URL url = new URL(uri);
        // Only HTTPS has a TLS handshake to read certificates from. Any other scheme, such as http
        // or ftp, is rejected before any connection is opened.
        if (!"https".equalsIgnoreCase(url.getProtocol())) {
            throw new IllegalArgumentException(Messages.getString("HTTPS_REQUIRED"));
        }

        TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        }};

        // Requests a TLS context from the default provider. Which protocol versions it negotiates
        // is decided by that provider.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // The JDK's default trust managers check the chain: only a chain they trust is read and added
        // as trusted (the accept-all managers above are not used).
        sslContext.init(null, null, new SecureRandom());

        // Kept outside the try so the finally block can disconnect even when connect fails
        // partway.
        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) url.openConnection();
            // Replaces the connection's default socket factory with the one from the context set
            // up above. The hostname check of HttpsURLConnection still applies.
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            // Both connect and read waits are bounded at 30 seconds, converted to milliseconds:
            // 30000.
            conn.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(30));
            conn.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));
            // HEAD asks for headers only, so no response body is downloaded. Only the handshake
            // matters here.
            conn.setRequestMethod("HEAD");
            conn.connect(); // Performs the TLS handshake, server certificates available

            // Valid only after connect; it throws if no secure session was set up.
            Certificate[] serverCerts = conn.getServerCertificates();
            X509Certificate[] x509Chain = new X509Certificate[serverCerts.length];
            for (int i = 0; i < serverCerts.length; i++) {
                // The cast throws ClassCastException if the server sends a non-X.509 certificate.
                // handleFromUri catches it through its general handler.
                x509Chain[i] = (X509Certificate) serverCerts[i];
            }

            return x509Chain;
        } finally {
            if (conn != null) {
                try {
                    // A failure while closing is ignored, so it cannot hide the chain that was
                    // already read or an exception already on its way up.
                    conn.disconnect();
                } catch (Exception ignore) {
                    // ignore disconnect failures
                }
            }
        }
    }

    /**
     * Convert X509Certificate to PEM format
     */
    private String convertToPEM(X509Certificate cert) throws Exception {
        // MIME Base64 with 64-character lines separated by "\n" gives the usual PEM body layout;
        // the encoder adds no separator after the last line.
        String encoded = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
            .encodeToString(cert.getEncoded());
        // The result ends with a line break after the END line. Identical certificates always give
        // identical strings, which is what the duplicate check in handleFromUri depends on.
        return "-----BEGIN CERTIFICATE-----\n" + encoded + "\n-----END CERTIFICATE-----\n";
    }

    @Override
    public String getCommand() {
        return cmdName;
    }

    @Override
    public boolean isSqlPlus() {
        // Marks ORAPKI as a command of this tool, not a SQL*Plus command.
        return false;
    }
    
    /**
     * Fills in the missing value of -addext_basic_cons before the text is parsed. The match is
     * case-insensitive and needs whitespace before the option. The \b keeps a longer word such as
     * -pathlength from matching. For example, "wallet add -addext_basic_cons -pathlen 2" becomes
     * "wallet add -addext_basic_cons CA -pathlen 2", and the original whitespace before -pathlen
     * is kept.
     */
    @Override
    protected String adjustCmdSql(final String cmdSql) {
        // When -addext_basic_cons is directly followed by -pathlen,
        // insert the value CA for -addext_basic_cons.

        return cmdSql.replaceAll("(?i)(\\s-addext_basic_cons)(\\s+)(-pathlen\\b)", "$1 CA$2$3");
    }
    
    @Override
    public String getDescription() {
        // The help description text comes from the connection-store resource bundle under
        // ORA_PKI_DESCRIPTION.
        return ConnectionStoreResources.get("ORA_PKI_DESCRIPTION");
    }

    
    /**
     * Build the orapki command
     */
    private List<String> buildOraclePKICommand(String[] args) {
        // The order is fixed: the java executable, -cp, the classpath, the main class, then the
        // orapki arguments. Anything placed after the main class name reaches the tool as its own
        // arguments, not as JVM options.
        List<String> command = new ArrayList<>();

        // Use the running JVM's java executable and classpath
    	
        command.add(resolveJavaExecutable());
        command.add("-cp");
        // Ensure orapki is in classpath along with current classpath
        command.add(buildOraclePKIClassPath());
        // Running the tool's text UI as a separate process means any System.exit or crash inside
        // it ends only the child, never the script runner's JVM.
        command.add("oracle.security.pki.textui.OraclePKITextUI");
        
        command.addAll(Arrays.asList(args));

        return command;
    }

    /**
     * Puts the PKI jar first so its classes come before any copies found later on the path. For
     * example, with jar /a/pki.jar and current path x.jar:y.jar on Unix, the result is
     * /a/pki.jar:x.jar:y.jar.
     */
    private String buildOraclePKIClassPath() {
        String currentClassPath = System.getProperty("java.class.path");
        String oraclePKIJar = resolveOraclePKIJar();

        // When the running JVM reports no class path, the child gets only the PKI location.
        if (currentClassPath == null || currentClassPath.isBlank()) {
            return oraclePKIJar;
        }

        return oraclePKIJar + File.pathSeparator + currentClassPath;
    }

    /**
     * Finds where the OraclePKI class was loaded from, either a jar or a class directory, both of
     * which work as a classpath entry. A missing code source or location shows up as a
     * NullPointerException. Both that and a bad URI become an IllegalStateException with a
     * readable message.
     */
    private String resolveOraclePKIJar() {
        try {
            return Path.of(OraclePKI.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        } catch (URISyntaxException | NullPointerException e) {
            throw new IllegalStateException("Unable to locate oraclepki on the runtime classpath", e);
        }
    }

    private String resolveJavaExecutable() {
        // A backslash file separator is used as the Windows test, which selects java.exe.
        String javaExecutable = (File.separatorChar == '\\') ? "java.exe" : "java";
        // Based on java.home, so the child uses the same Java installation as the running tool,
        // not whatever java happens to be on PATH.
        return Path.of(System.getProperty("java.home"), "bin", javaExecutable).toString();
    }

    private ProcessBuilder createOraPkiProcessBuilder(List<String> command, ScriptRunnerContext ctx) {
        ProcessBuilder pb = new ProcessBuilder(command);
        // Relative paths in the arguments, such as -wallet ./w or -cert c.pem, are resolved
        // against the script's current directory, not the directory the tool was started from.
        pb.directory(new File(FileUtils.getCWD(ctx)));
        // With the two streams merged, reading stdout alone drains both, so the child cannot block
        // on a full stderr pipe. It also lets sanitizeOraPkiOutput see the stack trace next to the
        // message.
        pb.redirectErrorStream(true);
        return pb;
    }
    
    @Override
    protected Type createType() {
        // The grammar root is ORAPKI, with three groups: CERT, CRL and WALLET. Each group holds
        // subcommands that list their allowed options. Ids that repeat a word, such as CREATE_WLT,
        // DISPLAY_WLT and the CRL versions of CREATE and DISPLAY with their own helpId, keep the
        // same typed word apart under different groups. handleEvent relies on this tree, because
        // it reads the matched type's id and the FROM_URI value from the result.
        return Factory.type(ORAPKISymbols.ORAPKI)
                                    .base()
                                        .add(Factory
                                                .type(ORAPKISymbols.CERT)
                                                    .add(Factory.type(ORAPKISymbols.DISPLAY)
                                                                .add(ORAPKIOptions.CERT_O)
                                                                .add(ORAPKIOptions.SUMMARY_O)
                                                                .add(ORAPKIOptions.COMPLETE_O)
                                                            .build())
                                                    .add(Factory.type(ORAPKISymbols.CREATE)
                                                                .add(ORAPKIOptions.WALLET_O)
                                                                .add(ORAPKIOptions.PWD_O)
                                                                .add(ORAPKIOptions.REQUEST_O)
                                                                .add(ORAPKIOptions.CERT_O)
                                                                .add(ORAPKIOptions.SERIAL_FILE_O)
                                                                .add(ORAPKIOptions.SERIAL_NUM_O)
                                                                .add(ORAPKIOptions.VALIDITY_O)
                                                                .add(ORAPKIOptions.VALID_FROM_O)
                                                                .add(ORAPKIOptions.VALID_UNTIL_O)
                                                                .add(ORAPKIOptions.SUMMARY_O)
                                                                .add(ORAPKIOptions.SIGN_ALG_O)
                                                                .add(ORAPKIOptions.ISSUER_SUBJECT_DN_O)
                                                                .add(ORAPKIOptions.ISSUER_DN_O)
                                                                .add(ORAPKIOptions.ISSUER_SERIAL_NUM_O)
                                                            .build())
                                            .build())
                                        .add(Factory.type(ORAPKISymbols.CRL)
                                                    .add(Factory.type(ORAPKISymbols.CREATE).helpId("CREATE_CRL")
                                                                .add(ORAPKIOptions.CRL_O)
                                                                .add(ORAPKIOptions.WALLET_CRL_O)
                                                                .add(ORAPKIOptions.PWD_O)
                                                                .add(ORAPKIOptions.ISSUER_O)
                                                                .add(ORAPKIOptions.ISSUERSISSUER_O)
                                                                .add(ORAPKIOptions.SERIAL_NUM_O)
                                                                .add(ORAPKIOptions.NEXTUPDATE_O)
                                                                .add(ORAPKIOptions.SIGN_ALG_O)
                                                            .build())
                                                    .add(Factory.type(ORAPKISymbols.REVOKE)
                                                                .add(ORAPKIOptions.CRL_O)
                                                                .add(ORAPKIOptions.WALLET_CRL_O)
                                                                .add(ORAPKIOptions.PWD_O)
                                                                .add(ORAPKIOptions.CERT_O)
                                                                .add(ORAPKIOptions.SIGN_ALG_O)
                                                            .build())
                                                    .add(Factory
                                                                .type(ORAPKISymbols.VERIFY)
                                                                .add(ORAPKIOptions.CRL_O)
                                                                .add(ORAPKIOptions.CERT_O)
                                                            .build())
                                                    .add(Factory
                                                                .type(ORAPKISymbols.STATUS)
                                                                .add(ORAPKIOptions.CRL_O)
                                                                .add(ORAPKIOptions.CERT_O)
                                                            .build())
                                                    .add(Factory
                                                                .type(ORAPKISymbols.DISPLAY).helpId("DISPLAY_CRL")
                                                                .add(ORAPKIOptions.CRL_O)
                                                                .add(ORAPKIOptions.WALLET_O)
                                                                .add(ORAPKIOptions.PWD_O)
                                                                .add(ORAPKIOptions.SUMMARY_O)
                                                                .add(ORAPKIOptions.COMPLETE_O)
                                                            .build())
                                                    .add(Factory
                                                                .type(ORAPKISymbols.HASH)
                                                                .add(ORAPKIOptions.CRL_O)
                                                                .add(ORAPKIOptions.WALLET_NOT_REQ_O)
                                                                .add(ORAPKIOptions.PWD_O)
                                                                .add(ORAPKIOptions.SYMLINK_O)
                                                                .add(ORAPKIOptions.COPY_O)
                                                                .add(ORAPKIOptions.SUMMARY_CRL_HASH_O)
                                                            .build())
                                            .build())
                                .add(Factory
                                        .type(ORAPKISymbols.WALLET)
                                            .add(Factory.type(ORAPKISymbols.CREATE_WLT).name("CREATE")
                                                    .add(ORAPKIOptions.WALLET_O)
                                                    .add(ORAPKIOptions.PWD_O)
                                                    .add(Factory.chooseOne(
                                                                    Factory.ref(PWD),
                                                                    Factory.ref(AUTO_LOGIN_ONLY)
                                                            ).build())
                                                    .add(Factory.chooseOne(
                                                                    Factory.ref(AUTO_LOGIN),
                                                                    Factory.ref(AUTO_LOGIN_ONLY),
                                                                    Factory.ref(AUTO_LOGIN_LOCAL)
                                                            ).build())
                                                    .add(ORAPKIOptions.AUTO_LOGIN_O)
                                                    .add(ORAPKIOptions.AUTO_LOGIN_LOCAL_O)
                                                    .add(ORAPKIOptions.AUTO_LOGIN_ONLY_O)
                                                    .add(ORAPKIOptions.WITH_TRUST_FLAGS_O)
                                                    .add(ORAPKIOptions.COMPAT_V12_O)
                                                .build())
                                            .add(Factory.type(ORAPKISymbols.DISPLAY_WLT).name("DISPLAY")
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(Factory.chooseOne(
                                                        Factory.ref(SUMMARY_WLT_DISPLAY),
                                                        Factory.ref(COMPLETE_WLT_DISPLAY),
                                                        Factory.ref(DETAILS)
                                                        ).build())
                                                .add(ORAPKIOptions.SUMMARY_WLT_DISPLAY_O)
                                                .add(ORAPKIOptions.COMPLETE_WLT_DISPLAY_O)
                                                .add(ORAPKIOptions.DETAILS_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.CONVERT)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.AUTO_LOGIN_ONLY_WLT_CONVERT_O)
                                                .add(ORAPKIOptions.COMPAT_V12_WLT_CONVERT_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.CHANGE_PWD)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.OLDPWD_O)
                                                .add(ORAPKIOptions.NEWPWD_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.ENABLE_TRUST_FLAGS)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.AUTO_LOGIN_ONLY_GEN_O)
                                                .add(ORAPKIOptions.UNTRUST_ALL_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.ADD)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.DN_O)
                                                .add(ORAPKIOptions.ALIAS_WLT_O)
                                                .add(ORAPKIOptions.ASYM_ALG_O)
                                                .add(ORAPKIOptions.KEYSIZE_O)
                                                .add(ORAPKIOptions.ECCURVE_O)
                                                .add(ORAPKIOptions.SELF_SIGNED_O)
                                                .add(ORAPKIOptions.VALIDITY_NOT_REQ_O)
                                                .add(ORAPKIOptions.VALID_FROM_NOT_REQ_O)
                                                .add(ORAPKIOptions.VALID_UNTIL_NOT_REQ_O)
                                                .add(ORAPKIOptions.SERIAL_FILE_O)
                                                .add(ORAPKIOptions.SERIAL_NUM_O)
                                                .add(ORAPKIOptions.ADDEXT_SKI_O)
                                                .add(ORAPKIOptions.ADDEXT_KU_O)
                                                .add(ORAPKIOptions.ADDEXT_BASIC_CONS_O)
                                                .add(ORAPKIOptions.PATHLEN_O)
                                                .add(ORAPKIOptions.ADDEXT_SAN_O)
                                                .add(ORAPKIOptions.CERT_NOT_REQ_O)
                                                .add(ORAPKIOptions.TRUSTED_CERT_O)
                                                .add(ORAPKIOptions.USER_CERT_O)
                                                .add(ORAPKIOptions.AUTO_LOGIN_ONLY_GEN_O)
                                                .add(ORAPKIOptions.SIGN_ALG_O)
                                                .add(ORAPKIOptions.TRUST_FLAGS_O)
                                                .add(ORAPKIOptions.FROM_URI_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.ASSIGN_TRUST_FLAGS)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.TRUST_FLAGS_O)
                                                .add(ORAPKIOptions.DN_O)
                                                .add(ORAPKIOptions.ISSUER_WLT_ATF_O)
                                                .add(ORAPKIOptions.SERIAL_NUM_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.REMOVE)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.DN_O)
                                                .add(ORAPKIOptions.ALIAS_WLT_O)
                                                .add(ORAPKIOptions.ISSUER_DN_O)
                                                .add(ORAPKIOptions.SERIAL_NUM_O)
                                                .add(ORAPKIOptions.TRUSTED_CERT_ALL_O)
                                                .add(ORAPKIOptions.TRUSTED_CERT_O)
                                                .add(ORAPKIOptions.USER_CERT_O)
                                                .add(ORAPKIOptions.CERT_REQ_O)
                                                .add(ORAPKIOptions.AUTO_LOGIN_ONLY_GEN_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.REPLACE)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.ISSUER_DN_O)
                                                .add(ORAPKIOptions.SERIAL_NUM_O)
                                                .add(ORAPKIOptions.ALIAS_WLT_O)
                                                .add(ORAPKIOptions.CERT_O)
                                                .add(ORAPKIOptions.TRUSTED_CERT_O)
                                                .add(ORAPKIOptions.USER_CERT_O)
                                                .add(ORAPKIOptions.TRUST_FLAGS_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.EXPORT)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.DN_O)
                                                .add(ORAPKIOptions.ALIAS_WLT_O)
                                                .add(ORAPKIOptions.CERT_O)
                                                .add(ORAPKIOptions.REQUEST_O)
                                                .add(ORAPKIOptions.ISSUER_DN_O)
                                                .add(ORAPKIOptions.SERIAL_NUM_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.EXPORT_TRUST_CHAIN)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.CERTCHAIN_O)
                                                .add(ORAPKIOptions.DN_O)
                                                .add(ORAPKIOptions.ALIAS_WLT_O)
                                                .add(ORAPKIOptions.ISSUER_DN_O)
                                                .add(ORAPKIOptions.SERIAL_NUM_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.EXPORT_PRIVATE_KEY)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.PVTKEYFILE_O)
                                                .add(ORAPKIOptions.ALIAS_WLT_PVTKEY_O)
                                                .add(ORAPKIOptions.PVTKEYPWD_O)
                                                .add(ORAPKIOptions.SALT_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.IMPORT_PRIVATE_KEY)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.ALIAS_WLT_PVTKEY_O)
                                                .add(ORAPKIOptions.PVTKEYFILE_IMPORT_O)
                                                .add(ORAPKIOptions.PVTKEYPWD_O)
                                                .add(ORAPKIOptions.SALT_O)
                                                .add(ORAPKIOptions.CERT_O)
                                                .add(ORAPKIOptions.CACERT_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.UPLOAD)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.LDAP_O)
                                                .add(ORAPKIOptions.USER_O)
                                                .add(ORAPKIOptions.USERPWD_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.DOWNLOAD)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.LDAP_O)
                                                .add(ORAPKIOptions.USER_O)
                                                .add(ORAPKIOptions.USERPWD_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.JKS_TO_PKCS12)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.KEYSTORE_O)
                                                .add(ORAPKIOptions.JKSPWD_O)
                                                .add(ORAPKIOptions.ALIASES_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.PKCS12_TO_JKS)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.JKS_KEY_STORE_LOC_O)
                                                .add(ORAPKIOptions.JKS_KEY_STORE_PWD_O)
                                                .add(ORAPKIOptions.JKS_TRUST_STORE_LOC_O)
                                                .add(ORAPKIOptions.JKS_TRUST_STORE_PWD_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.P11_ADD)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.P11_LIB_O)
                                                .add(ORAPKIOptions.P11_TOKEN_LABEL_O)
                                                .add(ORAPKIOptions.P11_TOKENPW_O)
                                                .add(ORAPKIOptions.P11_CERTLABEL_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.P11_VERIFY)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                            .build())
                                            .add(Factory.type(ORAPKISymbols.IMPORT_PKCS12)
                                                .add(ORAPKIOptions.WALLET_O)
                                                .add(ORAPKIOptions.PWD_O)
                                                .add(ORAPKIOptions.AUTO_LOGIN_ONLY_GEN_O)
                                                .add(ORAPKIOptions.PKCS12FILE_O)
                                                .add(ORAPKIOptions.PKCS12PWD_O)
                                            .build())
                                .build())
                                .build();
    }

    /**
     * Ids for every grammar node and option. Several spellings carry a suffix, such as _WLT, _CRL,
     * _NOT_REQ or _GEN, because one typed word needs different settings under different
     * subcommands. The matching option sets the typed word back with name(...). The class
     * statically imports this enum, so its constants appear unqualified elsewhere.
     */
    public static enum ORAPKISymbols implements Id {
        ORAPKI, SYMBOL1, SYMBOL2, CERT, WALLET, CREATE, OPEN, PWD, AUTO_LOGIN, AUTO_LOGIN_FILE, WALLET_TYPE,
        DISPLAY, SUMMARY, COMPLETE, REQUEST, SERIAL_FILE, SERIAL_NUM, VALIDITY, VALID_FROM, VALID_UNTIL, SIGN_ALG,
        ISSUER_SUBJECT_DN, ISSUER_DN, ISSUER_SERIAL_NUM, CRL, ISSUER, ISSUER_CRL_REQ, ISSUERSISSUER, NEXTUPDATE, REVOKE,
        VERIFY, STATUS, HASH, SYMLINK, COPY, UPLOAD, LDAP, USER, LDAPPWD, LIST, DELETE, SECRETSTORE, CREATE_ENTRY,
        ALIAS, SECRET, DELETE_ENTRY, MODIFY_ENTRY, VIEW_ENTRY, LIST_ENTRIES, LIST_ENTRIES_UNSORTED, CREATE_CREDENTIAL,
        CONNECT_STRING, USERNAME, PASSWORD, DELETE_CREDENTIAL, MODIFY_CREDENTIAL, LIST_CREDENTIALS,
        CREATE_USER_CREDENTIAL, MAP, KEY, DELETE_USER_CREDENTIAL, MODIFY_USER_CREDENTIAL, AUTO_LOGIN_LOCAL,
        AUTO_LOGIN_ONLY, WITH_TRUST_FLAGS, COMPAT_V12, DETAILS,
        CONVERT, CHANGE_PWD, OLDPWD, NEWPWD, ENABLE_TRUST_FLAGS,
        UNTRUST_ALL, ADD, DN, ASYM_ALG, KEYSIZE, ECCURVE, SELF_SIGNED, ADDEXT_SKI, ADDEXT_KU, ADDEXT_BASIC_CONS,
        PATHLEN, ADDEXT_SAN, TRUSTED_CERT, USER_CERT, TRUST_FLAGS, ASSIGN_TRUST_FLAGS, REMOVE, TRUSTED_CERT_ALL,
        CERT_REQ, REPLACE, EXPORT, EXPORT_TRUST_CHAIN,
        CERTCHAIN, EXPORT_PRIVATE_KEY, PVTKEYFILE,
        PVTKEYPWD, SALT, IMPORT_PRIVATE_KEY, CACERT, USERPWD,
        DOWNLOAD, JKS_TO_PKCS12, KEYSTORE, JKSPWD, ALIASES, PKCS12_TO_JKS, JKS_KEY_STORE_LOC, JKS_KEY_STORE_PWD, JKS_TRUST_STORE_LOC,
        JKS_TRUST_STORE_PWD, P11_ADD, P11_LIB, P11_TOKEN_LABEL, P11_TOKENPW, P11_CERTLABEL, P11_VERIFY, IMPORT_PKCS12,
        PKCS12FILE, WALLET_CRL, SUMMARY_CRL_HASH, WALLET_NOT_REQ,
        CREATE_WLT, DISPLAY_WLT, COMPLETE_WLT_DISPLAY, SUMMARY_WLT_DISPLAY, ISSUER_WLT_ATF, ALIAS_WLT, AUTO_LOGIN_ONLY_GEN,
        AUTO_LOGIN_ONLY_WLT_CONVERT, COMPAT_V12_WLT_CONVERT, ALIAS_WLT_PVTKEY, PVTKEYFILE_IMPORT, PKCS12PWD,
        FROM_URI
    }

    /**
     * Option definitions shared by the grammar. A definition can be reused by several subcommands,
     * for example WALLET_O and PWD_O. File options combine a FileExists transformer with a file
     * completer, and required() marks options that the subcommands using them must receive.
     */
    public static class ORAPKIOptions {

        /**
         * The single option that switches wallet add onto the download path. handleEvent reads it
         * as a String and only checks whether it is present.
         */
        public static final Option<String> FROM_URI_O = Factory.<String>option(FROM_URI).name("FROM_URI").dataType(String.class).build();

        /**
         * Required wherever it is used, with file-name completion. handleFromUri passes the same
         * value on to each wallet add it runs.
         */
        public static final Option<String> WALLET_O = Factory.<String>option(WALLET)
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .required().build();

        /**
         * Same as WALLET_O but with its own id, typed as WALLET; it is used by the CRL create and
         * revoke subcommands.
         */
        public static final Option<String> WALLET_CRL_O = Factory.<String>option(WALLET_CRL)
                .name("WALLET")
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .required().build();

        /**
         * An optional WALLET for CRL hash, which can run without a wallet.
         */
        public static final Option<String> WALLET_NOT_REQ_O = Factory.<String>option(WALLET_NOT_REQ)
                .name("WALLET")
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .build();

        /**
         * Flags take no value. The renamed versions that follow let SUMMARY and COMPLETE appear
         * under CRL hash and wallet display with their own ids.
         */
        public static final Option<String> SUMMARY_O = Factory.<String>option(SUMMARY).flag().build();
        public static final Option<String> SUMMARY_CRL_HASH_O = Factory.<String>option(SUMMARY_CRL_HASH).name("SUMMARY").flag().build();
        public static final Option<String> COMPLETE_O = Factory.<String>option(COMPLETE).flag().build();
        public static final Option<String> COMPLETE_WLT_DISPLAY_O = Factory.<String>option(COMPLETE_WLT_DISPLAY).name("COMPLETE").flag().build();
        public static final Option<String> SUMMARY_WLT_DISPLAY_O = Factory.<String>option(SUMMARY_WLT_DISPLAY).name("SUMMARY").flag().build();

        /**
         * Optional password. A null value makes handleFromUri leave out -pwd.
         */
        public static final Option<String> PWD_O = Factory.<String>option(PWD).dataType(String.class).build();
        public static final Option<String> PWD_REQ_O = Factory.<String>option(PWD).dataType(String.class).required().build();
        /**
         * Required here. CERT_NOT_REQ_O is the optional version that wallet add uses, so wallet
         * add can run without -cert.
         */
        public static final Option<String> CERT_O = Factory.<String>option(CERT)
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .required().build();

        public static final Option<String> CERT_NOT_REQ_O = Factory.<String>option(CERT)
                .name("CERT")
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .build();

        public static final Option<String> REQUEST_O = Factory.<String>option(REQUEST)
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .required().build();

        public static final Option<String> SERIAL_FILE_O = Factory.<String>option(SERIAL_FILE)
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .build();

        public static final Option<String> SERIAL_NUM_O = Factory.<String>option(SERIAL_NUM).dataType(String.class).build();
        /**
         * Declared with Integer data type; VALIDITY_NOT_REQ_O is the optional version for wallet
         * add.
         */
        public static final Option<String> VALIDITY_O = Factory.<String>option(VALIDITY).dataType(Integer.class).required().build();
        public static final Option<String> VALIDITY_NOT_REQ_O = Factory.<String>option(VALIDITY).dataType(Integer.class).build();
        public static final Option<String> VALID_FROM_NOT_REQ_O = Factory.<String>option(VALID_FROM).dataType(String.class).build();
        public static final Option<String> VALID_FROM_O = Factory.<String>option(VALID_FROM).dataType(String.class).required().build();
        public static final Option<String> VALID_UNTIL_O = Factory.<String>option(VALID_UNTIL).dataType(String.class).required().build();
        public static final Option<String> VALID_UNTIL_NOT_REQ_O = Factory.<String>option(VALID_UNTIL).dataType(String.class).build();
        /**
         * Completion comes from SignAlgCompleter's fixed list; the option itself takes any string.
         */
        public static final Option<String> SIGN_ALG_O = Factory.<String>option(SIGN_ALG).dataType(String.class).completer(new SignAlgCompleter()).build();
        public static final Option<String> ISSUER_SUBJECT_DN_O = Factory.<String>option(ISSUER_SUBJECT_DN).dataType(String.class).build();
        public static final Option<String> ISSUER_DN_O = Factory.<String>option(ISSUER_DN).dataType(String.class).build();
        public static final Option<String> ISSUER_SERIAL_NUM_O = Factory.<String>option(ISSUER_SERIAL_NUM).dataType(String.class).build();
        /**
         * Required CRL file with file completion, shared by every CRL subcommand.
         */
        public static final Option<String> CRL_O = Factory.<String>option(CRL)
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .required().build();

        public static final Option<String> ISSUER_O = Factory.<String>option(ISSUER).dataType(String.class).build();
        public static final Option<String> ISSUER_WLT_ATF_O = Factory.<String>option(ISSUER_WLT_ATF).name("ISSUER").dataType(String.class).build();
        public static final Option<String> ISSUER_CRL_REQ_O = Factory.<String>option(ISSUER).dataType(String.class).required().build();
        public static final Option<String> ISSUERSISSUER_O = Factory.<String>option(ISSUERSISSUER).dataType(String.class).build();
        /**
         * Declared with Integer data type and required wherever it is used, which in the grammar
         * is only CRL create.
         */
        public static final Option<String> NEXTUPDATE_O = Factory.<String>option(NEXTUPDATE).dataType(Integer.class).required().build();
        /**
         * Completes file names but has no FileExists transformer, unlike the option files above.
         * The same holds for COPY_O.
         */
        public static final Option<String> SYMLINK_O = Factory.<String>option(SYMLINK)
                .dataType(String.class)
                .completer(new FileCompleter())
                .build();

        public static final Option<String> COPY_O = Factory.<String>option(COPY)
                .dataType(String.class)
                .completer(new FileCompleter())
                .build();

        /**
         * LDAP_O and USER_O are both required for wallet upload and download; the user password
         * comes from USERPWD_O.
         */
        public static final Option<String> LDAP_O = Factory.<String>option(LDAP).dataType(String.class).required().build();
        public static final Option<String> USER_O = Factory.<String>option(USER).dataType(String.class).required().build();
        public static final Option<String> LDAPPWD_O = Factory.<String>option(LDAPPWD).dataType(String.class).build();
        public static final Option<String> ALIAS_O = Factory.<String>option(ALIAS).dataType(String.class).build();
        public static final Option<String> ALIAS_REQ_O = Factory.<String>option(ALIAS).dataType(String.class).required().build();
        public static final Option<String> ALIAS_WLT_PVTKEY_O = Factory.<String>option(ALIAS_WLT_PVTKEY).name("ALIAS").dataType(String.class).build();
        public static final Option<String> ALIAS_WLT_O = Factory.<String>option(ALIAS_WLT).name("ALIAS").dataType(String.class).build();
        public static final Option<String> SECRET_O = Factory.<String>option(SECRET).dataType(String.class).required().build();
        public static final Option<String> CONNECT_STRING_O = Factory.<String>option(CONNECT_STRING).dataType(String.class).required().build();
        public static final Option<String> USERNAME_O = Factory.<String>option(USERNAME).dataType(String.class).required().build();
        public static final Option<String> PASSWORD_O = Factory.<String>option(PASSWORD).dataType(String.class).required().build();
        public static final Option<String> MAP_O = Factory.<String>option(MAP).dataType(String.class).required().build();
        public static final Option<String> KEY_O = Factory.<String>option(KEY).dataType(String.class).required().build();
        public static final Option<String> AUTO_LOGIN_O = Factory.<String>option(AUTO_LOGIN).flag().build();
        public static final Option<String> AUTO_LOGIN_LOCAL_O = Factory.<String>option(AUTO_LOGIN_LOCAL).flag().build();
        public static final Option<String> AUTO_LOGIN_ONLY_O = Factory.<String>option(AUTO_LOGIN_ONLY).flag().build();
        /**
         * One typed word, AUTO_LOGIN_ONLY, is backed by three ids (plain, _GEN and _WLT_CONVERT),
         * so each subcommand group gets its own option entry.
         */
        public static final Option<String> AUTO_LOGIN_ONLY_GEN_O = Factory.<String>option(AUTO_LOGIN_ONLY_GEN).name("AUTO_LOGIN_ONLY").flag().build();
        public static final Option<String> AUTO_LOGIN_ONLY_WLT_CONVERT_O = Factory.<String>option(AUTO_LOGIN_ONLY_WLT_CONVERT).name("AUTO_LOGIN_ONLY").flag().build();
        public static final Option<String> WITH_TRUST_FLAGS_O = Factory.<String>option(WITH_TRUST_FLAGS).flag().build();
        public static final Option<String> COMPAT_V12_O = Factory.<String>option(COMPAT_V12).flag().build();
        public static final Option<String> COMPAT_V12_WLT_CONVERT_O = Factory.<String>option(COMPAT_V12_WLT_CONVERT).name("COMPAT_V12").flag().build();
        public static final Option<String> DETAILS_O = Factory.<String>option(DETAILS).flag().build();
        public static final Option<String> OLDPWD_O = Factory.<String>option(OLDPWD).dataType(String.class).required().build();
        public static final Option<String> NEWPWD_O = Factory.<String>option(NEWPWD).dataType(String.class).required().build();
        public static final Option<String> UNTRUST_ALL_O = Factory.<String>option(UNTRUST_ALL).flag().build();
        public static final Option<String> DN_O = Factory.<String>option(DN).dataType(String.class).build();
        public static final Option<String> ASYM_ALG_O = Factory.<String>option(ASYM_ALG).dataType(String.class).completer(new AsymAlgCompleter()).build();
        /**
         * Declared with Integer data type, while KeySizeCompleter offers its numbers as string
         * items.
         */
        public static final Option<String> KEYSIZE_O = Factory.<String>option(KEYSIZE).dataType(Integer.class).completer(new KeySizeCompleter()).build();
        public static final Option<String> ECCURVE_O = Factory.<String>option(ECCURVE).dataType(String.class).completer(new EccurveCompleter()).build();
        public static final Option<String> SELF_SIGNED_O = Factory.<String>option(SELF_SIGNED).flag().build();
        public static final Option<String> ADDEXT_SKI_O = Factory.<String>option(ADDEXT_SKI).flag().build();
        public static final Option<String> ADDEXT_KU_O = Factory.<String>option(ADDEXT_KU).dataType(String.class).completer(new AddExtensionKeyUsageCompleter()).build();
        /**
         * Takes a string value. adjustCmdSql inserts CA when the user types -pathlen straight
         * after this option.
         */
        public static final Option<String> ADDEXT_BASIC_CONS_O = Factory.<String>option(ADDEXT_BASIC_CONS).dataType(String.class).build();
        /**
         * Declared with Integer data type.
         */
        public static final Option<String> PATHLEN_O = Factory.<String>option(PATHLEN).dataType(Integer.class).build();
        public static final Option<String> ADDEXT_SAN_O = Factory.<String>option(ADDEXT_SAN).dataType(String.class).build();
        /**
         * TRUSTED_CERT_O and USER_CERT_O are flags. handleFromUri always passes -trusted_cert
         * itself.
         */
        public static final Option<String> TRUSTED_CERT_O = Factory.<String>option(TRUSTED_CERT).flag().build();
        public static final Option<String> USER_CERT_O = Factory.<String>option(USER_CERT).flag().build();
        public static final Option<String> TRUST_FLAGS_O = Factory.<String>option(TRUST_FLAGS).dataType(String.class).completer(new TrustFlagsCompleter()).build();
        public static final Option<String> TRUSTED_CERT_ALL_O = Factory.<String>option(TRUSTED_CERT_ALL).flag().build();
        public static final Option<String> CERT_REQ_O = Factory.<String>option(CERT_REQ).flag().build();

        /**
         * The output chain file is required and goes through FileExists, like the other file
         * options.
         */
        public static final Option<String> CERTCHAIN_O = Factory.<String>option(CERTCHAIN)
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .required().build();

        public static final Option<String> PVTKEYFILE_O = Factory.<String>option(PVTKEYFILE)
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .required().build();

        /**
         * Typed as PVTKEYFILE, but with its own id for the import subcommand; it is required
         * there, just as PVTKEYFILE_O is for export.
         */
        public static final Option<String> PVTKEYFILE_IMPORT_O = Factory.<String>option(PVTKEYFILE_IMPORT)
                .name("PVTKEYFILE")
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .required().build();
        public static final Option<String> PVTKEYPWD_O = Factory.<String>option(PVTKEYPWD).dataType(String.class).build();
        public static final Option<String> SALT_O = Factory.<String>option(SALT).dataType(String.class).build();

        /**
         * Required CA certificate file for the private key import.
         */
        public static final Option<String> CACERT_O = Factory.<String>option(CACERT)
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .required().build();

        public static final Option<String> USERPWD_O = Factory.<String>option(USERPWD).dataType(String.class).required().build();
        public static final Option<String> KEYSTORE_O = Factory.<String>option(KEYSTORE).dataType(String.class).required().build();
        public static final Option<String> JKSPWD_O = Factory.<String>option(JKSPWD).dataType(String.class).required().build();
        public static final Option<String> ALIASES_O = Factory.<String>option(ALIASES).dataType(String.class).build();

        /**
         * Optional JKS key store location with file completion. JKS_TRUST_STORE_LOC_O below is set
         * up the same way.
         */
        public static final Option<String> JKS_KEY_STORE_LOC_O = Factory.<String>option(JKS_KEY_STORE_LOC)
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .build();

        public static final Option<String> JKS_KEY_STORE_PWD_O = Factory.<String>option(JKS_KEY_STORE_PWD).dataType(String.class).build();

        public static final Option<String> JKS_TRUST_STORE_LOC_O = Factory.<String>option(JKS_TRUST_STORE_LOC)
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .build();

        public static final Option<String> JKS_TRUST_STORE_PWD_O = Factory.<String>option(JKS_TRUST_STORE_PWD).dataType(String.class).build();
        public static final Option<String> P11_LIB_O = Factory.<String>option(P11_LIB).dataType(String.class).build();
        public static final Option<String> P11_TOKEN_LABEL_O = Factory.<String>option(P11_TOKEN_LABEL).dataType(String.class).build();
        public static final Option<String> P11_TOKENPW_O = Factory.<String>option(P11_TOKENPW).dataType(String.class).build();
        public static final Option<String> P11_CERTLABEL_O = Factory.<String>option(P11_CERTLABEL).dataType(String.class).build();

        /**
         * Optional PKCS#12 file for IMPORT_PKCS12, checked with FileExists and completed as a file
         * name.
         */
        public static final Option<String> PKCS12FILE_O = Factory.<String>option(PKCS12FILE)
                .dataType(String.class)
                .transformer(new FileExists())
                .completer(new FileCompleter())
                .build();

        public static final Option<String> PKCS12PWD_O = Factory.<String>option(PKCS12PWD).dataType(String.class).build();
    }

    /**
     * Signature algorithm names. Like every completer in this class, it ignores the prefix,
     * context and option map and returns a new list with the same entries on each call.
     */
    public static class SignAlgCompleter implements SemanticCompleter {

        @Override
        public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
            LinkedList<CompletionItem> comp = new LinkedList<>();
            comp.add(new CompletionItem("md5", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("sha1", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("sha256", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("sha384", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("sha512", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("ecdsasha1", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("ecdsasha256", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("ecdsasha384", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("ecdsasha512", CompletionItem.Type.STRING));
            return comp;
        }
    }

    /**
     * The two asymmetric algorithm names offered for -asym_alg.
     */
    public static class AsymAlgCompleter implements SemanticCompleter {

        @Override
        public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
            LinkedList<CompletionItem> comp = new LinkedList<>();
            comp.add(new CompletionItem("RSA", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("ECC", CompletionItem.Type.STRING));
            return comp;
        }
    }

    /**
     * Key sizes from 512 to 16384, each a power of two, offered as string items for the
     * integer-typed -keysize.
     */
    public static class KeySizeCompleter implements SemanticCompleter {

        @Override
        public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
            LinkedList<CompletionItem> comp = new LinkedList<>();
            comp.add(new CompletionItem("512", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("1024", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("2048", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("4096", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("8192", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("16384", CompletionItem.Type.STRING));
            return comp;
        }
    }

    /**
     * Curve names in three families (p, k and b), five sizes each, giving fifteen entries.
     */
    public static class EccurveCompleter implements SemanticCompleter {

        @Override
        public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
            LinkedList<CompletionItem> comp = new LinkedList<>();
            comp.add(new CompletionItem("p192", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("p224", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("p256", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("p384", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("p521", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("k163", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("k233", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("k283", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("k409", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("k571", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("b163", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("b233", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("b283", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("b409", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("b571", CompletionItem.Type.STRING));
            return comp;
        }
    }

    /**
     * Key usage names with the spelling and capitals shown, such as cRLSign, offered for
     * -addext_ku.
     */
    public static class AddExtensionKeyUsageCompleter implements SemanticCompleter {

        @Override
        public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
            LinkedList<CompletionItem> comp = new LinkedList<>();
            comp.add(new CompletionItem("digitalSignature", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("nonRepudiation", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("keyEncipherment", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("dataEncipherment", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("keyAgreement", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("keyCertSign", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("cRLSign", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("encipherOnly", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("decipherOnly", CompletionItem.Type.STRING));
            return comp;
        }
    }

    /**
     * The four trust flag values offered for -trust_flags, including the literal word NULL.
     */
    public static class TrustFlagsCompleter implements SemanticCompleter {

        @Override
        public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
            LinkedList<CompletionItem> comp = new LinkedList<>();
            comp.add(new CompletionItem("SERVER_AUTH", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("CLIENT_AUTH", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("VALID_PEER", CompletionItem.Type.STRING));
            comp.add(new CompletionItem("NULL", CompletionItem.Type.STRING));
            return comp;
        }
    }
}
