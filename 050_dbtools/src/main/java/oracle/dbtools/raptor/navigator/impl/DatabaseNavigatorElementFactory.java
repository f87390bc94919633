package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;

/**
 * Makes the nodes of database objects from their database URLs: a PL/SQL unit's node is a PL/SQL
 * node (its source), any other object's an object node; one node per URL.
 */
public final class DatabaseNavigatorElementFactory {
    private static final java.util.Set<String> PLSQL = new java.util.HashSet<String>(java.util.Arrays.asList(
            "PACKAGE", "PACKAGE BODY", "PROCEDURE", "FUNCTION", "TRIGGER", "TYPE", "TYPE BODY")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

    private static volatile boolean s_reportError = true;

    private DatabaseNavigatorElementFactory() {
    }

    /** The folder of the objects of the url's type (its connection, schema and type); the second argument is not used. */
    public static ObjectFolder getTypeFolder(URL url, Object unused) {
        return url == null ? null : new ObjectFolder(url);
    }

    /** Whether a failed lookup is reported to the user; callers that probe turn it off. */
    public static boolean isReportError() {
        return s_reportError;
    }

    public static void setReportError(boolean reportError) {
        s_reportError = reportError;
    }

    /** The node of an object listed in the type folder at parentURL. */
    public static DatabaseNode createObjectNode(URL parentURL, DBObjectInstance object) {
        return (DatabaseNode) getObjectNode(DBURLFormatHelper.getURL(parentURL, (String) object.getProperty("NAME"))); //$NON-NLS-1$
    }

    /** The node of the object at url (made the first time), or null when url is no object's. */
    public static Node getObjectNode(URL url) {
        if (url == null || DBURLFormatHelper.getName(url) == null) {
            return null;
        }
        String type = DBURLFormatHelper.getBaseType(url);
        try {
            return NodeFactory.findOrCreate(type != null && PLSQL.contains(type.toUpperCase()) ? PlSqlNode.class : ObjectNode.class, url);
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalStateException(e);
        }
    }
}
