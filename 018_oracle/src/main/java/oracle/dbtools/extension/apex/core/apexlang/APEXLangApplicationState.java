/*
 * Keeps the working state of one APEXLang project rooted at a directory: a transpiler, a compiler
 * context built from the project files, the application id from deployments/default.json, the
 * relative paths of files open in the editor, and substitution definitions loaded from a bundled
 * JSON resource. Editor events (didOpenDocument, didCloseDocument) update the tracked set and may
 * rebuild the context through resetCompilerContext, which carries unsaved text of tracked files
 * into the new context. compile and getSuggestions work on one edited source plus the non-APEXLang
 * files on disk, while compileApplication and the package-private importApplication transpile the
 * whole project. The public importApplication sets the APEX session, can export the existing
 * application first with numbered rotation, imports, reports versions and writes auxiliary files,
 * and clears the APEX session on every path that reaches the session setup.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.apexlang.core.APEXAppFile;
import oracle.apexlang.core.APEXLangAlert;
import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangCompilerContext;
import oracle.apexlang.core.APEXLangSuggestion;
import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.apexlang.core.APEXLangSyntaxError.ErrorType;
import oracle.apexlang.core.APEXLangWarning;
import oracle.apexlang.core.APEXLangWarning.WarningType;
import oracle.apexlang.core.Component;
import oracle.apexlang.core.ComponentParameter;
import oracle.apexlang.core.DeploymentValue;
import oracle.apexlang.core.FileLoader;
import oracle.apexlang.core.Location;
import oracle.apexlang.metametadata.ComponentType;
import oracle.apexlang.metametadata.ComponentType.Parent;
import oracle.apexlang.metametadata.Metametadata;
import oracle.apexlang.metametadata.Property;
import oracle.dbtools.core.feature.flags.FeatureFlag;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangMessage.Status;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.extension.apex.utility.APEXLangUtils.SetApexSessionPropertyResult;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.extension.apex.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;

public class APEXLangApplicationState  {

	/**
	 * One shared instance holding an empty source; addNonApexFiles puts it under every non-JSON,
	 * non-.apx path, so those files exist in the map without content.
	 */
	private static final APEXAppFile EMPTY_APEX_APP_FILE = new APEXAppFile("");
    private static final String APEX_EXPORTS = "apex-exports";
    /**
     * Matches every path except those that begin with "apex-exports/" or "apex-exports\", e.g.
     * "pages/p1.apx" matches and "apex-exports/f100-1.sql" does not; it is handed to FileLoader as
     * the pattern list when the project is read.
     */
    private static final String NO_APEX_EXPORTS_FILTER = "^(?!" + APEX_EXPORTS + "[/\\\\]).*$";

	/**
	 * May be null; then resetCompilerContext builds an empty context and getUri returns null.
	 */
	private final Path rootPath;

	/**
	 * Written only by processDeploymentFile, which clears it first, so it is null whenever the
	 * last file map had no deployment file or no app.id.
	 */
	private BigDecimal applicationId;

	/**
	 * Replaced on each resetCompilerContext, using the metadata version found for the project, or
	 * null when that lookup fails.
	 */
	private APEXLangTranspiler apexLangTranspiler;

	/**
	 * Reused by compile, suggestion and reference lookups; only resetCompilerContext replaces it.
	 */
	private APEXLangCompilerContext apexLangCompilerContext;
	
	/**
	 * Outer key maps to a name-to-Boolean table; only JSON entries whose value is an object are
	 * kept, and the map is read-only after construction.
	 */
	private final Map<String,Map<String,Boolean>> apexSubstitutionDefinitions;
	
	/**
	 * Old substitution names and the current names they resolve to, read by
	 * getApexSubstitutionDefinitionKey.
	 */
	private final Map<String,String> legacySubstitutionVariableNames;

	/**
	 * Errors of the last import that got past transpilation; an import that transpiles without
	 * errors replaces them, emptying the array when the import itself reports nothing.
	 */
	private APEXLangSyntaxError[] importErrors;
	
	/**
	 * Relative paths (as produced by getRelativeFilePath) of documents currently open in the
	 * editor.
	 */
	private final Set<String> trackedFiles = new HashSet<>();

	public APEXLangApplicationState(Path rootPath) {
		this.rootPath = rootPath;
		this.applicationId = null;
		this.importErrors = new APEXLangSyntaxError[0];
		// Runs before the resource is read; with a non-null root it reads the project from disk
		// and can throw UncheckedIOException.
		resetCompilerContext();
		HashMap<String,Map<String,Boolean>> substDefns = new HashMap<>();
		try {
	        
	        ClassLoader classLoader = getClass().getClassLoader();
	        
	        try (InputStream is= classLoader.getResourceAsStream("oracle/dbtools/extension/apex/core/apexlang/SubstitutionDefinitions.json")) {
	            @SuppressWarnings("unchecked")
				Map<String,Object> parsed = JSON.std.mapFrom(is);
	
	            // Values that are not JSON objects are dropped; inner values are cast to Boolean,
	            // so a non-boolean value ends construction with ClassCastException.
	            parsed.forEach((k,v) ->{
	            	if (v instanceof Map) {
	            		HashMap<String,Boolean> map = new HashMap<>();
	            		((Map<?,?>)v).forEach((k2,v2) -> {
	            			map.put((String)k2, (Boolean)v2);
	            		});
	            		substDefns.put(k, map);
	            	}
	            });
	
	        }
	        apexSubstitutionDefinitions = Collections.unmodifiableMap(substDefns);
		}
		catch (IOException ex) {
			// Resource read failures end construction as an unchecked exception.
			throw new UncheckedIOException(ex);
		}
		
		// Example: "SESSION" resolves to "APP_SESSION" and "APP_IMAGES" to "APP_FILES".
		legacySubstitutionVariableNames = new HashMap<>();
		legacySubstitutionVariableNames.put("IMAGE_PREFIX","APEX_FILES");
		legacySubstitutionVariableNames.put("SESSION","APP_SESSION");
		legacySubstitutionVariableNames.put("APP_IMAGES","APP_FILES");
		legacySubstitutionVariableNames.put("THEME_DB_IMAGES","THEME_DB_FILES");
		legacySubstitutionVariableNames.put("THEME_IMAGES","THEME_FILES");
		legacySubstitutionVariableNames.put("WORKSPACE_IMAGE","WORKSPACE_FILES");
	}

	/**
	 * Rebuilds transpiler and compiler context from disk, keeping the in-memory text of tracked
	 * files: that text is read from the old context's file map before it is discarded, passed as
	 * overrides into getApplicationFileMap, and processDeploymentFile refreshes applicationId
	 * before the new context is built.
	 */
	public void resetCompilerContext(){
		if (rootPath != null){
			String mmvVersion = null;
			try {
				// Lookup failures fall back to a null version rather than propagating.
				mmvVersion = APEXLangUtils.findMmdVersion(rootPath, null);
			} catch (IOException | InvalidParameterException | SQLException e) {
				mmvVersion = null;
			}
			apexLangTranspiler = new APEXLangTranspiler(mmvVersion);
			HashMap<URI, String> openFiles = new HashMap<>();
			// On the first call from the constructor there is no old context, so no overrides are
			// collected.
			if (apexLangCompilerContext != null){
				// Keep the current content of tracked files
				for (String file: trackedFiles){
					// Override keys are full URIs, because getApplicationFileMap converts them
					// back to root-relative keys.
					openFiles.put(
							getUri(file), 
							apexLangCompilerContext.getFileMap().get(file).getContentString());
				}
			}
			Map<String, APEXAppFile> fileMap = getApplicationFileMap(openFiles);
			// Must run before the context is built so applicationId matches the files the context
			// sees.
			processDeploymentFile(fileMap);
			apexLangCompilerContext = apexLangTranspiler.getCompiler().getCompilerContext(fileMap);
		}
		else{
			// Without a root there are no files to read, so both objects start empty.
			apexLangCompilerContext = new APEXLangCompilerContext();
			apexLangTranspiler = new APEXLangTranspiler();
		}
	}
		
	/**
	 * Reads every project file except the export folder into a map keyed by root-relative path,
	 * then lets editor text replace disk content. Key example: root URI path "/work/app/" and open
	 * file "/work/app/pages/p1.apx" give the key "pages/p1.apx"; Path.toUri ends a directory's
	 * path with "/", which keeps the key free of a leading slash. I/O errors are rethrown
	 * unchecked.
	 */
	public Map<String, APEXAppFile> getApplicationFileMap(Map<URI, String> openFiles){
		FileLoader fileLoader = new FileLoader();
		Map<String, APEXAppFile> fileMap = new HashMap<>();
        try {
			fileMap = fileLoader.getFilesFromDirectory(rootPath.toString(), List.of(NO_APEX_EXPORTS_FILTER));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Copy of the reference so the lambda can use it; it is the same map that is returned, so
		// the overrides land in the result.
		Map<String, APEXAppFile> finalMap = fileMap;
		if (openFiles != null) {
			openFiles.forEach((uri, source) -> {
				// Open file content replaces the file on disk, keyed by path relative to the root
				String osIndepPath = Path.of(uri).toUri().getPath();
				String osIndepRoot = rootPath.toUri().getPath();
				// Assumes the URI lies under the root; the prefix length is simply cut off.
				String key = osIndepPath.substring(osIndepRoot.length());
				finalMap.put(key, new APEXAppFile(source));
			});
		}
		return fileMap;
	}
	
    /**
     * Transpiles the whole project, with editor overrides, and deployment values read from the
     * default deployment file without a database connection; failures while reading those values
     * surface as RuntimeException.
     */
    public APEXLangCompilationResult compileApplication(Map<URI, String> openFiles){
        Map<String, APEXAppFile> fileMap = getApplicationFileMap(openFiles);
		APEXLangDeploymentFile deploymentFile = findDeploymentFile(fileMap);
		Map<String, DeploymentValue> deploymentInfo = null;
		if (deploymentFile != null) {
			try {
				deploymentInfo = getDeploymentInfo(null, deploymentFile);
			} catch (SQLException | InvalidParameterException e) {
				throw new RuntimeException(e);
			}
		}
    
        // The last argument is false here, whereas compile passes true.
        return apexLangTranspiler.transpile(fileMap,deploymentInfo,apexLangCompilerContext,false);
    }

	/**
	 * Compiles one edited document: the map holds only the non-APEXLang files found on disk plus
	 * this source under its relative path, and the shared compiler context is passed alongside.
	 * Any transpiler exception is logged when a logger is given and the method then returns null,
	 * so callers must handle a null result.
	 */
	public APEXLangCompilationResult compile(URI uri, String source, System.Logger logger){
		String relativePath = getRelativeFilePath(uri.getPath());
		Map<String, APEXAppFile> fileMap = new HashMap<>();
		try {
			// Add non APEX files from file system to mimic whole application behavior
			addNonApexFiles(fileMap, rootPath);
			// Ensure that we have app id from deployment file
			processDeploymentFile(fileMap);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		// Put last so the editor text wins over a disk entry with the same key, such as an edited
		// JSON file.
		fileMap.put(relativePath, new APEXAppFile(source));
		APEXLangCompilationResult result = null;
		try{
			result = apexLangTranspiler.transpile(fileMap,null,apexLangCompilerContext, true);
		}catch(Exception e){
			if (logger != null){
				// Exceptions are not rethrown; the null result is the only signal to the caller.
				logger.log(System.Logger.Level.ERROR, e);
			}
		}

		return result;

	}

	public APEXLangDocumentState newDocumentState(String text, int version, URI uri, Locale locale, System.Logger logger) {
		return new APEXLangDocumentState(text, version, uri, this, locale, logger);
	}

	/**
	 * Use the overload which requires a {@link Locale}.
	 */
	@Deprecated
	public APEXLangDocumentState newDocumentState(String text, int version, URI uri, System.Logger logger) {
		// Passes a null locale on to the newer overload.
		return newDocumentState(text, version, uri, null, logger);
	}

	/**
	 * Adds the document to the tracked set and hands the set to the context so the compiler knows
	 * which files are open.
	 */
	public void didOpenDocument(String path){
		trackedFiles.add(getRelativeFilePath(path));
		apexLangCompilerContext.setTrackedFilePaths(trackedFiles);
	}

	/**
	 * Three outcomes: a deleted file or closing the last open document rebuilds the context from
	 * disk, otherwise only the tracked set given to the context shrinks.
	 */
	public void didCloseDocument(String path){
		trackedFiles.remove(getRelativeFilePath(path));
		// The argument is checked as a file-system path here, after being made relative for the
		// tracked set.
		if (!Files.exists(Path.of(path))){
			// File was deleted, so we need to rebuild the compiler context
			resetCompilerContext(); 
		}
		else{
			if (trackedFiles.isEmpty()){
				// No file is open any more, so rebuild the compiler context
				resetCompilerContext();
			}
			else{
				// User has still some open files
				// But we can forget about the closed file
				apexLangCompilerContext.setTrackedFilePaths(trackedFiles);
			}
		}
	}

	/**
	 * The file path might be absolute or relative depending on source.
	 * APEXLangApplicationState and APEXLangDocumentState work consistently with 
	 * relative paths. Convert absolute paths to relative paths.
	 * @param path File path
	 * @return file path relative to project root
	 */
	String getRelativeFilePath(String path) {
		// Three cases. A path starting with the root's URI path loses that prefix: root
		// "/work/app/" and "/work/app/pages/p1.apx" give "pages/p1.apx". A "file:" URI or an
		// absolute OS path under the root is relativized and backslashes become slashes:
		// "C:\work\app\pages\p1.apx" gives "pages/p1.apx". Anything else is returned with
		// backslashes replaced, still not relative. A null path or root returns the path
		// unchanged.
		if (path != null && rootPath != null) {
			String root = rootPath.toUri().getPath();
			if (path.startsWith(root)) {
				return path.substring(root.length());
			} else {
				try {
					// URI.create and Path.of(URI) throw IllegalArgumentException on malformed or
					// non-file input, and Path.of(String) throws InvalidPathException, a subclass,
					// so the catch below covers all of them.
					Path sourcePath = path.startsWith("file:") ?
						Path.of(URI.create(path)) :
						Path.of(path);
					if (sourcePath.isAbsolute() && sourcePath.startsWith(rootPath)) {
						return rootPath.relativize(sourcePath).toString().replace('\\', '/');
					}
				} catch (IllegalArgumentException e) {
					// ignore
				}
				// Reached for relative input, paths outside the root and unparsable input alike.
				return path.replace('\\', '/');
			}
		}
		return path;
	}

	/**
	 * Inverse of getRelativeFilePath: resolves against the root and returns a file URI, or null
	 * without a root.
	 */
	public URI getUri(String relativeFilePath) {
		if (rootPath != null) {
			return rootPath.resolve(relativeFilePath).toUri();
		}
		return null;
	}

	public Path getRootPath() {
		return rootPath;
	}

	public List<String> getAvailableReferences(String propertyId, ComponentParameter componentParameter){
		// Both arguments are required; null fails with NullPointerException before the compiler is
		// asked.
		Objects.requireNonNull(propertyId);
		Objects.requireNonNull(componentParameter);
		return apexLangTranspiler.getCompiler().getAvailableReferences(propertyId,componentParameter.getComponent(),apexLangCompilerContext);
	}

	public Location getReferenceLocation(String propertyId, ComponentParameter componentParameter){
		if (propertyId == null || componentParameter == null){
			return null;
		}
		String reference = componentParameter.getValue();
		if (reference != null && !reference.startsWith("@")) {
			reference = "@" + reference;
		}
		Location loc = apexLangTranspiler.getCompiler().getReferenceLocation(propertyId,componentParameter.getComponent(),apexLangCompilerContext, reference);
		if (loc != null){
			// The compiler reports a root-relative path; the result carries the full URI string
			// instead.
			return new Location(getUri(loc.getFilePath()).toString(), loc.getPostion());
		}
		return null;
	}

	
	/**
	 * Scans every component type in the metadata and keeps those whose parent type id equals this
	 * component's type id; a component without a type id gets an empty list, and order follows the
	 * metadata map's iteration.
	 */
	public List<ComponentType> getAvailableChildComponentTypes(Component component){
		Metametadata mmd = getMetaMetaData();
		ArrayList<ComponentType> ret = new ArrayList<>();
		String parentComponentTypeId = component.getTypeId();
		if (parentComponentTypeId != null){
			for (Entry<String,ComponentType> entry: mmd.getComponentTypes().entrySet()){
				ComponentType componentType = entry.getValue();
				Parent parent = componentType.getParent();
				if (parent != null && parentComponentTypeId.equals(parent.getComponentTypeId())) {
					ret.add(componentType);
				}
			}
		}
		return ret;
	}

	/**
	 * Lists the properties the component's type defines that the component has not set yet;
	 * iteration runs over the metadata's full property map, so the order follows that map.
	 */
	public List<Property> getAvailableProperties(Component component){
		Metametadata mmd = getMetaMetaData();
		Set<String> setPropIds = component.getParameters().keySet();
		// String concatenation turns a null type id into the key "null".
		ComponentType componentType = mmd.getComponentTypes().get("" + component.getTypeId());
		Set<String> availablePropIds = componentType.getProperties().keySet();
		ArrayList<Property> ret = new ArrayList<>();
		for (Entry<String,Property> entry: mmd.getProperties().entrySet()){
			if (availablePropIds.contains(entry.getKey()) && ! setPropIds.contains(entry.getKey())){
					ret.add(entry.getValue());
			}
		}
		return ret;
	}

	/**
	 * Builds the same file map as compile (non-APEXLang files on disk plus the edited source) and
	 * asks the compiler for suggestions at the character offset; a null answer becomes an empty
	 * list.
	 */
	public List<APEXLangSuggestion> getSuggestions(URI uri, String source, int offset) {
		Map<String, APEXAppFile> fileMap = new HashMap<>();
		String relativePath = getRelativeFilePath(uri.getPath());
		try {
			// Add non APEX files from file system to mimic whole application behavior
			addNonApexFiles(fileMap, rootPath);
			// Ensure that we have app id from deployment file
			processDeploymentFile(fileMap);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		fileMap.put(relativePath, new APEXAppFile(source));
		List<APEXLangSuggestion> suggestions = apexLangTranspiler.getCompiler().getSuggestions(fileMap, apexLangCompilerContext, relativePath, offset);
		if (suggestions == null) {
			return List.of();
		}
		return suggestions;
	}

	public BigDecimal getApplicationId(){
		return applicationId;
	}

	public Metametadata getMetaMetaData() {
		// Comes from the current transpiler, so it can change after resetCompilerContext.
		return apexLangTranspiler.getMetaMetaData();
	}

	/**
	 * Collects the first path segment of each component type's file path, plus ".apex",
	 * deduplicated and sorted; e.g. "pages/p1.apx" contributes "pages", while a path without "/"
	 * or starting with "/" contributes nothing. Without metadata the list is empty.
	 */
	public List<String> getSupportedDirs(){
		Metametadata metametadata = getMetaMetaData();
		if (metametadata != null) {
			Set<String> set = new HashSet<>();
			set.add(".apex");
			metametadata.getComponentTypes().values().forEach(c -> {
			    String path = c.getFilePath();
			    if (path != null) {
			        int pos = path.indexOf("/");
                    if (pos > 0) {
                        set.add(path.substring(0, pos));
                    }
                }
            });
            List<String> list = new ArrayList<>();
            list.addAll(set);
            list.sort(Comparator.naturalOrder());
            return list;
		}
		return List.of();
	}

        
    /**
     * Walks the directory tree recursively; JSON files go in with their text, .apx files are left
     * out and every other file is added with empty content, all keyed by getRelativeFilePath.
     */
    private void addNonApexFiles(Map<String, APEXAppFile> fileMap, Path path) throws IOException {
        try (Stream<Path> stream = Files.list(path)) {
            // The listing is collected first so the stream is fully read before recursing into
            // subdirectories.
            for (Path childPath : stream.collect(Collectors.toList())) {
                if (Files.isDirectory(childPath)) {
                    addNonApexFiles(fileMap, childPath);
                } else {
                    String relativePath = getRelativeFilePath(childPath.toString());
                    if (relativePath.endsWith(".json")) {
                        // JSON files are added with their content
						fileMap.put(relativePath, new APEXAppFile(Files.readString(childPath)));
                    } else if (!relativePath.endsWith(".apx")) {
						// Other non APEXLang files are added as empty files
                        fileMap.put(relativePath, EMPTY_APEX_APP_FILE);
                    }
                }
            }
        }
    }

	/**
	 * Clears applicationId before the lookup, so a map without a deployment file or without app.id
	 * leaves it null.
	 */
	private void processDeploymentFile(Map<String, APEXAppFile> fileMap) {
		applicationId = null;
		APEXLangDeploymentFile deploymentFile = findDeploymentFile(fileMap);
		if (deploymentFile != null) {
			if (deploymentFile.getNumber("app.id") != null) {
				applicationId = deploymentFile.getNumber("app.id");
			}
        }
    }

	/**
	 * Tries the key with "/" and then with "\", since keys from different sources may use either
	 * separator; a file that fails to parse is treated as absent.
	 */
	private APEXLangDeploymentFile findDeploymentFile(Map<String, APEXAppFile> fileMap) {
		String deploymentFilePath = "deployments/default.json";
		APEXAppFile deployment = fileMap.get(deploymentFilePath);
		if (deployment == null) {
			deploymentFilePath = "deployments\\default.json";
			deployment = fileMap.get(deploymentFilePath);
		}
		if (deployment != null) {
			try {
				return new APEXLangDeploymentFile(Path.of(deploymentFilePath), deployment.getContentString());
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	Map<String,Map<String,Boolean>> getApexSubstitutionDefinitions() {
		return apexSubstitutionDefinitions;
	}
	
	/**
	 * Maps a substitution name to its key in the definitions: "APP_AJAX_X01" through
	 * "APP_AJAX_X10" all give "APP_AJAX_Xnn" ("APP_AJAX_X00" and "APP_AJAX_X11" do not match),
	 * legacy names give their replacement, and any other name is returned as is.
	 */
	String getApexSubstitutionDefinitionKey(String name)  {
		if (name.matches("APP_AJAX_X(0[1-9]|10)")) {
			return "APP_AJAX_Xnn";
		}
		else if (legacySubstitutionVariableNames.containsKey(name)) {
			return legacySubstitutionVariableNames.get(name);
		}

		return name;
	}

    @Deprecated
	public List<APEXLangMessage> importApplication(Connection connection, Path deploymentPath) {
		// Exporting before import depends on this feature flag; the call then retains two exports,
		// uses the default export folder, maintains auxiliary files and imports the whole
		// application.
		boolean exportBeforeImport = FeatureFlag.of("sqldeveloper", "apexlang-export").isEnabled();
		// Auxiliary files are always maintained here
        return importApplication(connection, deploymentPath, exportBeforeImport, 2, null, true, null);
	}

    @Deprecated
    public List<APEXLangMessage> importApplication(Connection connection, Path deploymentPath, boolean exportBeforeImport, int numberOfExportsToRetain, Path exportFolder, boolean maintainAuxiliaryFiles) {
        // Imports the whole application by passing null for the file set.
        return importApplication(connection, deploymentPath, exportBeforeImport, numberOfExportsToRetain, exportFolder, maintainAuxiliaryFiles, null);
    }

    /**
     * Imports the application compiled from the apex lang sources
     * @param connection {@link java.sql.Connection} to be imported on. We apply the {@link APEXLangDeploymentFile}
     * and {@link DeploymentValue}s, so it's important that it's valid.
     * @param deploymentPath {@link Path} to the deployment file that's in use
     * @param exportBeforeImport Whether we export the application before importing
     * @param numberOfExportsToRetain The number of exports to retain, prior to removing the oldest ones
     * @param exportFolder The path to the export folder, used for exporting
     * @param maintainAuxiliaryFiles Whether we maintain update auxiliary files
     * @param filesToImport Files to import. If null import whole app
     * @return List of APEXLangMessage with the errors, warnings and information of the import
     */
	public List<APEXLangMessage> importApplication(
	        Connection connection,
            Path deploymentPath,
            boolean exportBeforeImport,
            int numberOfExportsToRetain,
            Path exportFolder,
            boolean maintainAuxiliaryFiles,
            Set<String> filesToImport) {

		// Stays null when no deployment path is given; the session, deployment-value and
		// auxiliary-file steps all accept null.
		APEXLangDeploymentFile apexLangDeploymentFile = null;

        if (deploymentPath != null) {
            String error = null;
            try {
                apexLangDeploymentFile = new APEXLangDeploymentFile(deploymentPath);
            } catch (NoSuchFileException e) {
                error = ApexLangMessages.get("NO_SUCH_FILE");
            } catch (IOException e) {
                error = e.getMessage();
            }

            // Returns before the try, so a bad deployment file leaves the session untouched and
            // clearApexSession is not called.
            if (error != null) {
                return List.of(
                        APEXLangMessage.builder()
                            .status(APEXLangMessage.Status.Error)
                            .errorType(APEXLangSyntaxError.ErrorType.SYNTAX)
                            .message(ApexLangMessages.format("CORRUPT_DEPLOYMENT_FILE", deploymentPath.toFile().getPath(), error))
                            .build());
            }
        }

		ArrayList<APEXLangMessage> messages = new ArrayList<>();

		try {
            // Set workspace
            BigDecimal appId = setApexSessionWorkspaceAndAppId(connection, apexLangDeploymentFile, null, null);

			Path exportFilePath = null;
			if (exportBeforeImport) {
			    // Export before import
                exportFilePath = exportExistingApp(connection, appId, exportFolder, numberOfExportsToRetain);
                if (exportFilePath != null) {
                    messages.add(
                            APEXLangMessage.builder()
                                    .status(APEXLangMessage.Status.Info)
                                    .message(ApexLangMessages.format("PRE_IMPORT_EXPORT_MESSAGE", exportFilePath.toString()))
                                    .build()
                    );
                }
            }
            Map<String, DeploymentValue> deploymentInfo = getDeploymentInfo(connection, apexLangDeploymentFile);
            Set<String> relativeFilesToImport;
            // Caller paths may be absolute or URIs; converting them matches the root-relative keys
            // the importer sees.
            if (filesToImport != null) {
                relativeFilesToImport = filesToImport.stream()
                        .map(s -> getRelativeFilePath(s))
                        .collect(Collectors.toSet());
            } else {
                relativeFilesToImport = null;
            }
            List<APEXLangMessage> importMessages = importApplication(connection, deploymentInfo, relativeFilesToImport);
            messages.addAll(importMessages);
            String connectionApexLangVersion = null;
            try {
                // A failed version query is only a warning; the null version is reported and stops
                // the version file from being written.
                connectionApexLangVersion = ApexUtil.getApexLangVersion(connection);
            } catch (SQLException e) {
                messages.add(APEXLangMessage.builder()
                        .status(Status.Warning)
                        .message(e.getMessage())
                        .build());
            }
            String compilerApexLangVersion = getMetaMetaData().getBuildID();
            messages.add(APEXLangMessage.builder()
                    .status(Status.Info)
                    .message(ApexLangMessages.format("MMD_AND_APEX_VERSIONS", compilerApexLangVersion, connectionApexLangVersion))
                    .build());
            // The inner importApplication returns only errors, so an empty list means the import
            // succeeded.
            if (maintainAuxiliaryFiles && importMessages.isEmpty()) {
                // Only update if import was successful
                messages.addAll(ensureAuxiliaryFiles(deploymentPath, apexLangDeploymentFile, appId, connectionApexLangVersion));
            }
        } catch (SQLException | ApexQueryException | IOException e) {
            // Database, query and file errors become PL/SQL error messages rather than exceptions.
            messages.add(APEXLangMessage.builder()
                    .status(Status.Error)
                    .errorType(ErrorType.PLSQL_ERROR)
                    .message(e.getMessage())
                    .build());
        } catch (InvalidParameterException e) {
            // Invalid deployment overrides get their own error type so callers can tell them
            // apart.
            messages.add(APEXLangMessage.builder()
                    .status(Status.Error)
                    .errorType(ErrorType.DEPLOYMENT_OVERRIDE_ERROR)
                    .message(e.getMessage())
                    .build());
        } finally {
            // Runs after success and after every caught failure, so the APEX session is always
            // cleared once it may have been set; a cleanup failure is appended as another error.
            try {
                QueryUtils.clearApexSession(connection);
		    } catch (SQLException e) {
                messages.add(APEXLangMessage.builder()
                        .status(Status.Error)
                        .errorType(ErrorType.PLSQL_ERROR)
                        .message(e.getMessage())
                        .build());
            }
        }

		return messages;
	}

    /**
     * Sets the APEX session workspace and application id.
     * @return the final app id that is set as the session app id.
     */
	BigDecimal setApexSessionWorkspaceAndAppId(Connection connection, APEXLangDeploymentFile deploymentFile, BigDecimal workspaceId, BigDecimal appId) throws SQLException, ApexQueryException {
        APEXLangUtils.setApexSessionWorkspace(connection, workspaceId, null, deploymentFile);
        SetApexSessionPropertyResult setResult = APEXLangUtils.setApexSessionApplicationId(deploymentFile, connection, appId);
        return (BigDecimal) setResult.getValue();
    }

	/**
	 * Transpiles the whole project from disk, without editor overrides, with the given deployment
	 * values. Compile errors are returned as they are and leave importErrors unchanged; otherwise
	 * the importer runs and its single possible error, or none, replaces importErrors. Errors are
	 * turned into messages by convertAlertToMessage and returned as an unmodifiable list.
	 */
	List<APEXLangMessage> importApplication(
            Connection connection,
            Map<String, DeploymentValue> deploymentInfo,
            Set<String> filesToImport) throws SQLException, InvalidParameterException {
		APEXLangCompilationResult result = apexLangTranspiler.transpile(getApplicationFileMap(null), deploymentInfo);
		APEXLangSyntaxError[] errors;
		if (result.getErrors().length > 0) {
			errors = result.getErrors();
		} else {
			APEXLangImporter importer = new APEXLangImporter(connection);
			try {
			    APEXLangSyntaxError plsError = importer.importResult(result, filesToImport);
			    errors = (plsError == null ? new APEXLangSyntaxError[0] :new APEXLangSyntaxError[] {plsError} );
				importErrors = errors;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return Arrays.stream(errors).map(e -> convertAlertToMessage(e)).collect(Collectors.toUnmodifiableList());
	}

	/**
	 * One prior export file and the number parsed from its name.
	 */
	private static class ExportFileInfo {
	    private Path path;
	    private Integer index;
    }

	/**
	 * Will export an existing application to the given folder.
	 * @param connection Connection to the database to read the app from
	 * @param appId ID of the APP to export
	 * @param folder The folder to store the export.
	 *               If given as null, then the folder will be in the root path.
	 * @param numberOfExportsToRetain The number of prior exports to retain, so if numberOfExportsToRetain is 2, should the export succeed
	 *                                and end up in 3 exports, will the oldest be deleted, so only 2 exports remain.
	 * @return Path to the exported file, if it exports. Return null if the application doesn't exist in the database.
	 * @throws IOException In case that there are problems writing the export, or if we cannot find the folder (if it's given as an argument)
	 */
    private Path exportExistingApp(
	        Connection connection,
            BigDecimal appId,
            Path folder,
            Integer numberOfExportsToRetain
    ) throws IOException, SQLException {
    	// Export files are named "f<appId>-<n>.sql", e.g. "f100-3.sql" for application 100 and
    	// index 3.
    	var filePrefix = "f" + appId + "-";
	    var pattern = Pattern.compile(filePrefix + "([0-9]+)\\.sql");

	    Path dirPath;

	    if (folder == null) {
               // The default folder lives under the root and is created only once, with a README
               // and a .gitignore whose "*" line ignores everything in it.
               dirPath = getRootPath().resolve(APEX_EXPORTS);
               if (!Files.exists(dirPath)) {
                   Files.createDirectories(dirPath);

                   StringBuilder readmeContent = new StringBuilder();
                   readmeContent.append("# ").append(ApexLangMessages.get("README_HEADER")).append("\n\n")
                           .append(ApexLangMessages.get("README_LINE1")).append("\n\n")
                           .append(ApexLangMessages.get("README_LINE2"));
                   Files.writeString(dirPath.resolve("README.md"), readmeContent.toString());

                   StringBuilder gitIgnoreContent = new StringBuilder();
                   gitIgnoreContent.append("# ").append(ApexLangMessages.get("GIT_IGNORE_COMMENT")).append("\n*");
                   Files.writeString(dirPath.resolve(".gitignore"), gitIgnoreContent.toString());
               }
           } else {
	        dirPath = folder;
           }
           // A caller-supplied folder must already exist; only the default folder is created.
           if (!Files.exists(dirPath)) {
               throw new FileNotFoundException(dirPath.toString());
           }

           List<ExportFileInfo> exportFileInfos = new ArrayList<>();

	    try (Stream<Path> files = Files.list(dirPath)) {
	        files.forEach(p -> {
	            // Files whose names do not match this application's pattern are ignored, so other
	            // applications' exports are never counted or deleted.
	            Matcher matcher = pattern.matcher(p.getFileName().toString());
	            if (matcher.matches()) {
	                var fileInfo = new ExportFileInfo();
	                fileInfo.path = p;
	                fileInfo.index = Integer.parseInt(matcher.group(1));
	                exportFileInfos.add(fileInfo);
	            }
	        });
	    }

	    // Sort the exports, so that the last one has the highest index
	    exportFileInfos.sort(Comparator.comparing(p -> p.index));

        // Next index is the highest existing one plus one, or 1 when there is none; existing 1 and
        // 4 give 5, so gaps are never reused.
        Integer index = 1;
	    if (exportFileInfos.size() > 0) {
	        index = exportFileInfos.get(exportFileInfos.size()-1).index + 1;
        }

        Path filePath = dirPath.resolve(filePrefix + index + ".sql");
        try {
            QueryUtils.exportApplication(connection, appId, filePath);
        } catch (SQLException e) {
            // Oracle error 1403 (no data found) means the application is not in the database; null
            // is returned and no old export is deleted.
            if (e.getErrorCode() == 1403) {
                // no data found - app doesn't exist in DB
                return null;
            } else {
                throw e;
            }
        }

	    // Clean up old exports
        while(exportFileInfos.size() >= numberOfExportsToRetain && exportFileInfos.size() > 0) {
	        ExportFileInfo info = exportFileInfos.remove(0);
	        Files.delete(info.path);
        }

	    return filePath;
    }

    /**
	 * Make sure that auxiliary files are in correct state.
     * @param deploymentPath argument input, so is deployment path, or null if input did not have a deployment file.
     * @param deploymentFile deployment file found in folder.
     * @param appId The application ID to set.
     * @param apexVersion The APEXLang version written to the version file.
     */
    private List<APEXLangMessage> ensureAuxiliaryFiles(Path deploymentPath, APEXLangDeploymentFile deploymentFile, BigDecimal appId, String apexVersion) {
        ArrayList<APEXLangMessage> messages = new ArrayList<>();

        Path targetDeploymentPath = deploymentPath;
        APEXLangDeploymentFile apexLangDeploymentFile = deploymentFile;
        try {
            // Without a deployment file given as input, deployments/default.json under the root
            // is used, created empty if missing, and the app id is written into it.
            if (deploymentPath == null) {
                var root = getRootPath();
                // Starts empty for a newly created default.json; an existing file is parsed
                // instead.
                apexLangDeploymentFile = new APEXLangDeploymentFile();
                var deployments = root.resolve("deployments");
                var defaultJson = deployments.resolve("default.json");
                targetDeploymentPath = defaultJson;
                if (!deployments.toFile().exists()) {
                    Files.createDirectory(deployments);
                }
                if (!defaultJson.toFile().exists()) {
                    Files.createFile(defaultJson);
                } else {
                    apexLangDeploymentFile = new APEXLangDeploymentFile(defaultJson);
                }
            }
            // An existing app.id is never overwritten; only a missing one is filled from the
            // session's application id and the whole file rewritten.
            if (apexLangDeploymentFile.getNumber("app.id") == null) {
                apexLangDeploymentFile.setData("app.id", appId);
                Files.writeString(targetDeploymentPath, apexLangDeploymentFile.toString());
                messages.add(APEXLangMessage.builder()
                        .status(APEXLangMessage.Status.Info)
                        .message(ApexLangMessages.format("DEPLOYMENT_FILE_UPDATE_MESSAGE", targetDeploymentPath.toString())).build());
            }
        } catch (IOException e) {
            messages.add(APEXLangMessage.builder()
                    .status(APEXLangMessage.Status.Warning)
                    .message(ApexLangMessages.format("DEPLOYMENT_FILE_UPDATE_ERROR", targetDeploymentPath.toString())).build());
        }

        // Ensure .apex/apexlang.json exists
        var root = getRootPath();
        var dotApex = root.resolve(".apex");
        var apexlangJson = dotApex.resolve("apexlang.json");
        try {
            // Written only when the file is missing and a database version is known; an existing
            // version file is left as is.
            if (!apexlangJson.toFile().exists() && apexVersion != null) {
                if (!dotApex.toFile().exists()) {
                    Files.createDirectory(dotApex);
                }
                String json = "{\n" +
                        "  \"mmdVersion\": \"" + apexVersion + "\"\n" +
                        "}";

                Files.writeString(apexlangJson, json);
                messages.add(APEXLangMessage.builder()
                        .status(APEXLangMessage.Status.Info)
                        .message(ApexLangMessages.format("VERSION_FILE_UPDATE_MESSAGE", apexlangJson.toString())).build());
            }
        } catch (IOException e) {
            messages.add(APEXLangMessage.builder()
                    .status(APEXLangMessage.Status.Warning)
                    .message(ApexLangMessages.format("VERSION_FILE_UPDATE_ERROR", apexlangJson.toString())).build());
        }

        return messages;
    }

    APEXLangMessage convertAlertToMessage(APEXLangAlert alert){
		APEXLangMessage.Status status = alert instanceof APEXLangSyntaxError ? Status.Error : Status.Warning;
		ErrorType errorType = (alert instanceof APEXLangSyntaxError ? ((APEXLangSyntaxError)alert).getErrorType(): null);
		WarningType warningType = (alert instanceof APEXLangWarning ? ((APEXLangWarning)alert).getWarningType(): null);
		APEXLangMessage.Builder builder = APEXLangMessage.builder();
		return builder
			.status(status)
			.errorType(errorType)
			.warningType(warningType)
			.startLine(adjustedLine(alert.getLine()))
			.startCharacter(alert.getColumn())
			.filename(getUri(alert.getFilename()).toString())
			.message(alert.getMsg())
			.endLine(adjustedLine(alert.getLine()))
			.endCharacter(alert.getColumn() + alert.getOffendingSymbol().length())
			.build();
	}
	
	/**
	 * Converts one-based lines to zero-based; 0 or negative input clamps to 0, e.g. 1 gives 0 and
	 * 0 gives 0.
	 */
	private int adjustedLine(int line) {
		if (line > 0) {
			return line - 1;
		}
		return 0;
	}

	/**
	 * @return true if the component can be imported, refreshed etc. on a file-by-file basis
	 */
	boolean supportsImportFile(String componentTypeId) {
		// Delegates to the compiler's per-type check on the current transpiler.
		return apexLangTranspiler.getCompiler().isComponentTypeSingleFileSafe(componentTypeId);
	}
	
	List<APEXLangSyntaxError> getImportErrors(String filename){
		if (importErrors != null) {
			// Compares with equals against the alert's own file name, so callers must pass the
			// name in the same form the importer reported.
			return Arrays.stream(importErrors).filter(e -> filename.equals(e.getFilename())).collect(Collectors.toUnmodifiableList());
		}
		return List.of();

	}

	/**
	 * Builds a fresh map of deployment values from the deployment file and, when given, the
	 * connection; the two subscription keys are passed as special properties, session properties
	 * come from the compiler's deployment-file property list, and the resolver callback returns
	 * null for every property. Either argument may be null, as compileApplication passes no
	 * connection.
	 */
	private Map<String, DeploymentValue> getDeploymentInfo(Connection connection, APEXLangDeploymentFile deploymentFile) throws InvalidParameterException, SQLException {
		HashMap<String, DeploymentValue> deploymentInfo = new HashMap<>();
		List<String> specialDeploymentFileProps = List.of("subscription.masterApps", "subscription.mode");
		APEXLangUtils.populateDeploymentInfo(
				deploymentInfo,
				specialDeploymentFileProps,
				APEXSessionProperty.getAPEXSessionProperties(apexLangTranspiler.getCompiler().getDeploymentFileProperties()),
				deploymentFile,
				connection,
				property -> null,
				null);
		return deploymentInfo;
	}

}
