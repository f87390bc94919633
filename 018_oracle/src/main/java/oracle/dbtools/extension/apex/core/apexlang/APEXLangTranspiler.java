package oracle.dbtools.extension.apex.core.apexlang;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import oracle.apexlang.core.APEXAppFile;
import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangCompiler;
import oracle.apexlang.core.APEXLangCompilerContext;
import oracle.apexlang.core.APEXLangManifestObject;
import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.apexlang.core.APEXLangWarning;
import oracle.apexlang.core.DeploymentValue;
import oracle.apexlang.core.FileLoader;
import oracle.apexlang.core.ZipSafetyLimitException;
import oracle.apexlang.core.ZipSafetyLimits;
import oracle.apexlang.metametadata.Metametadata;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;

/**
 * Compiles APEXLang source with an {@link APEXLangCompiler} of a chosen or the default MMD version.
 */
public class APEXLangTranspiler {
	 /**
	  * Matched without regard to case, so "DEFAULT" and "Default" also select the default
	  * compiler.
	  */
	 private static final String DEFAULT_COMPILER_VERSION = "default";

    private final APEXLangCompiler compiler;
    /**
     * Records whether the caller asked for the default, so getCompilerMmdVersion reports a build
     * ID in that case.
     */
    private final boolean defaultCompilerVersion;

    public APEXLangTranspiler() {
		this.compiler = APEXLangCompiler.getInstance();
        this.defaultCompilerVersion = true;
	}

    public APEXLangTranspiler(String mmdVersion) {
		this.compiler = APEXLangCompiler.getInstance(mmdVersion);
        this.defaultCompilerVersion = isDefaultCompilerVersion(mmdVersion);
    }

    /**
     * Returns the build ID when the default compiler was asked for, or when the compiler reports a
     * default-like version (null, blank or "default"). Otherwise it returns the compiler's MMD
     * version.
     */
    public String getCompilerMmdVersion() {
        String compilerVersion = this.compiler.getVersion();
        if (defaultCompilerVersion || isDefaultCompilerVersion(compilerVersion)) {
            return this.compiler.getBuildID();
        }
        return compilerVersion;
    }

    private static boolean isDefaultCompilerVersion(String mmdVersion) {
        return mmdVersion == null || mmdVersion.isBlank() || DEFAULT_COMPILER_VERSION.equalsIgnoreCase(mmdVersion);
    }
    
	@Deprecated
	public APEXLangCompilationResult transpile(Path inputPath) throws InvalidParameterException, IOException {
		// A typed null local is needed because a bare null argument would be ambiguous between the
		// Path and manifest overloads.
		APEXLangManifestObject manifest = null; // typed local selects the manifest overload
		return this.transpile(inputPath, manifest);
	}
	/**
	 * 
	 * @param inputPath
	 * @deprecated Use an overload that allows for passing in InputStream or a deployment value map
	 * @throws InvalidParameterException 
	 * @throws IOException 
	 */
	@Deprecated
	public APEXLangCompilationResult transpile(Path inputPath, Path manifestFilePath) throws InvalidParameterException, IOException {
		// A single APEXLang file has no config of its own, so a manifest path is required for it.
		// Directories and zips may leave it null.
		if (APEXLangUtils.isAPEXLangFile(inputPath) && manifestFilePath == null) {
    		throw new InvalidParameterException(ApexMessages.getString("MANIFEST_FILE_PATH_ERROR"));
    	}
		
		if (manifestFilePath != null && Files.notExists(manifestFilePath)) {
			throw new IOException(ApexMessages.format("MANIFEST_FILE_NOT_FOUND_ERROR", manifestFilePath));
    	}
		
		APEXLangManifestObject manifest = manifestFilePath == null ? null
				: JSON.std.beanFrom(APEXLangManifestObject.class, Files.readString(manifestFilePath));
		return this.transpile(inputPath, manifest);
	}
	
