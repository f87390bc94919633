package oracle.dbtools.extension.opm.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class QueryUtils {


    /**
     * Shared across all callers and keyed only by resource path, so the first class loader used
     * for a path wins.
     */
    private static final Map<String, QueryXMLSupport> CACHE = new ConcurrentHashMap<>();

    /**
     * Loads and returns the XML SQL query support object from the specified resource path.
     * Caches the result for future calls.
     *
     * @param classLoader  the class loader to locate the resource
     * @param resourcePath the path or name of the XML resource
     * @return the XML SQL query support object
     */
    public static QueryXMLSupport getXMLQueries(ClassLoader classLoader, String resourcePath) {
        // computeIfAbsent loads each path at most once even under concurrent calls.
        return CACHE.computeIfAbsent(resourcePath, key ->
                QueryXMLSupport.getQueryXMLSupport(new MetaResource(classLoader, resourcePath)));
    }
}
