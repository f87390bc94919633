/*
 * Builds the runtime SQL source type and expands library references in query text for each
 * database version range. createTypeObject first gathers every min and max version named by the
 * libraries into a sorted set of boundaries, then builds the type with its job and operation
 * types. createObjectQueries later uses those boundaries to cut each query's range into sub-ranges
 * in which each library resolves to one text, and emits one query element per sub-range. Library
 * text comes either from a library's inline queries or from a named SQLResource.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.metrics.engine.AbstractSource;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;

/**
 * SQL Source implementation
 */
public class SQLSource extends AbstractSource<SQLSourceType, SQLJobType, SQLOperationType, SQLLibrary> {
    /**
     * Sorted and free of duplicates; initLibraries fills it and createObjectQueries reads it, so
     * it must be filled before any job or operation type is created.
     */
    private final SortedSet<Version> libRangeBoundaries = new TreeSet<>();

    /**
     * Sentinels for an open lower and upper bound; unlabelled versions take them, and they are
     * left out of the generated XML.
     */
    private static final Version MIN_VERSION = new Version(new int[]{0});
    private static final Version MAX_VERSION = new Version(new int[]{Integer.MAX_VALUE});
    
    private final ObservableList<SQLResource> resources = FXCollections.observableArrayList();
    /**
     * Name index over resources, built lazily on first lookup; resources added to the list after
     * that are not seen.
     */
    private Map<String, SQLResource> resourceMap;

	public ObservableList<SQLResource> getResources() {
        return resources;
    }

    @Override
    public SQLSourceType createTypeObject(ClassLoader loader) {
        // Must run before initializeTypeObject, which creates the job and operation types whose
        // queries are split on these boundaries.
        initLibraries(loader);
        SQLSourceType type = new SQLSourceType();
        initializeTypeObject(loader,type);
        return type;
    }
    
    @Override
    protected void initializeTypeObject(ClassLoader loader, SQLSourceType type) {
        super.initializeTypeObject(loader, type);
        type.setJobTypes(createTypeObjects(SQLJob.class, loader, type));
        type.setOperationTypes(createTypeObjects(SQLOperation.class, loader, type));
    }
    
    ObjectQueries createObjectQueries(ClassLoader loader, List<Query> queries) {
        XMLDocument xmldoc = new XMLDocument();
        Element root = xmldoc.createElement("queries");
        xmldoc.appendChild(root);
        // Each query is cut at each boundary above its current minimum until a boundary reaches
        // its maximum. For example, with boundaries {0, 11, 12, MAX} and a query labelled 11 to
        // 19, the range 11..12 is emitted first, then 12..19, and the loop stops; an unlabelled
        // query with only the two sentinels gives one element with no attributes.
        for (Query query : queries) {
            Version qMinVersion = getVersionFromLabel(query.getMinVersion(), MIN_VERSION);
            Version qMaxVersion = getVersionFromLabel(query.getMaxVersion(), MAX_VERSION);
            Version minVersion = qMinVersion;
            for (Version version : libRangeBoundaries) {
                if (version.compareTo(minVersion) > 0) {
                    boolean lastVersion = version.compareTo(qMaxVersion) >= 0;
                    Version rangeMinVersion = minVersion;
                    Version maxVersion = lastVersion ? qMaxVersion : version;
                    
                    // create query element
                    Element queryElement = xmldoc.createElement("query");
                    if (!rangeMinVersion.equals(MIN_VERSION)) {
                        queryElement.setAttribute("minversion", rangeMinVersion.toCanonicalString());
                    }
                    if (!maxVersion.equals(MAX_VERSION)) {
                        queryElement.setAttribute("maxversion", maxVersion.toCanonicalString());
                    }
                    
                    // create SQL element
                    Element sqlElement = xmldoc.createElement("sql");
                    // Library references are resolved separately for each sub-range, so each
                    // emitted query carries the library text that holds for that whole range.
                    String sql = resolveLibraryRefs(query.getSql(), library -> getLibraryText(loader, library, rangeMinVersion, maxVersion));
                    sqlElement.setTextContent(sql);
                    queryElement.appendChild(sqlElement);
                    
                    // add query element to document
                    root.appendChild(queryElement);
                    
                    if (lastVersion) {
                        break;
                    }
                    minVersion = maxVersion;
                }
            }
        }
        return new ObjectQueries((XMLNode) root);
    }
    
    /**
     * Returns the text of the first library variant whose range covers the whole requested range,
     * or an empty string if none does; resource-backed libraries hand the same covering test to
     * SQLResource.getSql.
     */
    private String getLibraryText(ClassLoader loader, SQLLibrary library, Version minVersion, Version maxVersion) {
        String text = "";
        List<Query> queries = library.getQueries();
        if (queries.isEmpty()) {
            SQLResource resource = getResource(library.getResource());
            if (resource != null) {
                String queryName = library.getQueryName();
                if (queryName == null || queryName.isEmpty()) {
                    queryName = library.getName();
                }
                text = resource.getSql(loader, queryName, minVersion, maxVersion);
            }
            
        } else {
            for (Query query : queries) {
                Version qMinVersion = getVersionFromLabel(query.getMinVersion(), MIN_VERSION);
                Version qMaxVersion = getVersionFromLabel(query.getMaxVersion(), MAX_VERSION);
                // For example, an inline variant labelled 11 to 19 covers the range 12..19 but not
                // the range 10..12.
                if (qMinVersion.compareTo(minVersion) <= 0 && qMaxVersion.compareTo(maxVersion) >= 0) {
                    text = query.getSql();
                    break;
                }
            }
        }
        return text;
    }
    
    private SQLResource getResource(String name) {
        if (resourceMap == null) {
            resourceMap = new HashMap<>();
            for (SQLResource resource : getResources()) {
                resourceMap.put(resource.getName(), resource);
            }
        }
        return resourceMap.get(name);
    }
    
    private void initLibraries(ClassLoader loader) {
        // create list of library range boundaries
        libRangeBoundaries.add(MIN_VERSION);
        libRangeBoundaries.add(MAX_VERSION);
        for (SQLLibrary lib : getLibraries()) {
            List<Query> libQueries = lib.getQueries();
            if (libQueries.isEmpty()) {
                SQLResource resource = getResource(lib.getResource());
                String queryName = lib.getQueryName();
                if (queryName == null || queryName.isEmpty()) {
                    queryName = lib.getName();
                }
                // An unknown resource name or query name contributes no boundaries.
                List<oracle.dbtools.raptor.query.Query> queries = resource != null ? resource.getQueries(loader, queryName) : null;
                if (queries != null) {
                    for (oracle.dbtools.raptor.query.Query query : queries) {
                        if (query.getMinversion() != null) {
                            libRangeBoundaries.add(query.getMinversion());
                        }
                        if (query.getMaxversion() != null) {
                            libRangeBoundaries.add(query.getMaxversion());
                        }
                    }
                }
            } else {
                // Inline labels are turned into Version objects here, as getVersionFromLabel does
                // for queries.
                for (Query query : lib.getQueries()) {
                    if (query.getMinVersion() != null) {
                        libRangeBoundaries.add(new Version(query.getMinVersion()));
                    }
                    if (query.getMaxVersion() != null) {
                        libRangeBoundaries.add(new Version(query.getMaxVersion()));
                    }
                }
            }
        }
    }
    
    /**
     * A null label means an open bound and yields the given sentinel.
     */
    private Version getVersionFromLabel(String label, Version defaultVersion) {
        return label != null ? new Version(label) : defaultVersion;
    }
}