	/**
	 * 
	 * @param inputPath
	 * @param manifest
	 * @throws InvalidParameterException 
	 * @throws IOException
	 * @deprecated Use an overload that allows for passing in InputStream or a deployment value map
	 */
	@Deprecated
	public APEXLangCompilationResult transpile(Path inputPath, APEXLangManifestObject manifest) throws InvalidParameterException, IOException {
		if (inputPath == null) {
			throw new InvalidParameterException(ApexMessages.getString("INPUT_NULL_ERROR"));
		}
		
		if (Files.notExists(inputPath)) {
			throw new IOException(ApexMessages.format("INPUT_NOT_FOUND_ERROR", inputPath));
		}
		
		// The order matters: a null input, then a missing input, is rejected before the manifest
		// check runs.
		if (APEXLangUtils.isAPEXLangFile(inputPath) && manifest == null) {
    		throw new InvalidParameterException(ApexMessages.getString("MANIFEST_FILE_ERROR"));
    	}
		
		Map<String, APEXAppFile> srcFiles;
		FileLoader fileLoader = new FileLoader();
		if (APEXLangUtils.isDirectoryOrZip(inputPath)) {
			srcFiles = fileLoader.loadAPEXLangSourceFiles(inputPath.toString());
		} else if (APEXLangUtils.isAPEXLangFile(inputPath)) {
			srcFiles = new HashMap<>();
			srcFiles.put(inputPath.toString(), new APEXAppFile(Files.readString(inputPath)));
			// The manifest is added under the fixed key "config.json", next to the single source
			// file.
			srcFiles.put("config.json", new APEXAppFile(JSON.std.asString(manifest)));
		} else {
			throw new InvalidParameterException(ApexMessages.getString("INPUT_TYPE_ERROR"));
		}
		
		return this.compiler.compile(srcFiles);
	}

    /**
	 * Compiles APEXLang source from a directory, a zip file or a single APEXLang file.
	 */
	public APEXLangCompilationResult transpile(Path inputPath, Map<String, DeploymentValue> deploymentInfo) throws InvalidParameterException, IOException {
		return this.transpile(inputPath, deploymentInfo, new ZipSafetyLimits());
	}

