/*
 * Wraps one APEXLang compiler instance, picked at construction by metadata version, and turns
 * paths, strings, input streams or ready-made file maps into the name-to-APEXAppFile map that the
 * compiler's compile methods take. The path-based overloads first check that the input exists.
 * They then either load a directory or zip through FileLoader or read a single APEXLang file, and
 * pass the map to compile. The deprecated path overloads also serialize a manifest into a
 * "config.json" entry, while the current ones pass deployment values to the compiler instead. The
 * stream overloads hand the zip straight to the compiler, and formatErrors and formatWarnings turn
 * the resulting diagnostics into localized text.
 */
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
import oracle.apexlang.metametadata.Metametadata;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;

/**
 * Transpiles APEXLang source files, directories or zips using the APEXLang compiler.
 */
public class APEXLangTranspiler
{
    /**
     * Version string that, compared ignoring case, means "use the compiler default" rather than a
     * named version.
     */
    private static final String DEFAULT_COMPILER_VERSION = "default";

    private final APEXLangCompiler compiler;
    /**
     * True when the caller asked for the default compiler; getCompilerMmdVersion uses it to choose
     * between the version and the build ID.
     */
    private final boolean defaultCompilerVersion;
    
    public APEXLangTranspiler()
    {
        this.compiler = APEXLangCompiler.getInstance();
        this.defaultCompilerVersion = true;
    }

    /**
     * A null, blank or "default" (any case) argument counts as the default, so "DEFAULT" sets
     * defaultCompilerVersion to true even though that string is still passed to getInstance.
     */
    public APEXLangTranspiler(String mmdVersion)
    {
        this.compiler = APEXLangCompiler.getInstance(mmdVersion);
        this.defaultCompilerVersion = isDefaultCompilerVersion(mmdVersion);
    }

    /**
     * Returns the compiler's version only when neither the requested version nor the version the
     * compiler reports is default-like, and otherwise its build ID. For example, built with "24.1"
     * and reporting "24.1" gives "24.1", while the no-argument constructor always gives the build
     * ID.
     */
    public String getCompilerMmdVersion()
    {
        final String compilerVersion = this.compiler.getVersion();
        if (this.defaultCompilerVersion==false && !isDefaultCompilerVersion(compilerVersion))
        {
            return compilerVersion;
        }
        else
        {
            return compiler.getBuildID();
        }
    }

    private static boolean isDefaultCompilerVersion(String mmdVersion)
    {
        // The null test comes first so that isBlank and equalsIgnoreCase are never called on null.
        return mmdVersion == null || mmdVersion.isBlank() || DEFAULT_COMPILER_VERSION.equalsIgnoreCase(mmdVersion);
    }
    
    @Deprecated
    public APEXLangCompilationResult transpile(Path inputPath) throws InvalidParameterException, IOException
    {
        // The typed local makes the call resolve to the manifest-object overload; a bare null
        // would be ambiguous among the Path, manifest and Map overloads. A standalone APEXLang
        // file is then rejected there for lacking a manifest.
        APEXLangManifestObject manifest = null; // allow transpile without manifest
        return transpile(inputPath, manifest);
    }
    
    @Deprecated
    public APEXLangCompilationResult transpile(Path inputPath, Path manifestFilePath) throws InvalidParameterException, IOException
    {
        // A single APEXLang file needs a manifest path, and this check runs before any file-system
        // check on the manifest.
        if (APEXLangUtils.isAPEXLangFile(inputPath) && manifestFilePath == null)
        {
            throw new InvalidParameterException(ApexMessages.getString("MANIFEST_FILE_PATH_ERROR"));
        }
        
        if (manifestFilePath != null && Files.notExists(manifestFilePath))
        {
            throw new IOException(ApexMessages.format("MANIFEST_FILE_NOT_FOUND_ERROR", manifestFilePath));
        }
        
        // Jackson jr parses the manifest JSON text into an APEXLangManifestObject; a null path
        // passes null on, so directories and zips compile without a manifest.
        return transpile(inputPath, manifestFilePath == null ? null : (APEXLangManifestObject)JSON.std.beanFrom(APEXLangManifestObject.class,Files.readString(manifestFilePath)));
    }
    
    @Deprecated
    public APEXLangCompilationResult transpile(Path inputPath, APEXLangManifestObject manifest) throws InvalidParameterException, IOException 
    {
        if (inputPath == null) 
        {
            throw new InvalidParameterException(ApexMessages.getString("INPUT_NULL_ERROR"));
        }
        
        if (Files.notExists(inputPath)) 
        {
            throw new IOException(ApexMessages.format("INPUT_NOT_FOUND_ERROR", inputPath));
        }

        // manifest file is optional in case of zip or directory, but mandatory in case of standalone apex file
        if (APEXLangUtils.isAPEXLangFile(inputPath) && manifest == null) 
        {
            throw new InvalidParameterException(ApexMessages.getString("MANIFEST_FILE_ERROR"));
        }

        final FileLoader fileLoader = new FileLoader();
        Map<String, APEXAppFile> srcFiles;
        // Directory-or-zip is tested before the single-file case, so the FileLoader gathers every
        // source file itself.
        if (APEXLangUtils.isDirectoryOrZip(inputPath))
        {
            srcFiles = fileLoader.loadAPEXLangSourceFiles(inputPath.toString());
        } 
        else if (APEXLangUtils.isAPEXLangFile(inputPath))
        {
            srcFiles = new HashMap<>();
            // The single file is keyed by its full path string, not just its file name.
            srcFiles.put(inputPath.toString(), new APEXAppFile(Files.readString(inputPath)));
            // The manifest is serialized back to JSON and stored under the fixed key "config.json"
            // next to the source file.
            srcFiles.put("config.json", new APEXAppFile(JSON.std.asString(manifest)));
        }
        else 
        {
            // Input that is neither a directory, a zip nor an APEXLang file is rejected before the
            // compiler is called.
            throw new InvalidParameterException(ApexMessages.getString("INPUT_TYPE_ERROR"));
        }
        return compiler.compile(srcFiles);
    }
    
