/*
 * Manages optional SDK packages kept in a local folder. A fixed two-entry catalog gives each SDK
 * its Maven coordinates. Listing reads each SDK's latest version from maven-metadata.xml over HTTP
 * and compares it with the version.txt written at install. Installing downloads the dependencies
 * into <sdks_dir><name>/ and records their version; removing deletes that folder; updating is a
 * remove followed by an install. An SDK counts as installed whenever its folder exists.
 */
package oracle.dbtools.sdks.installer.commands;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.sdks.exceptions.SdkRemovalException;
import oracle.dbtools.sdks.installer.downloader.DependencyDownloader;
import oracle.dbtools.sdks.installer.downloader.DependencyDownloaderImpl;
import oracle.dbtools.sdks.installer.downloader.DependencyInfo;
import oracle.dbtools.sdks.installer.dto.SDK;
import oracle.dbtools.sdks.installer.help.SDKSMessages;
import oracle.dbtools.sdks.installer.utils.CommandLineTableGenerator;
import oracle.dbtools.sdks.messages.SDKSMessenger;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXException;

public class SDKSManager {

    /**
     * Ends with "/", so appending a name gives the SDK folder; for example, sqlcl.home=/opt/sqlcl
     * and jdbc-oci give /opt/sqlcl/lib/sdks/jdbc-oci/.
     */
    private final String sdks_dir;
    /**
     * Starts with "/" because it is appended to sdks_dir + name, which has no trailing separator.
     */
    private final String version_file = "/version.txt";

    /**
     * Without sqlcl.home the relative path is resolved against the process's working directory.
     */
    private static String defineRootPath() {
        String SQL_HOME = System.getProperty("sqlcl.home");
        if (SQL_HOME == null) {
            return "../lib/sdks/";
        }
        return SQL_HOME + "/lib/sdks/";
    }

    public SDKSManager() {
        this.sdks_dir = defineRootPath();
    }

    /**
     * One client is shared by every metadata request; the 60-second limit applies only to opening
     * a connection.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(60)).build();
    /**
     * Immutable catalog. Each base URL is a Maven artifact folder ending in "/", so file names are
     * appended to it directly.
     */
    private final List<SDK> sdks = List.of(
            new SDK("jdbc-oci", List.of("https://repo1.maven.org/maven2/com/oracle/database/jdbc/ojdbc-provider-oci/"),
                    "https://docs.oracle.com/en/database/oracle/oracle-database/23/jjdbc/", "com.oracle.database.jdbc",
                    "ojdbc-provider-oci", null, null),
            new SDK("jdbc-azure",
                    List.of("https://repo1.maven.org/maven2/com/oracle/database/jdbc/ojdbc-provider-azure/"),
                    "https://docs.oracle.com/en/database/oracle/oracle-database/23/jjdbc/", "com.oracle.database.jdbc",
                    "ojdbc-provider-azure", null, null));

    /** The SDKs that can be installed. */
    public List<SDK> getSdks() {
        return sdks;
    }

    /** The folder the SDKs are installed in, ending with its separator. */
    public String getSdksDir() {
        return sdks_dir;
    }

    public void listAvailable(ScriptRunnerContext ctx) {
        SDKSMessenger sdksmessenger = new SDKSMessenger(ctx);
        CommandLineTableGenerator table = new CommandLineTableGenerator(ctx);

        table.setShowVerticalLines(true);

        table.setHeaders(SDKSMessages.getString("TABLE_SDK"), SDKSMessages.getString("TABLE_INSTALLED"),
                SDKSMessages.getString("TABLE_VERSION"), SDKSMessages.getString("TABLE_DOCS"));

        // Each SDK is handled on its own: a network or file error is reported and that SDK's row
        // is skipped, while the others are still listed before the table prints.
        sdks.forEach(sdk -> {

            try {
                // Only the first base URL is queried; an empty list makes get() throw, and the
                // catch reports it.
                String url = sdk.baseUrls.stream().findFirst().get();
                String latestVersion = extractLatestVersionFromMetadataXML(url);
                Path sdkDir = Paths.get(sdks_dir + sdk.name + "/");
                if (sdkInstalled(sdkDir)) {
                    // Trimmed so that a trailing newline in the file does not spoil the comparison
                    // with the remote version.
                    String version = readVersion(sdkDir).trim();
                    if (version.equals(latestVersion)) {
                        table.addRow(sdk.name, SDKSMessages.getString("TABLE_YES"), version, sdk.docUrl);
                    } else {
                        // An outdated install shows both versions; for example, installed 1.0.1
                        // with 1.0.2 published gives "1.0.1 -> 1.0.2".
                        table.addRow(sdk.name, SDKSMessages.getString("TABLE_YES"), version + " -> " + latestVersion,
                                sdk.docUrl);
                    }
                } else {
                    table.addRow(sdk.name, SDKSMessages.getString("TABLE_NO"), latestVersion, sdk.docUrl);
                }
            } catch (Exception e) {
                sdksmessenger.errorMsg(e.getMessage());
                sdksmessenger.debugStackTraceException(e);

            }
        });
        table.print();
    }

    public String readVersion(Path sdkDir) throws IOException {
        Path versionFile = Path.of(sdkDir + "/version.txt");
        // Throws an IOException when the folder exists but holds no version.txt.
        return Files.readString(versionFile);
    }