	/**
	 * Directories and single files are compiled from a file map with deploymentInfo. A zip is
	 * compiled straight from the stream, with the size limits and deploymentInfo. A single
	 * file gets no config.json.
	 */
	public APEXLangCompilationResult transpile(Path inputPath, Map<String, DeploymentValue> deploymentInfo,
			ZipSafetyLimits limits) throws InvalidParameterException, IOException {
		if (inputPath == null) {
			throw new InvalidParameterException(ApexMessages.getString("INPUT_NULL_ERROR"));
		}

		if (Files.notExists(inputPath)) {
			throw new IOException(ApexMessages.format("INPUT_NOT_FOUND_ERROR", inputPath));
		}
		
		Map<String, APEXAppFile> srcFiles;
		FileLoader fileLoader = new FileLoader();
		if (APEXLangUtils.isDirectory(inputPath)) {
			srcFiles = fileLoader.loadAPEXLangSourceFiles(inputPath.toString());
		} else if (APEXLangUtils.isZip(inputPath)) {
			// zipped source is compiled straight from the stream
			try (InputStream zip = Files.newInputStream(inputPath)) {
				try {
					return deploymentInfo == null ? this.compiler.compile(zip, limits)
							: this.compiler.compile(zip, deploymentInfo, limits);
				} catch (ZipSafetyLimitException e) {
					// ZipSafetyLimitException is rethrown unchanged so callers can tell a zip that
					// breaks the limits from other failures. All other exceptions are wrapped in
					// IOException.
					throw e;
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		} else if (APEXLangUtils.isAPEXLangFile(inputPath)) {
			srcFiles = new HashMap<>();
			srcFiles.put(inputPath.toString(), new APEXAppFile(Files.readString(inputPath)));
		} else {
			throw new InvalidParameterException(ApexMessages.getString("INPUT_TYPE_ERROR"));
		}
		
		return this.compiler.compile(srcFiles, deploymentInfo);
	}
	
	/**
	 * Compiles a single APEXLang source, with the manifest supplied as config.json.
	 * @param filename
	 * @param src
	 * @throws IOException
	 * @deprecated Use an overload that allows for passing in InputStream or a deployment value map
	 */
	@Deprecated
	public APEXLangCompilationResult transpile(String filename, String src, APEXLangManifestObject manifest) throws IOException {
		Map<String, APEXAppFile> srcFiles = new HashMap<>();
		srcFiles.put(filename, new APEXAppFile(src));

		srcFiles.put("config.json", new APEXAppFile(JSON.std.asString(manifest)));
		return this.compiler.compile(srcFiles);
	}

	/**
	 * Compiles zipped APEXLang source supplied on an inputstream.
	 */
	public APEXLangCompilationResult transpile(InputStream zip) throws Exception {
		return this.transpile(zip, new ZipSafetyLimits());
	}

	public APEXLangCompilationResult transpile(InputStream zip, ZipSafetyLimits limits) throws Exception {
		return this.compiler.compile(zip, limits);
	}

	/**
	 * Overload that supports supplying a zipped APEXLang file on an inputstream
	 * but also a map of deployment values
	 */
	public APEXLangCompilationResult transpile(InputStream zip, Map<String, DeploymentValue> deploymentInfo) throws Exception {
		return this.transpile(zip, deploymentInfo, new ZipSafetyLimits());
	}

	public APEXLangCompilationResult transpile(InputStream zip, Map<String, DeploymentValue> deploymentInfo,
			ZipSafetyLimits limits) throws Exception {
		return this.compiler.compile(zip, deploymentInfo, limits);
	}
	
	@Deprecated
	APEXLangCompilationResult transpile(Map<String, APEXAppFile> fileMap, APEXLangCompilerContext compilerContext) {
		return transpile(fileMap, null, compilerContext, false);
	}

	/**
	 * Compiles the given project files using a compiler context supplied by the caller.
	 * @param fileMap
	 * @param deploymentInfo
	 * @param compilerContext
	 */
	@Deprecated
	APEXLangCompilationResult transpile(Map<String, APEXAppFile> fileMap, Map<String, DeploymentValue> deploymentInfo,
			APEXLangCompilerContext compilerContext) {
		return transpile(fileMap, deploymentInfo, compilerContext, false);
	}

	/**
	 * The pre-import and post-import parts are always taken from this compiler's own metametadata.
	 * skipTranspile is passed through to compile unchanged.
	 */
	APEXLangCompilationResult transpile(Map<String, APEXAppFile> fileMap, Map<String, DeploymentValue> deploymentInfo,
			APEXLangCompilerContext compilerContext, boolean skipTranspile) {
		return this.compiler.compile(fileMap, compilerContext, deploymentInfo, this.compiler.getMetametadata().getPreImport(),
				this.compiler.getMetametadata().getPostImport(), skipTranspile);
	}

	/**
	 * Overload where both file map and deploymentInfo map can be specified
	 * @param fileMap
	 * @param deploymentInfo
	 */
	public APEXLangCompilationResult transpile(Map<String, APEXAppFile> fileMap, Map<String, DeploymentValue> deploymentInfo) {
		return this.compiler.compile(fileMap, deploymentInfo);
	}
	
	APEXLangCompiler getCompiler() {
		return this.compiler;
	}
	
	Metametadata getMetaMetaData() {
		return this.compiler.getMetametadata();
	}

	
	public String formatErrors(APEXLangSyntaxError[] errors) {
		return APEXLangUtils.formatAPEXLangSyntaxErrors(ApexMessages.getString("COMPILE_ERROR"), errors);
    }
	
	public String formatWarnings(APEXLangWarning[] warnings) {
		StringBuilder str = new StringBuilder(ApexMessages.getString("COMPILE_WARNING"));

        // One formatted line per warning is added after the header. An empty array gives just the
        // header.
        for (APEXLangWarning warning: warnings) {
		    str.append(ApexMessages.format("COMPILE_LINE_WARNING", warning.getFilename(), Integer.toString(warning.getLine()), Integer.toString(warning.getColumn()), warning.getWarningType().toString(), warning.getMsg()));
        }
        
        return str.toString();
	}


}
