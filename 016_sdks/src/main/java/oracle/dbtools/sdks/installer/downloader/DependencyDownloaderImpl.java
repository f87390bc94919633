/*
 * Resolves a Maven artifact's runtime dependency tree from a Maven repository and downloads the
 * jars into a local directory, and separately lists JDBC extension artifacts through a Maven
 * search query. downloadDependencies drives the work: it prepares the directory, fetches the
 * selected jar and POM, then parsePomForDependencies walks dependency POMs recursively, filling
 * dependencySet before the jars are downloaded. For each POM, parent and imported BOM POMs are
 * read first by parsePomForMetadata, which fills a shared property map and the managed-dependency
 * catalog in resolvedDependencies that later lookups read for versions and scopes. Missing
 * versions and version ranges are resolved against the repository's maven-metadata.xml, and
 * downloaded jars and temporary POMs pass through verifyChecksum. All collections are instance
 * fields that accumulate across calls, so one instance carries the state of the resolution it is
 * used for.
 */
package oracle.dbtools.sdks.installer.downloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.sdks.config.SDKSConfig;
import oracle.dbtools.sdks.exceptions.DirectoryNotCreatedException;
import oracle.dbtools.sdks.exceptions.ErrorReadingDependenciesException;
import oracle.dbtools.sdks.exceptions.FailedDownloadPomException;
import oracle.dbtools.sdks.exceptions.FailedFetchingVersionsException;
import oracle.dbtools.sdks.exceptions.FailedParsingPomException;
import oracle.dbtools.sdks.exceptions.NoStableVersionsException;
import oracle.dbtools.sdks.installer.SDKSMessages;
import oracle.dbtools.sdks.installer.utils.DependenciesTxtLoader;
import oracle.dbtools.sdks.installer.utils.InstallerFilePaths;
import oracle.dbtools.sdks.installer.utils.SecureXmlFactories;
import oracle.dbtools.sdks.messages.SDKSMessenger;
import oracle.sql.json.OracleJsonArray;
import oracle.sql.json.OracleJsonFactory;
import oracle.sql.json.OracleJsonObject;
import oracle.sql.json.OracleJsonValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DependencyDownloaderImpl implements DependencyDownloader {

	/**
	 * Decides at class load how isNew checks for existing artifacts: when this class sits in a
	 * named module the installed-dependency registry is consulted, otherwise the dependencies text
	 * resource is scanned.
	 */
	private static final boolean USING_JPMS = DependencyDownloaderImpl.class.getModule().isNamed();

	/**
	 * Managed-dependency catalog built from dependencyManagement sections of parents, BOMs and the
	 * POMs themselves, keyed "groupId:artifactId" plus ":classifier" when one is present; it
	 * supplies default versions and scopes for dependencies that omit them.
	 */
	private final Map<String, DependencyInfo> resolvedDependencies = new HashMap<>();
	/**
	 * Absolute, normalized paths of POMs already walked by parsePomForDependencies; a path seen
	 * before makes that method return without reparsing it.
	 */
	private final Set<String> parsedPoms = new HashSet<>();
	/**
	 * Scopes whose dependencies are not downloaded; the constructor fills it with test, provided
	 * and system, and any other scope, including a default of compile, is followed.
	 */
	private final Set<String> SKIPPED_SCOPES = new HashSet<>();
	/**
	 * Filled by listAvailableJDBCExtensions and returned as is, so a second call on the same
	 * instance appends to the entries of the first.
	 */
	private final List<DependencyInfo> availablePackages = new ArrayList<>();
	/**
	 * Every dependency chosen for download; a failed add means an equal entry is already here, and
	 * that is what stops the same dependency's POM being walked again.
	 */
	private final Set<DependencyInfo> dependencySet = new HashSet<>();
	/**
	 * Stack of the dependencies currently being walked, outermost first, used only to print a
	 * "Dependency path" chain when a POM fails to parse.
	 */
	private final Deque<String> resolutionPath = new ArrayDeque<>();
	/**
	 * Notes on skipped dependencies and imported BOMs, printed in failure messages only in verbose
	 * or debug mode and cleared after a successful download.
	 */
	private final List<String> verboseDiagnostics = new ArrayList<>();
	/**
	 * The first POM failure of this instance; once set it is never reset, every later
	 * parsePomForDependencies call returns at once, and every level of the recursion rethrows this
	 * same object.
	 */
	private Exception firstException;

	public DependencyDownloaderImpl() {
		SKIPPED_SCOPES.add("test");
		SKIPPED_SCOPES.add("provided");
		SKIPPED_SCOPES.add("system");
	}

	/**
	 * Delegates to SecureXmlFactories for each parse; callers that look up elements by namespace
	 * enable namespace awareness on the returned factory themselves.
	 */
	private DocumentBuilderFactory createSecureDocumentBuilderFactory() throws Exception {
		return SecureXmlFactories.newDocumentBuilderFactory();
	}

	/**
	 * Queries the Maven search service for every artifact in the com.oracle.database.jdbc group
	 * and keeps the provider extensions, each with the latest version reported by the search. Only
	 * an HTTP 200 reply is parsed; any other status, or a JSON body lacking response.docs, ends in
	 * an exception carrying the URL.
	 */
	public List<DependencyInfo> listAvailableJDBCExtensions() throws Exception {
		// Construct the Maven Central Search URL
		String url = getMavenSearchUrl("FETCH_EXTENSIONS", "com.oracle.database.jdbc");

		// Open HTTP connection
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");

		// Check if the request was successful
		int responseCode = connection.getResponseCode();

		// 200 is the HTTP response code for "OK"
		if (responseCode == HttpURLConnection.HTTP_OK) {
			// Read the response from Maven Central
			OracleJsonFactory JSON_FACTORY = new OracleJsonFactory();
			// The response body is read as JSON through the Oracle JSON factory; the reader is
			// closed by try-with-resources, and read or parse IOExceptions are rewrapped with the
			// URL.
			try (InputStreamReader reader = new InputStreamReader(connection.getInputStream())) {
				OracleJsonObject jsonResponse = JSON_FACTORY.createJsonTextValue(reader).asJsonObject();
	
				// Validate that the response contains the expected fields
				if (!jsonResponse.containsKey("response")) {
					throw new Exception("Failed to parse response from Maven Central. The JSON response does not contain the expected 'response' field. URL: " + url + ". Response: " + jsonResponse);
				}
	
				OracleJsonObject responseObject = jsonResponse.get("response").asJsonObject();
				if (!responseObject.containsKey("docs")) {
					throw new Exception("Failed to parse response from Maven Central. The JSON response's 'response' field does not contain the expected 'docs' field. URL: " + url + ". Response: " + jsonResponse);
				}
	
				OracleJsonArray docs = responseObject.get("docs").asJsonArray();
	
				// Iterate through the docs and create DependencyInfo objects
				for (int i = 0; i < docs.size(); i++) {
					OracleJsonObject doc = docs.getObject(i);
	
					// An artifact "ojdbc-provider-x" is kept, "ojdbc-provider-common" is dropped,
					// and docs with no "a" field or any other prefix are ignored; the classifier
					// stays null so the plain jar is meant.
					if (doc.getString("a") != null && doc.getString("a").startsWith("ojdbc-provider-") && !doc.getString("a").equals("ojdbc-provider-common")) {
						DependencyInfo extensionPackage = new DependencyInfo(
								doc.getString("g"),             // groupId
								doc.getString("a"),             // artifactId
								doc.getString("latestVersion"), // latest version
								null  // classifier (none for jar package)
						);

						availablePackages.add(extensionPackage);
					}
	
				}
	
				// This returns the shared field itself rather than a new list.
				return availablePackages;
			} catch (IOException e) {
				throw new Exception("Failed to read or parse the JSON response from Maven Central. Ensure the network is accessible and Maven Central is reachable. URL: " + url, e);
			}
		} else {
			// Enhanced error message for non-200 response codes
			throw new Exception("Failed to fetch extensions from Maven Central. HTTP response code: " + responseCode +
					". URL: " + url +
					". This could be caused by network issues, incorrect proxy configuration, or Maven Central being unavailable.");
		}
	}
	
	/**
	 * Creates the directory and any missing parents when absent, then reports either creation or
	 * reuse with its absolute normalized path; any creation failure becomes
	 * DirectoryNotCreatedException.
	 */
	private void ensurePath(String path, ScriptRunnerContext ctx) throws Exception {
		Path path1 = Paths.get(path);

		SDKSMessenger sdksmessenger = new SDKSMessenger(ctx);
		if (Files.notExists(path1)) {
			try {
				Files.createDirectories(path1);
			} catch (Exception e) {
				throw new DirectoryNotCreatedException("Error creating directory");
			}
			sdksmessenger.directoryCreationMsg(normalizePath(path1.toAbsolutePath().toString()));
		} else {
			sdksmessenger.directoryUsageMsg(normalizePath(path1.toAbsolutePath().toString()));
		}
	}

	/**
	 * Steps must run in this order: directory, selected jar, selected POM, version, POM walk, then
	 * dependency jars, because the walk fills dependencySet, which the final loop downloads. The
	 * returned DependencyInfo carries the resolved version, so a caller passing a null version
	 * gets the latest stable one back.
	 */
	public DependencyInfo downloadDependencies(DependencyInfo selectedPackage, String path, ScriptRunnerContext ctx) throws Exception {
		SDKSMessenger sdksmessenger = new SDKSMessenger(ctx);

		// ensure download path
		try {
			ensurePath(path, ctx);
		} catch (Exception e) {
			throw new DirectoryNotCreatedException(SDKSMessages.getString("DIRECTORY_NOT_CREATED_EXCEPTION"), e);
		}

		sdksmessenger.downloadingSdkAndDepsMsg(selectedPackage.artifactId);

		// download selected package jar
		if (isNew(selectedPackage.artifactId)) {
			// Skipped when isNew reports the artifact already present; the "downloaded" message
			// that follows is sent either way.
			downloadDependency(selectedPackage, path, ctx);
		}
		sdksmessenger.sdkDownloadedMsg(selectedPackage.artifactId);

		/* parse selected package for transitive dependencies */

		// download package pom file and add transitive dependencies to the dependencySet.
		Path pomPath;

		sdksmessenger.downloadingPomMsg(selectedPackage.artifactId);
		try {
			// downloadPomFile resolves the latest version on its own when the package version is
			// null, and stores the POM in the download directory rather than a temporary file.
			pomPath = downloadPomFile(selectedPackage.groupId, selectedPackage.artifactId, selectedPackage.version, path, ctx);
		} catch (Exception e) {
			throw new FailedDownloadPomException(SDKSMessages.getString("FAILED_DOWNLOAD_POM_EXCEPTION"), e);
		}

		sdksmessenger.pomDownloadedMsg(selectedPackage.artifactId);

		String version;

		// if no version specified determine latest version.
		try {
			// With no version given, the latest stable version is fetched again here;
			// fetchLatestVersionNoPrint turns any fetch failure into
			// FailedFetchingVersionsException, which this block wraps as
			// NoStableVersionsException.
			version = selectedPackage.version == null ? fetchLatestVersionNoPrint(selectedPackage.groupId, selectedPackage.artifactId, ctx) : selectedPackage.version;
		} catch (Exception e) {
			throw new NoStableVersionsException(SDKSMessages.getString("NO_STABLE_VERSIONS_EXCEPTION"), e);
		}

		try {
			// The top POM starts with no inherited properties; its own parent chain supplies them
			// inside the walk.
			parsePomForDependencies(pomPath,null, ctx);
		} catch (FailedParsingPomException e) {
			throw new FailedParsingPomException(e.getMessage(), e);
		}

		/* download dependencies */
		sdksmessenger.downloadingDepsMsg(selectedPackage.artifactId);

		// Artifact ids of the form "ojdbc" followed only by digits, such as "ojdbc11", are never
		// downloaded here, while "ojdbc-provider-x" does not match and is handled like any other
		// dependency.
		for (DependencyInfo dependency : dependencySet) {
			// ojdbc driver jars are never downloaded here
			if (isNew(dependency.artifactId) && !dependency.artifactId.matches("ojdbc\\d+")) {
				sdksmessenger.downloadingSpecDepMsg(dependency.artifactId);
				downloadDependency(dependency, path, ctx);
				sdksmessenger.specDepDownloadedMsg(dependency.artifactId);
			}
		}
		sdksmessenger.allDepsDownloadedMsg(selectedPackage.artifactId);

		// Diagnostics are cleared only on this success path, so a failure leaves them for the
		// message built during that run.
		verboseDiagnostics.clear();
		return new DependencyInfo(selectedPackage.groupId, selectedPackage.artifactId, version, selectedPackage.classifier);
	}

	/**
	 * Scans the dependencies text resource line by line and reports an artifact as new only when
	 * no line contains its name; the match is a substring test, so name "ojdbc" is already present
	 * if any line holds "ojdbc11". Read errors become ErrorReadingDependenciesException.
	 */
	private boolean isNewUsingDependenciesTxt(String dependencyName) throws Exception{
		// check if new dependency
		BufferedReader dependenciesTxtReader = null;
		dependenciesTxtReader = DependenciesTxtLoader.loadDependencies();
		try {

		/* check if these dependencies have already been downloaded */
		String lineOfDependenciesTxt;
		try {
			lineOfDependenciesTxt = dependenciesTxtReader.readLine();
		} catch (IOException e) {
			throw new ErrorReadingDependenciesException(SDKSMessages.getString("ERROR_READING_DEPENDENCIES_EXCEPTION"), e);
		}

		/* if the line contains the string these deps do not need to be downloaded */
		while (lineOfDependenciesTxt != null) {
			if (lineOfDependenciesTxt.contains(dependencyName)) {
				return false;
			} else {
				try {
					lineOfDependenciesTxt = dependenciesTxtReader.readLine();
				} catch (IOException e) {
					throw new ErrorReadingDependenciesException(SDKSMessages.getString("ERROR_READING_DEPENDENCIES_EXCEPTION"), e);
				}
			}
		}
		return true;
		} finally {
			// The reader is closed in finally so both the early false return and the read-error
			// paths release it.
			dependenciesTxtReader.close();
		}
	}

	/**
	 * Both strategies answer by artifact id alone; groupId and version play no part in whether an
	 * artifact counts as already provided.
	 */
	boolean isNew(String dependencyName) throws Exception {
		if (USING_JPMS) {
			return isNewUsingJarFiles(dependencyName);
		} else {
			return isNewUsingDependenciesTxt(dependencyName);
		}
	}

	/**
	 * New means the installed-dependency registry holds no entry for this artifact id.
	 */
	private boolean isNewUsingJarFiles(String dependencyName) {
		return InstalledDependencies.instance().dependency(dependencyName) == null;
	}

	/**
	 * POM file location inside the download directory, built from artifact id and version with a
	 * .pom extension by InstallerFilePaths.
	 */
	Path resolvePomPath(String downloadPath, String artifactId, String version) {
		return InstallerFilePaths.resolveFile(Paths.get(downloadPath), ".pom", artifactId, version);
	}

	/**
	 * The classifier is passed to InstallerFilePaths only when non-null, so jars with and without
	 * one get different file names.
	 */
	Path resolveDependencyPath(String downloadPath, String artifactId, String version, String classifier) {
		if (classifier == null) {
			return InstallerFilePaths.resolveFile(Paths.get(downloadPath), ".jar", artifactId, version);
		}
		return InstallerFilePaths.resolveFile(Paths.get(downloadPath), ".jar", artifactId, version, classifier);
	}

	/**
	 * Fetches the selected package's POM into the download directory, replacing any file already
	 * there; unlike downloadPom, this copy is not checksum-verified. Version lookup and download
	 * failures both surface as FailedDownloadPomException.
	 */
	private Path downloadPomFile(String groupId, String artifactId, String version, String downloadPath, ScriptRunnerContext ctx) throws Exception {
		if (version == null) {
			try {
				version = fetchLatestVersion(groupId, artifactId, ctx);
			} catch (Exception e) {
				throw new FailedDownloadPomException(SDKSMessages.getString("FAILED_DOWNLOAD_POM_EXCEPTION"), e);
			}
		}

		// Construct the URL to download the POM file
		String url = getMavenRepoUrl("DOWNLOAD_POM", groupId.replace(".", "/"), artifactId, version, null);
		Path pomPath = resolvePomPath(downloadPath, artifactId, version);

		try (InputStream in = new URL(url).openStream()) {
			// Copy the POM file to the local directory
			Files.copy(in, pomPath, StandardCopyOption.REPLACE_EXISTING);
			return pomPath;
		} catch (Exception e) {
			throw new FailedDownloadPomException(SDKSMessages.getString("FAILED_DOWNLOAD_POM_EXCEPTION"), e);
		}
	}

	/**
	 * Walks one POM: the parent chain and dependencyManagement set up properties and the managed
	 * catalog, then each direct dependency is filtered, given a version, added to dependencySet
	 * and, when newly added, has its own POM downloaded and walked in turn.
	 */
	private void parsePomForDependencies(Path pomPath, Map<String, String> inheritedProperties, ScriptRunnerContext ctx) throws Exception {
		// Stops all further work on this instance after the first failure, so sibling dependencies
		// are not processed once one branch has failed.
		if (firstException != null) {
			return;
		}
		// Keying by absolute normalized path means two relative spellings of the same file count
		// as one POM.
		String pomKey = pomPath.toAbsolutePath().normalize().toString();
		if (!parsedPoms.add(pomKey)) {
			return;
		}

		try {
			DocumentBuilderFactory dbFactory = createSecureDocumentBuilderFactory();
			dbFactory.setNamespaceAware(true); // Enable namespace awareness
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(pomPath.toFile());
			doc.getDocumentElement().normalize();

			// Start with properties inherited from the parent POM.
			Map<String, String> properties = inheritedProperties == null ? new HashMap<>() : new HashMap<>(inheritedProperties);

			// The parent is read before this POM's own properties are collected, so a property
			// defined in both ends with the child's value.
			handleParentPom(doc, properties, ctx);

			// Collect all properties from the current document
			collectProperties(doc, properties);

			// Resolve placeholders in dependency management section
			resolveDependencyManagement(doc, properties, pomPath, ctx);

		// Extract all dependency nodes using XPath
		NodeList nodeList = extractDependencies(doc);

		// Iterate and process dependencies, resolving placeholders where necessary
		// NodeList doesn't support enhanced for-loop.
		for (int i = 0; i < nodeList.getLength(); i++) {
				Element depElement = (Element) nodeList.item(i);
				if (depElement != null) {
					String rawGroupId = extractTextContent(depElement, "groupId");
					String rawArtifactId = extractTextContent(depElement, "artifactId");

					if (rawGroupId != null && rawArtifactId != null) {
						// Only whole-value placeholders are substituted, so "${x}" is replaced
						// from the property map but "a-${x}" is used verbatim.
						String depGroupId = resolvePlaceholder(rawGroupId, properties);
						String depArtifactId = resolvePlaceholder(rawArtifactId, properties);

						// Skipped when an exclusion nested in this dependency element names this
						// same groupId and artifactId.
						if (isExcluded(depElement, depGroupId, depArtifactId)) {
							continue;
						}

						// Skip downloading if the dependency is optional
						if (depElement.getElementsByTagNameNS(getMavenPomNameSpace(), "optional").getLength() > 0) {
							String optional = extractTextContent(depElement, "optional");
							// An optional element reading "true" in any letter case skips the
							// dependency; any other text, or an empty element, keeps it.
							if (Boolean.parseBoolean(optional)) {
								continue;
							}
						}

						String depClassifier = null;

						if (depElement.getElementsByTagNameNS(getMavenPomNameSpace(), "classifier").getLength() > 0) {
							depClassifier = resolvePlaceholder(extractTextContent(depElement, "classifier"), properties);
						}

						// Example: group "g", artifact "a", classifier "c" gives key "g:a:c", and
						// without a classifier "g:a"; this is the same form used as catalog keys
						// in resolvedDependencies.
						String key = depGroupId + ":" + depArtifactId + (depClassifier != null ? ":" + depClassifier : "");
						String scope = "compile";
						// Scope precedence: explicit scope element, then the managed entry for the
						// same key, then compile.
						if (depElement.getElementsByTagNameNS(getMavenPomNameSpace(), "scope").getLength() > 0) {
							scope = resolvePlaceholder(extractTextContent(depElement, "scope"), properties);
						} else if (resolvedDependencies.containsKey(key)) {
							scope = resolvedDependencies.get(key).scope;
						}
						if (SKIPPED_SCOPES.contains(scope)) {
							addVerboseDiagnostic("Skipping " + key + " because scope is " + scope + ".");
							continue;
						}
						// Artifacts the running tool already has are neither downloaded nor
						// walked, so their own dependencies are not followed either.
						if (!isNew(depArtifactId)) {
							addVerboseDiagnostic("Skipping " + key + " because SQLcl already provides this artifact.");
							continue;
						}

						// Resolve the version based on the previous version or fetch the latest version if missing
						String depVersion = resolveVersion(depElement, depGroupId, depArtifactId, properties, ctx);

						// Handle version ranges
						if (depVersion != null && (depVersion.contains("[") || depVersion.contains("("))) {
							// A value such as "[1.0,2.0)" is swapped for a concrete version from
							// repository metadata before it goes into the DependencyInfo.
							depVersion = resolveVersion(depGroupId, depArtifactId, depVersion, ctx);
						}

						// Add the resolved dependency to the set
						DependencyInfo dependency = new DependencyInfo(depGroupId, depArtifactId, depVersion, depClassifier);
						// Only a first-time addition leads to downloading and walking its POM,
						// which bounds the recursion when dependencies form cycles.
						if (dependencySet.add(dependency)) {
							resolutionPath.addLast(dependency.toString());
							try {
								Path depPomPath = downloadPom(depGroupId, depArtifactId, depVersion);
								if (depPomPath != null) {
									try {
										// Each dependency POM is walked with fresh properties;
										// nothing from the current POM is passed down.
										parsePomForDependencies(depPomPath, null, ctx);
									} finally {
										// The temporary POM is removed even when walking it
										// throws.
										Files.deleteIfExists(depPomPath);
									}
								}
							} finally {
								// Popped in finally so the chain stays balanced whether the nested
								// walk succeeds or fails.
								resolutionPath.removeLast();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Only the innermost failure builds a message, while resolutionPath still holds the
			// full chain down to the failing dependency; outer levels rethrow that same exception.
			if (firstException == null) {
				firstException = new FailedParsingPomException(buildPomFailureMessage(e, ctx), e);
			}
			throw firstException;
		}
	}

	/**
	 * Message layout: the localized failure text, the root cause's message when not blank, the
	 * chain as "Dependency path: a -> b -> c", resolver diagnostics in verbose or debug mode, and
	 * a closing hint about -debug, each on its own line.
	 */
	private String buildPomFailureMessage(Exception e, ScriptRunnerContext ctx) {
		StringBuilder message = new StringBuilder(SDKSMessages.getString("FAILED_PARSING_POM_EXCEPTION"));
		String rootMessage = rootCauseMessage(e);
		if (!rootMessage.isBlank()) {
			message.append(System.lineSeparator()).append(rootMessage);
		}
		if (!resolutionPath.isEmpty()) {
			message.append(System.lineSeparator()).append("Dependency path: ").append(String.join(" -> ", resolutionPath));
		}
		if ((SDKSConfig.isVerbose(ctx) || SDKSConfig.isDebug(ctx)) && !verboseDiagnostics.isEmpty()) {
			message.append(System.lineSeparator()).append("Resolver details:");
			for (String diagnostic : verboseDiagnostics) {
				message.append(System.lineSeparator()).append("- ").append(diagnostic);
			}
		}
		message.append(System.lineSeparator()).append("Use -debug to include the Java stack trace.");
		return message.toString();
	}

	/**
	 * Follows getCause to the innermost throwable and returns its message, or an empty string when
	 * that message is null.
	 */
	private String rootCauseMessage(Throwable throwable) {
		Throwable cursor = throwable;
		while (cursor.getCause() != null) {
			cursor = cursor.getCause();
		}
		return cursor.getMessage() == null ? "" : cursor.getMessage();
	}

	private void addVerboseDiagnostic(String diagnostic) {
		verboseDiagnostics.add(diagnostic);
	}

	/**
	 * Reads the first parent element of the project and merges the parent POM's metadata into the
	 * same property map, recursing through grandparents via parsePomForMetadata. A POM without a
	 * parent leaves the map unchanged.
	 */
	private void handleParentPom(Document doc, Map<String, String> properties, ScriptRunnerContext ctx) throws Exception {
		XPathFactory xPathFactory = XPathFactory.newInstance();
		XPath xpath = xPathFactory.newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				if ("".equals(prefix)) {
					return getMavenPomNameSpace(); // Bind the Maven POM namespace to an empty prefix
				}
				return null;
			}
			public String getPrefix(String namespaceURI) {
				return null;
			}
			public Iterator<String> getPrefixes(String namespaceURI) {
				return null;
			}
		});

		// The expression matches on local-name(), so it finds the element whatever namespace the
		// POM declares; the namespace context set above is not consulted by this path.
		XPathExpression expr = xpath.compile("/*[local-name()='project']/*[local-name()='parent']");
		NodeList parentNodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

		if (parentNodes.getLength() > 0) {
			Element parentElement = (Element) parentNodes.item(0);
			String parentGroupId = extractTextContent(parentElement, "groupId");
			String parentArtifactId = extractTextContent(parentElement, "artifactId");
			String parentVersion = extractTextContent(parentElement, "version");

			// Download the parent POM
			Path parentPomPath = downloadPom(parentGroupId, parentArtifactId, parentVersion);
			if (parentPomPath != null) {
				// Parse the parent POM for properties. Parent/BOM-defined dependencies are
				// dependency-management inputs, not direct project dependencies, so only the
				// resolved dependency-management catalog is retained here.
				try {
					// The parent writes into the caller's own property map and into
					// resolvedDependencies; its direct dependencies are not added to
					// dependencySet.
					parsePomForMetadata(parentPomPath, properties, ctx);
				} finally {
					Files.deleteIfExists(parentPomPath);
				}
			}
		}
	}

	/**
	 * Loads a parent or BOM POM purely for its properties and managed dependencies, running the
	 * same parent-then-properties-then-management order as a full walk, but never reading its
	 * dependencies section.
	 */
	private void parsePomForMetadata(Path pomPath, Map<String, String> properties, ScriptRunnerContext ctx) throws Exception {
		DocumentBuilderFactory dbFactory = createSecureDocumentBuilderFactory();
		dbFactory.setNamespaceAware(true); // Enable namespace awareness
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(pomPath.toFile());
		doc.getDocumentElement().normalize();

		// Handle parent POMs for metadata
		handleParentPom(doc, properties, ctx);

		// Collect properties for metadata
		collectProperties(doc, properties);

		// Resolve dependency management for metadata
		resolveDependencyManagement(doc, properties, pomPath, ctx);
	}

	/**
	 * Records each managed dependency of the first dependencyManagement section, or, for a type
	 * pom with scope import, pulls that BOM's management and properties in recursively. Any
	 * failure, including one from an imported BOM, is wrapped as FailedParsingPomException.
	 */
	private void resolveDependencyManagement(Document doc, Map<String, String> properties, Path pomPath, ScriptRunnerContext ctx) throws Exception {
		try {
			XPathFactory xPathFactory = XPathFactory.newInstance();
			XPath xpath = xPathFactory.newXPath();
			xpath.setNamespaceContext(new NamespaceContext() {
				public String getNamespaceURI(String prefix) {
					if ("".equals(prefix)) {
						return getMavenPomNameSpace(); // Bind the Maven POM namespace to an empty prefix
					}
					return null;
				}

				public String getPrefix(String namespaceURI) {
					return null;
				}

				public Iterator<String> getPrefixes(String namespaceURI) {
					return null;
				}
			});

			XPathExpression expr = xpath.compile("/*[local-name()='project']/*[local-name()='dependencyManagement']");
			NodeList dependencyManagementNodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

		if (dependencyManagementNodes.getLength() > 0) {
			Element dependencyManagement = (Element) dependencyManagementNodes.item(0);

			// getElementsByTagNameNS searches all descendants in the Maven POM namespace, so
			// managed dependencies written under another namespace are not found.
			NodeList managedDependencies = dependencyManagement.getElementsByTagNameNS(getMavenPomNameSpace(), "dependency");
			for (int j = 0; j < managedDependencies.getLength(); j++) {
				Element managedDep = (Element) managedDependencies.item(j);

				// Resolve placeholders in groupId and artifactId using inherited properties
				String groupId = resolvePlaceholder(getTextContentSafely(managedDep, "groupId"), properties);
				String artifactId = resolvePlaceholder(getTextContentSafely(managedDep, "artifactId"), properties);

				String version = null;
				if (managedDep.getElementsByTagNameNS(getMavenPomNameSpace(), "version").getLength() > 0) {
					version = resolvePlaceholder(getTextContentSafely(managedDep, "version"), properties);
				}

				String scope = "compile";
				if (managedDep.getElementsByTagNameNS(getMavenPomNameSpace(), "scope").getLength() > 0) {
					scope = getTextContentSafely(managedDep, "scope");
				}

				boolean isBom = false;
				if (managedDep.getElementsByTagNameNS(getMavenPomNameSpace(), "type").getLength() > 0) {
					String type = getTextContentSafely(managedDep, "type");
					// The scope compared here is the raw trimmed text, without placeholder
					// substitution.
					isBom = "pom".equals(type) && "import".equals(scope);
				}

				if (isBom) {
					// Download and parse the BOM
					Path bomPomPath = downloadPom(groupId, artifactId, version);
					if (bomPomPath != null) {
						addVerboseDiagnostic("Importing dependency management from " + groupId + ":" + artifactId + ":" + version + ".");
						try {
							// The BOM merges into the same property map and catalog as the
							// importing POM, so its entries are later overwritten by management
							// entries that follow it.
							parsePomForMetadata(bomPomPath, properties, ctx);
						} finally {
							Files.deleteIfExists(bomPomPath);
						}
					}
					} else {
						String classifier = null;
						if (managedDep.getElementsByTagNameNS(getMavenPomNameSpace(), "classifier").getLength() > 0) {
							classifier = resolvePlaceholder(managedDep.getElementsByTagNameNS(getMavenPomNameSpace(), "classifier").item(0).getTextContent(), properties);
						}

						String key = groupId + ":" + artifactId + (classifier != null ? ":" + classifier : "");
						DependencyInfo dep = new DependencyInfo(groupId, artifactId, version, classifier);
						dep.scope = scope;
						// A later entry with the same key replaces an earlier one; because parents
						// are handled first, a child's managed version or scope wins over its
						// parent's.
						resolvedDependencies.put(key, dep); // Store managed dependencies
					}
				}
			}
		} catch (Exception e) {
			// The localized message replaces the cause's text, which stays reachable through the
			// cause chain.
			throw new FailedParsingPomException(SDKSMessages.getString("FAILED_PARSING_POM_EXCEPTION"), e);
		}
	}

	/**
	 * Returns the trimmed text of the first matching descendant in the Maven POM namespace, or
	 * null when there is none.
	 */
	private String getTextContentSafely(Element parent, String tagName) {
		NodeList nodes = parent.getElementsByTagNameNS(getMavenPomNameSpace(), tagName);
		return nodes.getLength() > 0 && nodes.item(0) != null ? nodes.item(0).getTextContent().trim() : null;
	}

	private NodeList extractDependencies(Document doc) throws Exception {
		XPathFactory xPathFactory = XPathFactory.newInstance();
		XPath xpath = xPathFactory.newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				if ("".equals(prefix)) {
					return getMavenPomNameSpace(); // Bind the Maven POM namespace to an empty prefix
				}
				return null;
			}
			public String getPrefix(String namespaceURI) {
				return null;
			}
			public Iterator<String> getPrefixes(String namespaceURI) {
				return null;
			}
		});

		// Select the direct dependencies of the project element
		XPathExpression expr = xpath.compile("//*[local-name()='project']/*[local-name()='dependencies']/*[local-name()='dependency']");
		// The query takes dependency elements directly under a project's dependencies element, so
		// entries under dependencyManagement are not selected; the leading "//" also accepts a
		// project element at any depth.
		NodeList nodeList = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
		return nodeList;
	}

	/**
	 * Compares each nested exclusion's groupId and artifactId with the given coordinates by exact,
	 * case-sensitive equality; exclusions missing either field are ignored.
	 */
	private boolean isExcluded(Element depElement, String depGroupId, String depArtifactId) {
		NodeList exclusions = depElement.getElementsByTagNameNS(getMavenPomNameSpace(), "exclusion");
		for (int j = 0; j < exclusions.getLength(); j++) {
			Element exclusion = (Element) exclusions.item(j);
			String excludedGroupId = extractTextContent(exclusion, "groupId");
			String excludedArtifactId = extractTextContent(exclusion, "artifactId");
			if (excludedGroupId != null && excludedArtifactId != null) {
				if (depGroupId.equals(excludedGroupId) && depArtifactId.equals(excludedArtifactId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Version precedence: explicit version element with placeholder substitution, then a managed
	 * entry under "groupId:artifactId", then the latest stable version from repository metadata.
	 * The two-part key matches only managed entries stored without a classifier.
	 */
	private String resolveVersion(Element depElement, String depGroupId, String depArtifactId, Map<String, String> properties, ScriptRunnerContext ctx) throws Exception {
		String key = depGroupId + ":" + depArtifactId;
		if (depElement.getElementsByTagNameNS(getMavenPomNameSpace(), "version").getLength() > 0) {
			return resolvePlaceholder(extractTextContent(depElement, "version"), properties);
		} else if (resolvedDependencies.containsKey(key)) {
			return resolvedDependencies.get(key).version;
		} else {
			return fetchLatestVersion(depGroupId, depArtifactId, ctx);
		}
	}

	/**
	 * Values not starting with "[" or "(" pass through unchanged and need no network call; ranges
	 * require the artifact's version list from the repository.
	 */
	String resolveVersion(String groupId, String artifactId, String versionRange, ScriptRunnerContext ctx) throws Exception {
		if (!versionRange.startsWith("[") && !versionRange.startsWith("(")) {
			return versionRange; // Not a range, return as is
		}
		List<String> availableVersions = fetchAvailableVersions(groupId, artifactId);
		return resolveVersionFromRange(versionRange, availableVersions);
	}

	/**
	 * Adds each child of the project's properties element to the map, then project.groupId,
	 * project.artifactId and project.version from the project's own elements. A POM without a
	 * version element keeps the project.version a parent already put in the shared map.
	 */
	private void collectProperties(Document doc, Map<String, String> properties) throws Exception {
		XPathFactory xPathFactory = XPathFactory.newInstance();
		XPath xpath = xPathFactory.newXPath();

		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				if ("".equals(prefix)) {
					return getMavenPomNameSpace(); // Bind empty prefix to Maven POM namespace
				}
				return null;
			}
			public String getPrefix(String namespaceURI) {
				return null;
			}
			public Iterator<String> getPrefixes(String namespaceURI) {
				return null;
			}
		});

		XPathExpression expr = xpath.compile("/*[local-name()='project']/*[local-name()='properties']/*");
		NodeList propertyNodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

		// NodeList doesn't support enhanced for-loop.
		for (int i = 0; i < propertyNodes.getLength(); i++) {
			Node node = propertyNodes.item(i);
			if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
				// Properties are resolved in document order against what is already in the map, so
				// a property may refer to an earlier or inherited one but not to one defined
				// later.
				properties.put(node.getNodeName(), resolvePlaceholder(node.getTextContent(), properties));
			}
		}

		// Handle specific project properties like groupId, artifactId, and version


		expr = xpath.compile("/*[local-name()='project']/*[local-name()='groupId']");
		// The project values are stored without trimming and without placeholder substitution.
		Node groupIdNode = (Node) expr.evaluate(doc, XPathConstants.NODE);
		if (groupIdNode != null && groupIdNode.getTextContent() != null) {
			properties.put("project.groupId", groupIdNode.getTextContent());
		}

		expr = xpath.compile("/*[local-name()='project']/*[local-name()='artifactId']");
		Node artifactIdNode = (Node) expr.evaluate(doc, XPathConstants.NODE);
		if (artifactIdNode != null && artifactIdNode.getTextContent() != null) {
			properties.put("project.artifactId", artifactIdNode.getTextContent());
		}

		expr = xpath.compile("/*[local-name()='project']/*[local-name()='version']");
		Node versionNode = (Node) expr.evaluate(doc, XPathConstants.NODE);
		if (versionNode != null && versionNode.getTextContent() != null) {
			properties.put("project.version", versionNode.getTextContent());
		}
	}

	/**
	 * Example: "${v}" with v mapped to "1.2" returns "1.2"; "${w}" with no entry returns "${w}"
	 * itself; null stays null. The lookup happens once, so a value that is itself a placeholder is
	 * not expanded further.
	 */
	private String resolvePlaceholder(String value, Map<String, String> properties) {
		if (value == null) {
			return null;
		}
		if (value.startsWith("${") && value.endsWith("}")) {
			String key = value.substring(2, value.length() - 1);
			return properties.getOrDefault(key, value);
		}
		return value;
	}

	/**
	 * Downloads a POM to a new temporary file and verifies its checksum; callers own the returned
	 * file and delete it after parsing. Any failure deletes the temporary file and is rethrown
	 * with the coordinates and URL.
	 */
	Path downloadPom(String groupId, String artifactId, String version) throws Exception {
		String pomUrl = getMavenRepoUrl("DOWNLOAD_POM", groupId, artifactId, version, null);
		String baseChecksumUrl = pomUrl;

		// Download the POM file to a temporary path
		Path tempFile = Files.createTempFile(artifactId + "-" + version, ".pom");
		// The groupId is passed with dots, as getMavenRepoUrl converts them to slashes itself.
		try (InputStream in = new URL(pomUrl).openStream()) {
			Files.copy(in, tempFile, StandardCopyOption.REPLACE_EXISTING);

			// Verify the checksum
			if (!verifyChecksum(tempFile, baseChecksumUrl)) {
				throw new Exception("Checksum verification failed for POM: " + artifactId + " - File removed.");
			}
			return tempFile;
		} catch (Exception e) {
			// The temporary file is removed on every failure path, including a checksum mismatch,
			// where verifyChecksum may already have deleted it.
			Files.deleteIfExists(tempFile);
			throw new Exception("Failed to download POM file for artifact: " + groupId + ":" + artifactId + ":" + version +
					". URL: " + pomUrl + ". Ensure the artifact exists and the repository is reachable." + "\n" + e.getMessage(), e);
		}
	}

	/**
	 * Downloads one jar into the download directory under the name from resolveDependencyPath,
	 * fetching the latest stable version when none is set, then verifies the checksum. Any failure
	 * is rethrown with full coordinates, URL and the underlying message.
	 */
	private void downloadDependency(DependencyInfo dependency, String downloadPath, ScriptRunnerContext ctx) throws Exception {
		String depGroupId = dependency.groupId;
		String depArtifactId = dependency.artifactId;

		String depVersion = dependency.version == null ? fetchLatestVersionNoPrint(depGroupId, depArtifactId, ctx) : dependency.version;
		String depClassifier = dependency.classifier; // Directly use the classifier from DependencyInfo

		// Construct the URL for downloading the dependency JAR
		String depUrl = getMavenRepoUrl("DOWNLOAD_JAR", dependency.groupId.replace(".", "/"), dependency.artifactId, depVersion, dependency.classifier);
		// The local file name uses the same resolved version and classifier as the URL, so the
		// file matches what was fetched.
		Path filePath = resolveDependencyPath(downloadPath, depArtifactId, depVersion, depClassifier);

		try {

			// Download the JAR file
			try (InputStream in = new URL(depUrl).openStream()) {
				// The existing file is replaced, and the stream is closed before the checksum is
				// computed from the file on disk.
				Files.copy(in, filePath, StandardCopyOption.REPLACE_EXISTING);
			}

			// Verify the checksum
			if (!verifyChecksum(filePath, depUrl)) {
				throw new Exception("Checksum verification failed for: " + depArtifactId + " - File removed.");
			}

		} catch (Exception e) {
			throw new Exception("Failed to download dependency: " + depGroupId + ":" + depArtifactId + ":" + depVersion +
					(depClassifier != null ? ":" + depClassifier : "") + ". URL: " + depUrl +
					". Ensure the artifact exists and the repository is reachable." + "\n" + e.getMessage(), e);
		}
	}

	/**
	 * Returns the last stable version in maven-metadata order, not the highest by compareVersions;
	 * an empty list cannot reach the check here because fetchAvailableVersions throws first.
	 */
	String fetchLatestVersion(String groupId, String artifactId, ScriptRunnerContext ctx) throws Exception {
		List<String> availableVersions = fetchAvailableVersions(groupId, artifactId);

		if (!availableVersions.isEmpty()) {
			return availableVersions.get(availableVersions.size() - 1); // Latest version
		}
		throw new NoStableVersionsException(SDKSMessages.getString("NO_STABLE_VERSIONS_EXCEPTION"));
	}

	/**
	 * Any fetch failure, including the NoStableVersionsException that fetchAvailableVersions
	 * throws for an empty list, comes out as FailedFetchingVersionsException with a message naming
	 * the artifact and metadata URL.
	 */
	String fetchLatestVersionNoPrint(String groupId, String artifactId, ScriptRunnerContext ctx) throws FailedFetchingVersionsException, NoStableVersionsException {
		List<String> availableVersions = null;
		try {
			availableVersions = fetchAvailableVersions(groupId, artifactId);
		} catch (Exception e) {
			throw new FailedFetchingVersionsException(buildVersionFetchFailureMessage(groupId, artifactId, e, ctx), e);
		}

		if (!availableVersions.isEmpty()) {
			return availableVersions.get(availableVersions.size() - 1); // Latest version
		}
		throw new NoStableVersionsException(SDKSMessages.getString("NO_STABLE_VERSIONS_EXCEPTION"));
	}

	/**
	 * The metadata URL and artifact are always included; the root cause's class and message are
	 * appended only in verbose or debug mode.
	 */
	private String buildVersionFetchFailureMessage(String groupId, String artifactId, Exception e, ScriptRunnerContext ctx) {
		String metadataUrl = getMavenRepoUrl("FETCH_METADATA", groupId, artifactId, null, null);
		StringBuilder message = new StringBuilder(SDKSMessages.getString("FAILED_FETCHING_VERSIONS_EXCEPTION"));
		message.append(" Artifact: ").append(groupId).append(":").append(artifactId)
				.append(". Metadata URL: ").append(metadataUrl)
				.append(". Ensure the repository is reachable, and check proxy or network timeout settings.");
		if (SDKSConfig.isVerbose(ctx) || SDKSConfig.isDebug(ctx)) {
			Throwable rootCause = rootCause(e);
			message.append(" Cause: ").append(rootCause.getClass().getSimpleName());
			if (rootCause.getMessage() != null && !rootCause.getMessage().isBlank()) {
				message.append(": ").append(rootCause.getMessage());
			}
		}
		return message.toString();
	}

	/**
	 * Follows getCause to the innermost throwable; a chain ending in a self-reference is not
	 * expected from getCause, which returns null at the end.
	 */
	private Throwable rootCause(Throwable throwable) {
		Throwable cause = throwable;
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		return cause;
	}

	/**
	 * Returns the untrimmed text of the first matching descendant in the Maven POM namespace, or
	 * null; because the search covers all descendants, the first match in document order wins.
	 */
	String extractTextContent(Element e, String s) {
		Node node = e.getElementsByTagNameNS(getMavenPomNameSpace(), s).item(0);
		if (node != null) {
			return node.getTextContent();
		}
		return null;
	}

	/**
	 * Parses a Maven-style range and returns the last matching version in list order, or the upper
	 * bound when none match. Example: "[1.0,2.0)" with versions 0.9, 1.0, 1.5, 2.0 keeps 1.0 and
	 * 1.5 and returns 1.5; "[1.0,)" leaves the upper bound null and accepts everything from 1.0
	 * on.
	 */
	String resolveVersionFromRange(String range, List<String> versions) {
		String lowerBound = null;
		String upperBound = null;
		boolean lowerInclusive = false;
		boolean upperInclusive = false;

		range = range.trim();

		if (range.startsWith("[") || range.startsWith("(")) {
			lowerInclusive = range.startsWith("[");

			int commaIndex = range.indexOf(',');
			// With a comma, the text before it is the lower bound and the text between comma and
			// closing bracket is the upper bound; an empty upper part means no upper limit.
			if (commaIndex > 0) {
				lowerBound = range.substring(1, commaIndex).trim();

				if (range.endsWith("]") || range.endsWith(")")) {
					upperInclusive = range.endsWith("]");
					upperBound = range.substring(commaIndex + 1, range.length() - 1).trim();
					if (upperBound.isEmpty()) {
						upperBound = null;
					}
				}
			} else if (commaIndex < 0 && range.endsWith("]")) {
				// Without a comma, "[1.2]" pins both bounds to 1.2 inclusive, so only 1.2 matches.
				lowerBound = range.substring(1, range.length() - 1).trim();
				upperBound = lowerBound;
				upperInclusive = true;
			}
		} else {
			return range; // Not a range, return as is
		}

		// Filter the versions based on the range
		List<String> filteredVersions = new ArrayList<>();
		// Filtering keeps list order, so the result depends on the versions arriving in ascending
		// order.
		for (String version : versions) {
			if (isVersionInRange(version, lowerBound, upperBound, lowerInclusive, upperInclusive)) {
				filteredVersions.add(version);
			}
		}

		// Return the highest version in the filtered list (or the upper bound if no valid version found)
		if (!filteredVersions.isEmpty()) {
			return filteredVersions.get(filteredVersions.size() - 1); // Return the highest version in range
		}
		// May return null when nothing matches and the range has no upper bound.
		return upperBound; // Return the upper bound itself if no valid version found
	}
	/**
	 * A null bound is no limit; an equal comparison passes only when that side is inclusive, so
	 * "(1.0,2.0)" rejects both 1.0 and 2.0.
	 */
	private boolean isVersionInRange(String version, String lowerBound, String upperBound, boolean lowerInclusive, boolean upperInclusive) {
		if (lowerBound != null) {
			int comparison = compareVersions(version, lowerBound);
			if (comparison < 0 || (comparison == 0 && !lowerInclusive)) {
				return false;
			}
		}

		if (upperBound != null) {
			int comparison = compareVersions(version, upperBound);
			return comparison <= 0 && !(comparison == 0 && !upperInclusive);
		}

		return true;
	}

	/**
	 * Compares dot-separated parts numerically, treating missing parts as 0. Example: "1.10" is
	 * greater than "1.9" because 10 > 9, and "1.0" equals "1".
	 */
	private int compareVersions(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");

		int length = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < length; i++) {
			long v1 = i < parts1.length ? parseVersionPart(parts1[i]) : 0;
			long v2 = i < parts2.length ? parseVersionPart(parts2[i]) : 0;

			if (v1 != v2) {
				return Long.compare(v1, v2);
			}
		}
		return 0;
	}

	/**
	 * Uses only the leading digits of a part, at most 18 so the value always fits a long: "2-RC1"
	 * gives 2, and a part with no leading digit gives 0.
	 */
	private long parseVersionPart(String part) {
		int end = 0;
		while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}

	/**
	 * Chooses cmd-style "set" syntax when the OS name contains "win" and shell "export" syntax
	 * otherwise, joining with the platform path separator.
	 */
	private void printClasspathInstructions(String newClasspath) {
		String os = System.getProperty("os.name").toLowerCase();

		if (os.contains("win")) {
			System.out.println("To add these JARs to your classpath:");
			System.out.println("set CLASSPATH=%CLASSPATH%" + File.pathSeparator + newClasspath);
		} else {
			System.out.println("To add these JARs to your classpath:");
			System.out.println("export CLASSPATH=\"$CLASSPATH" + File.pathSeparator + newClasspath + "\"");
		}
	}

	/**
	 * Produces an absolute, normalized form for messages; an invalid path string becomes
	 * IllegalArgumentException.
	 */
	private String normalizePath(String rawPath) {
		try {
			Path path = Paths.get(rawPath);
			Path normalizedPath = path.toAbsolutePath().normalize();
			return normalizedPath.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to normalize the path: " + rawPath + ". Ensure the path is valid and accessible.", e);
		}
	}

	/**
	 * Every repository and search URL part below can be overridden through these environment
	 * variables, falling back to the given default.
	 */
	private String getEnvValue(String key, String defaultValue) {
		return System.getenv().getOrDefault(key, defaultValue);
	}

	/**
	 * Reads the artifact's maven-metadata.xml and returns stable version strings in document
	 * order. Non-200 replies and XML errors throw; a reply with no stable versions throws
	 * NoStableVersionsException.
	 */
	List<String> fetchAvailableVersions(String groupId, String artifactId) throws Exception {
		String url = getMavenRepoUrl("FETCH_METADATA", groupId, artifactId, null, null);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");

		// Timeouts apply to connecting and to each read, so an unreachable repository fails within
		// about five seconds rather than waiting indefinitely.
		connection.setConnectTimeout(5000);  // 5 seconds timeout for connection
		connection.setReadTimeout(5000);     // 5 seconds timeout for reading response
		connection.setRequestProperty("Accept", "application/xml");

		int responseCode = connection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			List<String> versions = new ArrayList<>();

			try (InputStream inputStream = connection.getInputStream()) {
				DocumentBuilderFactory factory = createSecureDocumentBuilderFactory();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(inputStream);

				// Every element named version anywhere in the document is taken, looked up without
				// namespace because this factory is not made namespace-aware.
				NodeList versionNodes = document.getElementsByTagName("version");
				for (int i = 0; i < versionNodes.getLength(); i++) {
					String version = versionNodes.item(i).getTextContent();
					if (isStableVersion(version)) {
						versions.add(version);
					}
				}

			} catch (Exception e) {
				throw new Exception("Error parsing the XML response", e);
			} finally {
				connection.disconnect();
			}

			// If there are available versions return them, otherwise throw.
			if (!versions.isEmpty()) {
				return versions;
			} else {
				throw new NoStableVersionsException(SDKSMessages.getString("NO_STABLE_VERSIONS_EXCEPTION"));
			}
		} else {
			throw new Exception("Failed to fetch metadata from " + url + ". HTTP response code: " + responseCode);
		}
	}

	/**
	 * Case-insensitive substring test: "2.0-BETA1" and "1.0-SNAPSHOT" are rejected, while
	 * "2.0-RC1" is accepted since rc is not listed.
	 */
	boolean isStableVersion(String version) {
		// Exclude pre-release versions: alpha, beta and snapshot.
		return !version.toLowerCase().matches(".*(alpha|beta|snapshot).*");
	}

	/**
	 * Builds the search URL by appending the query format to the base and filling its %s slots
	 * from params; only FETCH_EXTENSIONS is accepted.
	 */
	private String getMavenSearchUrl(String queryType, String... params) {
		String baseUrl = getEnvValue("ORACLE_JDBC_MAVEN_SEARCH_BASE_URL", "https://search.maven.org/solrsearch/select");

		switch (queryType) {
			case "FETCH_EXTENSIONS":
				String queryFormat = getEnvValue("MAVEN_SEARCH_FETCH_EXTENSIONS", "q=g:%s&wt=json");
				return String.format(baseUrl + "?" + queryFormat, (Object[]) params);
			default:
				throw new IllegalArgumentException("Invalid query type: " + queryType);
		}
	}

	/**
	 * Builds repository URLs by appending a format path to the base, so the base must end with
	 * "/". Example with groupId "a.b", artifactId "c", version "1.0": DOWNLOAD_POM gives
	 * "a/b/c/1.0/c-1.0.pom", and DOWNLOAD_JAR with classifier "x" gives "a/b/c/1.0/c-1.0-x.jar".
	 */
	String getMavenRepoUrl(String requestType, String groupId, String artifactId, String version, String classifier) {
		String baseRepoUrl = getEnvValue("MAVEN_REPO_URL", "https://repo1.maven.org/maven2/");
		switch (requestType) {
			case "FETCH_METADATA":
				String path = "%s/%s/maven-metadata.xml";
				return String.format(baseRepoUrl + path, groupId.replace(".", "/"), artifactId);
			case "DOWNLOAD_POM":
				path = getEnvValue("MAVEN_REPO_DOWNLOAD_POM", "%s/%s/%s/%s-%s.pom");
				return String.format(baseRepoUrl + path, groupId.replace(".", "/"), artifactId, version, artifactId, version);
			case "DOWNLOAD_JAR":
				path = getEnvValue("MAVEN_REPO_DOWNLOAD_JAR", classifier == null ? "%s/%s/%s/%s-%s.jar" : "%s/%s/%s/%s-%s-%s.jar");
				return classifier == null ? String.format(baseRepoUrl + path, groupId.replace(".", "/"), artifactId, version, artifactId, version)
						: String.format(baseRepoUrl + path, groupId.replace(".", "/"), artifactId, version, artifactId, version, classifier);
			default:
				throw new IllegalArgumentException("Invalid request type: " + requestType);
		}
	}

	/**
	 * Every namespace-aware element lookup uses this value, so POMs written in another namespace
	 * yield no matches through those lookups.
	 */
	private String getMavenPomNameSpace() {
		return getEnvValue("MAVEN_POM_NAMESPACE_URL", "http://maven.apache.org/POM/4.0.0");
	}

	/**
	 * Tries the ".sha1" companion file first and the ".md5" one only when no SHA-1 file can be
	 * read, hashing the file with the matching algorithm.
	 */
	private boolean verifyChecksum(Path filePath, String baseChecksumUrl) throws Exception {
		// Construct the checksum URL (.sha1 first, .md5 as fallback)
		String checksumUrl = baseChecksumUrl + ".sha1";

		String expectedChecksum = downloadChecksum(checksumUrl);
		if (expectedChecksum == null) {
			checksumUrl = baseChecksumUrl + ".md5";
			expectedChecksum = downloadChecksum(checksumUrl);
		}

		// With neither checksum file available, verification is skipped after a note on standard
		// error and the file is accepted.
		if (expectedChecksum == null) {
			System.err.println("No checksum file found for: " + filePath);
			return true; // If checksum cannot be found, we log and skip verification
		}

		// Keeps the first space-separated token, so "abc123 name.jar" compares only "abc123".
		expectedChecksum = expectedChecksum.split(" ")[0]; // Handle cases where the checksum might have extra data

		// Compute the actual checksum
		String computedChecksum = computeFileChecksum(filePath, checksumUrl.endsWith(".md5") ? "MD5" : "SHA-1");

		// Verify the checksum
		if (!expectedChecksum.equalsIgnoreCase(computedChecksum)) {
			// Remove the corrupted file
			java.nio.file.Files.delete(filePath);
			throw new Exception("Checksum mismatch for: " + filePath);
		}
		// On a mismatch the file is deleted and an exception thrown, so this method returns true
		// or throws.
		return true; // Checksum verification successful
	}

	// Helper method to download checksum from the given URL
	String downloadChecksum(String checksumUrl) {
		// Returns the trimmed first line of the checksum file; any IOException, such as a missing
		// file on the server, yields null, which the caller treats as absent.
		try {
			URL url = new URL(checksumUrl);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
				return reader.readLine().trim();
			}
		} catch (IOException e) {
			return null;
		}
	}

	// Helper method to compute the checksum of the downloaded file
	String computeFileChecksum(Path filePath, String algorithm) throws Exception {
		// The digest is filled as the file is read through DigestInputStream, so the whole file
		// must be consumed before digest() is called.
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		try (InputStream fis = Files.newInputStream(filePath);
			 DigestInputStream dis = new DigestInputStream(fis, digest)) {
			while (dis.read() != -1) {
				// Reading the file to ensure the entire input is processed
			}
		} catch (Exception e) {
			throw new IOException("Failed to read file for checksum: " + filePath, e);
		}

		byte[] hashBytes = digest.digest(); // Finalize the hash computation

		// Convert hash bytes to hex string
		StringBuilder sb = new StringBuilder();
		for (byte b : hashBytes) {
			// Each byte becomes two lowercase hex digits; the caller compares ignoring case, so
			// uppercase checksum files still match.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

}
