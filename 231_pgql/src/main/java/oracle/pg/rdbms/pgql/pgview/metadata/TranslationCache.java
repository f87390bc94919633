package oracle.pg.rdbms.pgql.pgview.metadata;

import java.sql.Connection;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;

import oracle.pg.rdbms.pgql.BindValueInfo;
import oracle.pg.rdbms.pgql.PgqlConnection;
import oracle.pg.rdbms.pgql.PgqlSqlTrans;
import oracle.pg.rdbms.pgql.pgview.util.Pair;

/**
 * Cache for PGQL query translation and bind value results.
 *
 * Translations are also associated with their graph so that they can be
 * deleted when the graph is destroyed.
 *
 */
public class TranslationCache extends CacheMap<TranslationCache.UserTranslationCache, Pair<PgqlSqlTrans, BindValueInfo>> {

    /**
     * Caches the given translation and bind value info.
     *
     * @param pgqlConn connection to RDBMS
     * @param graphSchema the schema name of this graph
     * @param graphName the name of this graph
     * @param pgql the PGQL query
     * @param matchOptions match options
     * @param options other options
     * @param sqlTrans the PGQL to SQL translation result
     * @param bvInfo the bind values accompanying the translation
     */
    public void cacheTranslation(
            PgqlConnection pgqlConn,
            String graphSchema, String graphName,
            String pgql, String matchOptions, String options,
            PgqlSqlTrans sqlTrans, BindValueInfo bvInfo) {

        // cache translation and bind values
        UserTranslationCache userCache = getUserCache(pgqlConn.getJdbcConnection());
        // The key is the connection's current schema and graph plus the query text and both option
        // strings, so the same PGQL against a different graph is cached separately.
        userCache.cacheValue(new String[]{pgqlConn.getSchema(), pgqlConn.getGraph(), pgql, matchOptions, options}, new Pair<>(sqlTrans, bvInfo));

        // associate this translation with given graph
        userCache.graphTranslations.cacheTranslation(pgqlConn, graphSchema, graphName, pgql, matchOptions, options);
    }

    /**
     * Returns true if given translation is in cache, false if not.
     *
     * @param pgqlConn connection to RDBMS
     * @param pgql the PGQL query
     * @param matchOptions match options
     * @param options other options
     * @return true if given translation is in cache, false if not
     */
    public boolean containsTranslation(
            PgqlConnection pgqlConn,
            String pgql, String matchOptions, String options) {

        // Only the cache of the user behind this JDBC connection is consulted; other users'
        // translations are never visible here.
        UserTranslationCache userCache = getUserCache(pgqlConn.getJdbcConnection());
        return userCache.containsKey(pgqlConn.getSchema(), pgqlConn.getGraph(), pgql, matchOptions, options);
    }

    /**
     * Returns a cached translation.
     *
     * @param pgqlConn connection to RDBMS
     * @param pgql the PGQL query
     * @param matchOptions match options
     * @param options other options
     * @return a cached translation
     */
    public Pair<PgqlSqlTrans, BindValueInfo> getTranslation(
            PgqlConnection pgqlConn,
            String pgql, String matchOptions, String options) {

        UserTranslationCache userCache = getUserCache(pgqlConn.getJdbcConnection());
        Pair<Pair<PgqlSqlTrans, BindValueInfo>, OffsetDateTime> translation = userCache.get(
                pgqlConn.getJdbcConnection(), pgqlConn.getSchema(), pgqlConn.getGraph(),
                pgql, matchOptions, options);

        // Callers are expected to check containsTranslation first; the timestamp half of the
        // cached pair is dropped.
        return translation.first;
    }

    /**
     * Deletes the graph translations associated with the graph with the given name.
     *
     * @param conn connection to RDBMS
     * @param graphSchema the schema name of this graph
     * @param graphName the name of this graph
     */
    public void deleteGraphTranslations(Connection conn, String graphSchema, String graphName) {

        // A graph may have translations cached under several user caches, so every user cache
        // whose connection URL matches is cleared.
        for (Cache.CacheKey key : userCaches.keySet()) {
            if (getURL(key).equals(getConnectionURL(conn))) {
                UserTranslationCache userCache = userCaches.get(key);

                if (userCache.graphTranslations.containsKey(graphSchema, graphName)) {
                    // Each stored key is the full five-part translation key recorded at caching
                    // time, so it removes exactly the entries added by cacheTranslation.
                    for (Pair<Connection, String[]> pair : userCache.graphTranslations.get(conn, graphSchema, graphName).first) {
                        userCache.removeEntry(pair.second);
                    }
                    // The graph's association list is removed last, after the translations it
                    // points to are gone.
                    userCache.graphTranslations.removeEntry(graphSchema, graphName);
                }
            }
        }
    }


    /**
     * Each user gets a fresh cache that also carries its own graph-to-translation association.
     */
    @Override
    protected UserTranslationCache buildUserCache() {
        return new UserTranslationCache();
    }

    /**
     * Holds translations for one user keyed by schema, graph, query and options, plus the reverse
     * index from graph to those keys.
     */
    static class UserTranslationCache extends Cache<Pair<PgqlSqlTrans, BindValueInfo>> {

        private final GraphTranslations graphTranslations = new GraphTranslations();

        /**
         * Cache between graphs and their respective translations. Used when a
         * graph is destroyed to delete its respective translations.
         * This cache is used internally by the translation cache, and
         * should not be accessed by external classes.
         */
        private static class GraphTranslations extends Cache<List<Pair<Connection, String[]>>> {

            /**
             * Caches the given translation to the graph.
             *
             * @param pgqlConn connection to RDBMS
             * @param graphSchema the schema name of this graph
             * @param graphName the name of this graph
             * @param pgql the PGQL query
             * @param matchOptions match options
             * @param options other options
             */
            public void cacheTranslation(
                    PgqlConnection pgqlConn,
                    String graphSchema, String graphName,
                    String pgql, String matchOptions, String options) {

                // The list is created on first use so later translations for the same graph append
                // to one shared list.
                if (!containsKey(graphSchema, graphName))
                    cacheValue(new String[]{graphSchema, graphName}, new ArrayList<>());

                Connection conn = pgqlConn.getJdbcConnection();
                List<Pair<Connection, String[]>> list = get(conn, graphSchema, graphName).first;
                // The stored key must match the one used in TranslationCache.cacheTranslation, or
                // deleting the graph would not find the entry.
                list.add(new Pair<>(conn, new String[]{pgqlConn.getSchema(), pgqlConn.getGraph(), pgql, matchOptions, options}));
            }
        }
    }
}
