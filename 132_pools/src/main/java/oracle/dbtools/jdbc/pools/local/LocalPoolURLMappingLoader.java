/*
 * Maps an HTTP request to a local pool stored as a subfolder of the jdbc folder under the conf
 * folder. It first tries the folder named by the request's first path segment. It then scans the
 * mappable subfolders, and finally falls back to the folder that LocalPoolRequestMappers treats as
 * the default. For each candidate it builds a LocalPoolLocator. When the folder holds pool.xml, a
 * JDBCPoolURLMapper built with the pool cache and that folder's request mapper decides whether the
 * request matches. Plain files and folders whose names start with an underscore are never
 * candidates.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.jdbc.pools.JDBCPoolCache;
import oracle.dbtools.jdbc.pools.JDBCPoolURLMapper;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.URLMappingLoader;

@Provides
public class LocalPoolURLMappingLoader
        implements
            URLMappingLoader
{
    @Inject
    public LocalPoolURLMappingLoader(
            Log log,
            Configuration globalSettings,
            @Optional @Named("conf-folder") Path confFolder,
            JDBCPoolCache poolCache,
            RequestMappers mappers,
            Wallets wallets,
            LocalResourceModules localModules)
    {
        this.log = log;
        this.globalSettings = globalSettings;
        // Without a conf folder, load() always returns null.
        this.poolsFolder = confFolder == null
                ? null
                : confFolder.resolve(JDBC_POOLS_FOLDER);
        this.poolCache = poolCache;
        this.mappers = new LocalPoolRequestMappers(log, mappers);
        this.wallets = wallets;
        this.localModules = localModules;
    }

    @Override
    public JDBCDataSource jdbcDataSource()
    {
        // This loader has no data source of its own, so it always returns null.
        return null;
    }

    @Override
    public URLMapping load(ServletRequest req)
    {
        // Mapping needs a conf folder, an HTTP request and an existing pools folder; otherwise the
        // result is null.
        if (poolsFolder != null && req instanceof HttpServletRequest && Files.exists(poolsFolder)) {
            HttpServletRequest request = (HttpServletRequest) req;
            String maybePathMapping = UriRequest.uriRequest(request).getFirstPathSegment();
            // Example: a request whose first segment is "sales" is tried against the folder
            // "sales" under the pools folder.
            Path maybePoolFolder = poolsFolder.resolve(maybePathMapping);
            if (isMappable(maybePoolFolder)) {
                URLMapping mapping = mapPoolFolder(maybePoolFolder, request);
                // A direct hit that maps nothing falls through to the scan below, where that
                // folder is tried again.
                if (mapping != null) {
                    return mapping;
                }
            }
            /*
             * In case the path segment does not match the pool folder name exactly,
             * find the first mappable pool folder under the folder which matches the request.
             */
            Path defaultPool = null;
            // Only entries accepted by IS_MAPPABLE are listed. The listing order is whatever the
            // file system yields, so when several pools match, the first one listed wins.
            try (DirectoryStream<Path> children =
                    Files.newDirectoryStream(poolsFolder, IS_MAPPABLE)) {
                for (Path child : children) {
                    // the default pool takes any path: it is tried after the others
                    if (LocalPoolRequestMappers.isDefault(child)) {
                        defaultPool = child;
                        continue;
                    }
                    URLMapping mapping = mapPoolFolder(child, request);
                    if (mapping != null) {
                        return mapping;
                    }
                }
                if (defaultPool != null) {
                    return mapPoolFolder(defaultPool, request);
                }
            } catch (IOException e) {
                // A listing failure is logged as severe, and the method then returns null.
                log.severe(e);
            }
        }
        return null;
    }

    private boolean isMappable(Path maybePoolFolder)
    {
        // Errors while probing the folder are logged at fine level and treated as not mappable.
        try {
            return IS_MAPPABLE.accept(maybePoolFolder);
        } catch (IOException e) {
            log.fine(e);
            return false;
        }
    }

    /**
     * A new locator is built on every call, so nothing about the folder is cached by this loader.
     */
    private LocalPoolLocator locator(Path poolFolder) {
        return new LocalPoolLocator(
                globalSettings,
                wallets,
                localModules,
                poolFolder);
    }

    private URLMapping mapPoolFolder(Path maybePoolFolder, HttpServletRequest request) {
        LocalPoolLocator locator = locator(maybePoolFolder);
        // A folder without pool.xml maps nothing and yields null.
        if (locator.isPoolFolder()) {
            RequestMapper mapper = mappers.mapper(maybePoolFolder);
            JDBCPoolURLMapper mapping = new JDBCPoolURLMapper(log, poolCache, mapper, locator);
            URLMapping match = mapping.map(request);
            return match;
        }
        return null;
    }

    private final Configuration globalSettings;
    private final LocalResourceModules localModules;
    private final Log log;
    private final LocalPoolRequestMappers mappers;
    private final JDBCPoolCache poolCache;
    private final Path poolsFolder;
    private final Wallets wallets;

    /**
     * A single stateless filter instance is shared by isMappable() and the directory scan.
     */
    private static final MappableFolder IS_MAPPABLE = new MappableFolder();

    private static final String JDBC_POOLS_FOLDER = "jdbc/";

    private static class MappableFolder
            implements
                DirectoryStream.Filter<Path>
    {
        @Override
        public boolean accept(Path entry) throws IOException
        {
            // Accepts directories whose name does not begin with an underscore.
            return Files.isDirectory(entry)
                    && !entry.getFileName().toString().startsWith("_");
        }
    }
}