    private void removeFiles(Path sdkDirectory) throws SdkRemovalException {
        try (Stream<Path> walk = Files.walk(sdkDirectory)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted. Any delete failure stops the removal with an error.
            for (Path path : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
        } catch (IOException e) {
            // The IOException is kept as the cause, so handleEvent prints this message rather than
            // the generic error.
            throw new SdkRemovalException(SDKSMessages.getString("SDK_REMOVAL_EXCEPTION"), e);
        }
    }

    public void remove(ScriptRunnerContext ctx, String sdkName) throws Exception {
        SDKSMessenger sdksmessenger = new SDKSMessenger(ctx);
        Path sdkDirectory = Paths.get(sdks_dir + sdkName + "/");
        // Both checks are required: only folders named after a catalog entry are deleted, and
        // nothing is touched when the folder is absent.
        if (sdkIsAvailable(sdkName) && sdkInstalled(sdkDirectory)) {
            sdksmessenger.removingDirectoryMsg(sdkName);
            removeFiles(sdkDirectory);
            sdksmessenger.sdkRemovedMsg(sdkName);
        } else {
            sdksmessenger.invalidRmSdkMsg();
        }
    }

    public void update(ScriptRunnerContext ctx, String sdkName) throws Exception {
        SDKSMessenger sdksmessenger = new SDKSMessenger(ctx);
        Path sdkDirectory = Paths.get(sdks_dir + sdkName + "/");
        if (sdkIsAvailable(sdkName) && sdkInstalled(sdkDirectory)) {
            // After remove the folder no longer exists, so install takes its fresh-install branch
            // and downloads the latest version again.
            remove(ctx, sdkName);
            install(ctx, sdkName);
        } else {
            sdksmessenger.invalidRmSdkMsg();
        }
    }

    public void install(ScriptRunnerContext ctx, String sdkName) throws Exception {
        SDKSMessenger sdksmessenger = new SDKSMessenger(ctx);
        // Set only just before a download, so the cleanup below never deletes a folder that
        // existed before this call, such as during the update branch.
        boolean freshInstall = false;
        try {
            Path sdkRootDir = Paths.get(sdks_dir + sdkName + "/");
            DependencyDownloader downloader = new DependencyDownloaderImpl();
            if (sdkIsAvailable(sdkName)) {
                // An existing folder leads to a prompt; on yes, update removes the folder and
                // re-enters install, which then takes the fresh branch.
                if (Files.exists(sdkRootDir)) {
                    if (sdksmessenger.updatePromptMsg(sdkName)) {
                        update(ctx, sdkName);
                    }
                } else {
                    sdksmessenger.sdkFoundMsg(sdkName);
                    freshInstall = true;
                    DependencyInfo dependencyInfo = downloader.downloadDependencies(
                            new DependencyInfo(getSdkByName(sdkName).groupId, getSdkByName(sdkName).artifactId, null,
                                    null),
                            sdkRootDir.toString(), ctx);
                    Path versionFile = Paths.get(sdks_dir + sdkName + version_file);
                    // Files.write with no options creates or truncates the file and stores the
                    // version text in the platform default charset.
                    Files.write(versionFile, dependencyInfo.version.getBytes());
                    sdksmessenger.sdkInstalledMsg(sdkName);
                }
            } else {
                sdksmessenger.sdkNotFoundMsg(sdkName);
                // An unknown name prints the catalog table, which makes one metadata request per
                // SDK.
                listAvailable(ctx);
            }
        } catch (Exception e) {
            // On a failed fresh install only this SDK's directory is deleted. The
            // exception is then rethrown.
            if (freshInstall) {
                FileUtils.deleteDirectory(Paths.get(sdks_dir + sdkName + "/").toFile());
            }
            throw e;
        }

    }

    private SDK getSdkByName(String sdkName) {
        // get() throws NoSuchElementException for a name outside the catalog, so callers check
        // sdkIsAvailable first.
        return sdks.stream().filter(sdk -> sdk.name.equals(sdkName)).findAny().get();
    }

    private boolean sdkIsAvailable(String sdkName) {
        return sdks.stream().anyMatch(sdk -> sdk.name.equals(sdkName));
    }

    private boolean sdkInstalled(Path sdkDirectory) {
        // Checks only that the folder exists; a folder without version.txt still counts as
        // installed.
        return Files.exists(sdkDirectory);
    }

    public String extractLatestVersionFromMetadataXML(final String baseUrl) throws ParserConfigurationException,
            IOException, URISyntaxException, java.lang.InterruptedException, SAXException {

        // The body is parsed whatever the HTTP status is; a body that is not XML makes parse throw
        // SAXException.
        HttpResponse<InputStream> metadataXML = getFileFromUri(baseUrl, "maven-metadata.xml");

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so remote metadata cannot pull in external entities
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // Returns the text of the first <latest> element; if there is no such element, item(0) is
        // null and a NullPointerException follows.
        return factory
                .newDocumentBuilder()
                .parse(metadataXML.body())
                .getElementsByTagName("latest")
                .item(0)
                .getFirstChild()
                .getNodeValue();
    }

    private HttpResponse<InputStream> getFileFromUri(final String baseUrl, final String addition)
            throws URISyntaxException, IOException, java.lang.InterruptedException {

        // Joined by plain concatenation, for example ".../ojdbc-provider-oci/" +
        // "maven-metadata.xml", so baseUrl must end with "/".
        HttpRequest httpRequest = HttpRequest.newBuilder()
                .uri(new URI(baseUrl + addition))
                .GET()
                .build();
        // The body is returned as an unread stream, which the caller consumes by parsing it.
        return httpClient.send(httpRequest, (info) -> HttpResponse.BodySubscribers.ofInputStream());
    }

}
