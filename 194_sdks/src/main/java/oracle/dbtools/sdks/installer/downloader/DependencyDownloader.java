package oracle.dbtools.sdks.installer.downloader;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Interface defining the contract for downloading SDK dependencies.
 * <p>
 * Implementations provide functionality to list available JDBC extensions and
 * download dependencies for specific SDKs.
 */
public interface DependencyDownloader {
    /**
     * List all available JDBC extensions
     * 
     * @return List of available extensions
     * @throws Exception if retrieval fails
     */
    List<DependencyInfo> listAvailableJDBCExtensions() throws Exception;
    
    /**
     * Download dependencies for a specific SDK version
     * 
     * @param extension DependencyInfo for the extension
     * @param sdkVersion Version of the extension
     * @param ctx ScriptRunnerContext for UI interactions
     * @return DependencyInfo for the downloaded extension
     * @throws Exception if download fails
     */
    DependencyInfo downloadDependencies(DependencyInfo extension, String sdkVersion, ScriptRunnerContext ctx) 
        throws Exception;
    
    /**
     * Builds the downloader to use: the given class through its public no-argument constructor, or
     * the default implementation when the class is null. Any reflective failure, including a
     * missing constructor or an exception thrown inside it, is rethrown unchecked with the cause
     * kept.
     */
    static DependencyDownloader createInstance(Class<? extends DependencyDownloader> customImplClass) {
        try {
            if (customImplClass != null) {
                // The custom class needs an accessible no-argument constructor; constructor
                // arguments cannot be passed in here.
                return customImplClass.getDeclaredConstructor().newInstance();
            }
            return new DependencyDownloaderImpl();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to create DependencyDownloader instance", e);
        }
    }
}
