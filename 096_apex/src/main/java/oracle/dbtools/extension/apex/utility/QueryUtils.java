/*
 * Loads the APEX command query definitions from ApexCommandQueries.xml once and hands them out to
 * callers, including ApexUtil. Queries taken from that set look up an application's workspace and
 * name into the context's "apex.parms" group. They also read the installed APEX version, which is
 * kept in _version.
 */
package oracle.dbtools.extension.apex.utility;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class QueryUtils {
    static QueryXMLSupport s_xml = null;
    public static String _version = "";

    /**
     * Synchronized, so concurrent first callers load the XML only once, and every later call
     * returns the same cached instance.
     */
    public static synchronized QueryXMLSupport getXMLQueries() {
        if (s_xml == null) {
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(QueryUtils.class.getClassLoader(),
                    "oracle/dbtools/extension/apex/xml/ApexCommandQueries.xml"));
        }
        return s_xml;
    }

    // load the workspace id, workspace name and application name for an application
    public static void loadAppDetail(Connection conn, ScriptRunnerContext ctx, BigDecimal appId)
            throws SQLException, InvalidApexExportException {
        if (appId == null) {
            throw new InvalidApexExportException();
        }
        // Binds appId as the only parameter. Each row overwrites workspaceid and applicationname,
        // so with several rows the last one wins, and with no rows the parameters stay unchanged.
        try (PreparedStatement stmt = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("getAppDetails", conn).getSql())) {
        stmt.setBigDecimal(1, appId);
        try (ResultSet result = stmt.executeQuery()) {
        while (result.next()) {
            ctx.getParameterInstance().putParameter("apex.parms", "workspaceid", result.getBigDecimal(1));
            // The workspace name is filled only when it is absent or empty, so a value set earlier
            // is kept.
            if (ctx.getParameterInstance().getParameter("apex.parms", "workspacename") == null ||
                ctx.getParameterInstance().getParameter("apex.parms", "workspacename")
                   .toString()
                   .length() <= 0) {
                ctx.getParameterInstance().putParameter("apex.parms", "workspacename", result.getString(2));
            }
            ctx.getParameterInstance().putParameter("apex.parms", "applicationname", result.getString(3));
        }
        }
        }
    }

    public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
        DBUtil dbUtil = DBUtil.getInstance(conn);
        // A null or empty result is treated as APEX not being installed.
        String version = dbUtil.executeReturnOneCol(getXMLQueries().getQuery("apex.version", conn).getSql());
        if (version == null || version.isEmpty()) {
            throw new AppNotInstalledException();
        } else {
            String cleanversion = version.replaceAll("-", "");
            // Hyphens are stripped and the result is stored in this class's _version, not
            // ApexUtil's. The method returns true only when the version is strictly above 19.2.
            QueryUtils._version = cleanversion;
            Version source = new Version(cleanversion);
            return source.compareTo(new Version("19.2")) > 0;
        }

    }
}