    /**
     * Loads input the same way as the deprecated path overload, but never requires a manifest or
     * adds "config.json"; the deployment values go to the compiler instead.
     */
    public APEXLangCompilationResult transpile(Path inputPath, Map<String, DeploymentValue> deploymentInfo)
            throws InvalidParameterException, IOException {
        if (inputPath == null) {
            throw new InvalidParameterException(ApexMessages.getString("INPUT_NULL_ERROR"));
        }
        if (Files.notExists(inputPath)) {
            throw new IOException(ApexMessages.format("INPUT_NOT_FOUND_ERROR", inputPath));
        }

        final FileLoader fileLoader = new FileLoader();
        Map<String, APEXAppFile> srcFiles;
        if (APEXLangUtils.isDirectoryOrZip(inputPath)) {
            srcFiles = fileLoader.loadAPEXLangSourceFiles(inputPath.toString());
        } else if (APEXLangUtils.isAPEXLangFile(inputPath)) {
            srcFiles = new HashMap<>();
            srcFiles.put(inputPath.toString(), new APEXAppFile(Files.readString(inputPath)));
        } else {
            throw new InvalidParameterException(ApexMessages.getString("INPUT_TYPE_ERROR"));
        }
        return compiler.compile(srcFiles, deploymentInfo);
    }
    
    @Deprecated
    public APEXLangCompilationResult transpile(String filename, String src, APEXLangManifestObject manifest) 
    throws IOException {
        // No null checks are made here; the manifest is serialized into "config.json" just as in
        // the path-based overload.
        Map<String, APEXAppFile> srcFiles = new HashMap<String, APEXAppFile>();
        srcFiles.put(filename, new APEXAppFile(src));
        srcFiles.put("config.json", new APEXAppFile(JSON.std.asString(manifest)));
        return compiler.compile(srcFiles);
    }

    /**
     * Whatever the compiler throws while reading the stream propagates unchanged, hence the broad
     * throws clause.
     */
    public APEXLangCompilationResult transpile(InputStream zip) throws Exception 
    {
        return compiler.compile(zip);
    }

    public APEXLangCompilationResult transpile(InputStream zip, Map<String, DeploymentValue> deploymentInfo) throws Exception
    {
        return compiler.compile(zip, deploymentInfo);
    }
    
    /**
     * Forwards with null deployment info and skipTranspile false.
     */
    @Deprecated
    APEXLangCompilationResult transpile(Map<String, APEXAppFile> fileMap, APEXLangCompilerContext compilerContext)
    {
        return transpile(fileMap, null, compilerContext, false);
    }
    
    @Deprecated
    APEXLangCompilationResult transpile(Map<String, APEXAppFile> fileMap, Map<String, DeploymentValue> deploymentInfo, APEXLangCompilerContext compilerContext)
    {
        return transpile(fileMap, deploymentInfo, compilerContext, false);
    }

    /**
     * Supplies the compiler's own metametadata pre-import and post-import values and forwards
     * skipTranspile. Both deprecated map overloads route through here with skipTranspile false.
     */
    APEXLangCompilationResult transpile(Map<String, APEXAppFile> fileMap, Map<String, DeploymentValue> deploymentInfo, APEXLangCompilerContext compilerContext, boolean skipTranspile)
    {
        return compiler.compile(fileMap, compilerContext, deploymentInfo, compiler.getMetametadata().getPreImport(), compiler.getMetametadata().getPostImport(), skipTranspile);
    }
    
    public APEXLangCompilationResult transpile(Map<String, APEXAppFile> fileMap, Map<String, DeploymentValue> deploymentInfo) {
        return compiler.compile(fileMap, deploymentInfo);
    }

    APEXLangCompiler getCompiler()
    {
        return compiler;
    }

    Metametadata getMetaMetaData()
    {
        return this.compiler.getMetametadata();
    }

    public String formatErrors(APEXLangSyntaxError[] errors)
    {
        // Builds the error text in APEXLangUtils under the localized COMPILE_ERROR heading.
        return APEXLangUtils.formatAPEXLangSyntaxErrors(ApexMessages.getString("COMPILE_ERROR"), errors);
    }

    public String formatWarnings(APEXLangWarning[] warnings)
    {
        // Starts with the localized heading and appends one COMPILE_LINE_WARNING line per warning
        // with its file name, line, column, type and message; an empty array yields only the
        // heading.
        StringBuilder str = new StringBuilder(ApexMessages.getString("COMPILE_WARNING"));
        for (APEXLangWarning warning : warnings) 
        {
            str.append(ApexMessages.format("COMPILE_LINE_WARNING", warning.getFilename(), Integer.toString(warning.getLine()),
                    Integer.toString(warning.getColumn()), warning.getWarningType().toString(), warning.getMsg()));
        }
        return str.toString();
    }
}
