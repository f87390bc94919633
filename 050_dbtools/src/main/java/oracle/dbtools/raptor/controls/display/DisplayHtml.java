/*
 * Writes a report as one UTF-8 HTML page. generate gets the named connection, opens the file and
 * writes the page head. writeDisplay then walks the report depth-first, writing each display's
 * heading, description and result table before its children. The time stamp and closing tags come
 * after all displays. Failures go to the handler by category: a connection failure stops before
 * the file is opened, and a query failure is reported for that display only, so the rest of the
 * page is still written.
 */
package oracle.dbtools.raptor.controls.display;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.PrepareResult;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;

/**
 * A report written as an HTML page: its name, description and time stamp, then the rows of its
 * query on the named connection (with the given binds) as a table, and each child report's rows
 * below it.
 */
public class DisplayHtml {
    private final File _file;
    private final String _connName;
    private final DisplayModel _model;
    private final Map<String, Object> _binds;
    private final String _timeStamp;

    public DisplayHtml(File file, String connName, DisplayModel model, Map<String, Object> binds, String timeStamp) {
        _file = file;
        _connName = connName;
        _model = model;
        _binds = binds;
        _timeStamp = timeStamp;
    }

    /** The page's address. */
    public URI uri() {
        return _file.toURI();
    }

    /** Writes the page; each failure goes to the handler by its kind. */
    public void generate(IErrorHandler handler) {
        Connection conn;
        try {
            // The connection is fetched first, so a failure here returns without creating or
            // overwriting the file.
            conn = Connections.getInstance().getConnection(_connName);
        } catch (Exception e) {
            handler.handleError(IErrorHandler.Category.CONNECTION, e);
            return;
        }
        // This constructor creates or truncates the file; failing to open it raises an
        // IOException, which goes to the FILE category. The try-with-resources block closes the
        // writer on every path.
        try (PrintWriter out = new PrintWriter(_file, StandardCharsets.UTF_8.name())) {
            out.println("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(_model.getName())
                + "</title></head><body>"); //$NON-NLS-1$ //$NON-NLS-2$
            writeDisplay(out, conn, _model, handler);
            if (_timeStamp != null) {
                out.println("<p>" + escape(_timeStamp) + "</p>"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            out.println("</body></html>"); //$NON-NLS-1$
        } catch (IOException e) {
            handler.handleError(IErrorHandler.Category.FILE, e);
        } catch (RuntimeException e) {
            // A runtime failure is reported as OTHER, and the page may be left partly written.
            handler.handleError(IErrorHandler.Category.OTHER, e);
        }
    }

    private void writeDisplay(PrintWriter out, Connection conn, DisplayModel model, IErrorHandler handler) {
        out.println("<h2>" + escape(model.getName()) + "</h2>"); //$NON-NLS-1$ //$NON-NLS-2$
        if (model.getDescription() != null) {
            out.println("<p>" + escape(model.getDescription()) + "</p>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The query is chosen for this connection's database. A display with no query gets only
        // its heading and description, but its children are still written.
        Query query = model.getQuery(conn);
        if (query != null) {
            try {
                // The SQL and bind list returned here are what is prepared and bound below.
                PrepareResult p = DBUtil.getInstance(conn).prepareNonOracleSql(query.getSql(), _binds);
                try (PreparedStatement stmt = conn.prepareStatement(p.getSQL())) {
                    List binds = p.getBinds();
                    if (binds != null && !binds.isEmpty()) {
                        DBUtil.bind(stmt, binds);
                    }
                    try (ResultSet rs = stmt.executeQuery()) {
                        writeTable(out, rs);
                    }
                }
            } catch (Exception e) {
                // A failing query is reported for this display only; its table may be cut short,
                // and writing goes on with its children.
                handler.handleError(IErrorHandler.Category.SQL, e);
            }
        }
        for (DisplayModel child : model.getChildren()) {
            writeDisplay(out, conn, child, handler);
        }
    }

    private static void writeTable(PrintWriter out, ResultSet rs) throws java.sql.SQLException {
        ResultSetMetaData md = rs.getMetaData();
        out.print("<table border=\"1\"><tr>"); //$NON-NLS-1$
        // JDBC column indexes start at 1, so the loop runs from 1 through getColumnCount()
        // inclusive.
        for (int i = 1; i <= md.getColumnCount(); i++) {
            out.print("<th>" + escape(md.getColumnLabel(i)) + "</th>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        out.println("</tr>"); //$NON-NLS-1$
        while (rs.next()) {
            out.print("<tr>"); //$NON-NLS-1$
            for (int i = 1; i <= md.getColumnCount(); i++) {
                Object v = rs.getObject(i);
                // A null value gives an empty cell.
                out.print("<td>" + (v == null ? "" : escape(v.toString())) + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            out.println("</tr>"); //$NON-NLS-1$
        }
        out.println("</table>"); //$NON-NLS-1$
    }

    private static String escape(String s) {
        // & is replaced first so that entities added later are not escaped again: "a<b&c" becomes
        // "a&lt;b&amp;c". Null gives "".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$
    }
}
