/*
 * Turns a CPAT JSON results file into a set of linked HTML pages and writes them under one
 * directory. getReports reads the JSON root through CpatJsonUtils. It builds a main page with
 * source database facts, the analyzed schemas and one collapsible section per status with a
 * positive count. For every check in those sections it also builds a page with getDetailReport,
 * and it copies the bundled script and stylesheet. Its map keys are paths relative to the report
 * root, so writeReport must create the "details" and "utils" directories before writing each
 * entry.
 */
package oracle.dbtools.generators;

import com.fasterxml.jackson.jr.ob.JSONObjectException;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.html.HtmlEscapers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.CpatResources;
import oracle.dbtools.common.CpatModel;
import oracle.dbtools.templates.HtmlTemplate;
import oracle.dbtools.utilities.CpatJsonUtils;

public class HtmlReportGenerator {
    /**
     * These directory names are both the path prefixes of the getReports map keys and the prefixes
     * of the main page's links, so renaming one changes the written layout and the hrefs together.
     */
    public static final String util_dir_name = "utils";
    public static final String detail_dir_name = "details";
    public static final String js_name = "scripts.js";
    public static final String css_name = "style.css";
    public static final String root_file_name = "premigration_advisor_report.html";
    /**
     * Set once by the constructor; every getRoot call in this class is passed this path.
     */
    private Path _jsonPath;
    /**
     * The three directory paths are assigned only by writeReport and are read by its write lambda.
     */
    private Path root_dir;
    private Path detail_dir;
    private Path util_dir;
    private CpatModel _model;
    /**
     * Lets the write lambda, which cannot throw a checked exception, hand an IOException back to
     * writeReport.
     */
    private IOException err;

    /**
     * A null model is rejected up front, so the _model fallback in getReports only matters if this
     * check changes.
     */
    public HtmlReportGenerator(CpatModel model) throws Exception {
        if (model!=null) {
            this._model = model;
            this._jsonPath=model.getJsonFile().toPath();
        } else { throw new Exception("Must supply model."); }
    }


    /**
     * Builds one check's page from its checkList row. The fixed properties table comes first, then
     * a table of relevantObjectsData with one column per key of an object.
     */
    private String getDetailReport(Map<String, Object> map) throws JSONObjectException, IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(HtmlTemplate.DETAIL_HEADER);
        sb.append(
                " <table class=\"table-rounded shadow table-fixed table-horizontal\">" + System.lineSeparator() +
                        "            <tr>" +
                        "                <th>" + CpatResources.getString("HTML_DETAIL_NAME")+"</th>" +
                        "                <td>" + map.get("title") + "</td>" +
                        "            </tr>" + System.lineSeparator() +
                        "            <tr>" +
                        "                <th>" + CpatResources.getString("HTML_DETAIL_TARGET") + "</th>" +
                        "                <td> " +  CpatJsonUtils.listToString(CpatJsonUtils.getList("targetCloud",map)) + "</td>" +
                        "            </tr>" + System.lineSeparator() +
                        "            <tr>" +
                        "                <th>" + CpatResources.getString("HTML_DETAIL_SCOPE") + "</th>" +
                        "                <td>" + map.get("scope") + "</td>" +
                        "            </tr>" + System.lineSeparator() +
                        "            <tr>" +
                        "                <th>" + CpatResources.getString("HTML_DETAIL_SQL") + "</th>" +
                        "                <td>" +
                        "                 <details class=\"ShowSql\">" +
                        "                  <summary><span class=\"ShowSql-title\">" + CpatResources.getString("HTML_DETAIL_SQL_SHOW") + "                   </span></summary>" +
                        "                  <pre>" + escapeHtml(map.get("executedSQL")) + "</pre>" +
                        "                </td>" +
                        "            </tr>" + System.lineSeparator() +
                        "            <tr>" +
                        "                <th>" + CpatResources.getString("HTML_DETAIL_RESULT") + "</th>" +
                        "                <td><span class=\"Badge bg-" + String.valueOf(map.get("result")).toLowerCase() + "\">" + mapStatus((String) map.get("result")) + "</span></td>" +
                        "            </tr>" + System.lineSeparator() +
                        "            <tr>" +
                        "                <th>" + CpatResources.getString("HTML_DETAIL_ISSUE") + "</th>" +
                        "                <td>" + map.get("description") + "</td>" +
                        "            </tr>" + System.lineSeparator() +
                        "            <tr>" +
                        "                <th>" + CpatResources.getString("HTML_DETAIL_IMPACT") + "</th>" +
                        "                <td>" + map.get("failureImpact") + "</td>" +
                        "            </tr>" + System.lineSeparator() +
                        "            <tr>" +
                        "                <th>" + CpatResources.getString("HTML_DETAIL_ACTION") + "</th>" +
                        "                <td>" + map.get("action") + "</td>" +
                        "            </tr>" + System.lineSeparator() +
                        "        </table> " + System.lineSeparator() +
                        "<h2>Objects</h2>" + System.lineSeparator() +
                        "        <div class=\"pad\">" + System.lineSeparator() +
                        "            <table id=\"details\" class=\"table-rounded shadow\"><thead>" + System.lineSeparator()
        );
        // Each element is converted to a map, so an object's keys become column names and its
        // values become cells.
        List<?> objects = CpatJsonUtils.getList("relevantObjectsData", map);

        // The header row comes from the first object only. Later rows follow their own key order,
        // so columns line up only when every object has the same keys in the same order.
        boolean addTableHeader = true;
        for (Object o : objects) {
            Map<String, Object> oMap = CpatJsonUtils.toMap(o);
            if (addTableHeader) {
                sb.append("<tr>" + System.lineSeparator());
                for (String key : oMap.keySet()) {
                    sb.append("<th class=\"center pad border\">" + escapeHtml(key) + "</th>" + System.lineSeparator());
                }
                sb.append("</tr>" + System.lineSeparator() +
                        "</thead>" + System.lineSeparator() +
                        "<tbody>" + System.lineSeparator());
                addTableHeader = false;
            }
            // With an empty object list this loop adds nothing, and the table gets no header and
            // no data rows.
            sb.append("<tr>");
            for (String key : oMap.keySet()) {
                sb.append("<td class=\"center pad border\">" + escapeHtml(oMap.get(key)) + "</td>");
            }
            sb.append("</tr>" + System.lineSeparator());
        }
        sb.append("</tbody>" + System.lineSeparator() +
                "</table>" + System.lineSeparator() +
                "        </div>" + System.lineSeparator() +
                "        <footer>" + System.lineSeparator() +
                "            <a class=\"Button\" href=\"#top\">Go to the Top</a>" + System.lineSeparator() +
                "        </footer>" + System.lineSeparator() +
                "    </body>" + System.lineSeparator() +
                "</html>" + System.lineSeparator());

        // The page is re-indented by 4 through toPrettyString, and a null result falls back to the
        // unformatted text.
        String ret = CpatJsonUtils.toPrettyString(sb.toString(), 4);
        if (ret == null) {
            ret = sb.toString();
        }
        return ret;

    }

    /**
     * String.valueOf turns a null into the text "null" before Guava's HTML escaper replaces
     * characters such as &, <, > and quotes.
     */
    private static String escapeHtml(Object value) {
        return HtmlEscapers.htmlEscaper().escape(String.valueOf(value));
    }

    /**
     * Looks up a display name for a status by re-reading checkResultDescriptions from the JSON
     * file on each call. It returns the resultDisplayName of the first row whose resultName equals
     * the status, and the status itself when none matches or reading fails.
     */
    private String mapStatus(String status) {
        try {
            List<?> rows = CpatJsonUtils.getList("checkResultDescriptions", CpatJsonUtils.getRoot(_jsonPath));

            for (Object row : rows) {
                Map<String, Object> map;
                map = CpatJsonUtils.toMap(row);
                // equals is called on the row's value, so a row without resultName throws a
                // NullPointerException instead of being skipped.
                if (map.get("resultName").equals(status)) {
                    return (String) map.get("resultDisplayName");
                }
            }
        } catch (IOException err) {
            // fall back to the raw status
        }
        return status;
    }

    public HashMap<String, String> getReports() throws JSONObjectException, IOException {
        HashMap<String, String> reports = new HashMap<>();
        // The class loader resolves the paths from the classpath root. getResourceAsStream returns
        // null for a missing resource, and readAllBytes would then throw a NullPointerException.
        final ClassLoader classLoader =
                        HtmlTemplate.class.getClassLoader();
                try (InputStream jsSource = classLoader.getResourceAsStream("oracle/dbtools/templates/scripts.js");
                     InputStream cssSource = classLoader.getResourceAsStream("oracle/dbtools/templates/style.css")) {
                // readAllBytes plus new String decodes the bytes as UTF-8, the charset used
                // when the files are written.
                reports.put(util_dir_name + File.separator + js_name, new String(jsSource.readAllBytes(), StandardCharsets.UTF_8));
                reports.put(util_dir_name + File.separator + css_name, new String(cssSource.readAllBytes(), StandardCharsets.UTF_8));
                }
        StringBuilder sb = new StringBuilder();
        // This root map supplies the header rows, and each is escaped because the values come from
        // the JSON file.
        Map<String, Object> map = CpatJsonUtils.getRoot(_jsonPath);
        sb.append(HtmlTemplate.MAIN_HEADER);
        sb.append("<tr><th>" + CpatResources.getString("HTML_VERSION") + "</th><td>" + escapeHtml(map.get("appVersion")) + "</td></tr>" + System.lineSeparator());
        sb.append("<tr><th>" + CpatResources.getString("HTML_REPORT_DATE") + "</th><td>" + escapeHtml(map.get("reportDate")) + "</td></tr>" + System.lineSeparator());
        sb.append("<tr><th>" + CpatResources.getString("HTML_SOURCE_HOST") + "</th><td>" + escapeHtml(map.get("srcDataBaseHostName")) + "</td></tr>" + System.lineSeparator());
        sb.append("<tr><th>" + CpatResources.getString("HTML_SOURCE_SID") + "</th><td>" + escapeHtml(map.get("srcOracleSID")) + "</td></tr>" + System.lineSeparator());
        sb.append("<tr><th>" + CpatResources.getString("HTML_SOURCE_CREATED") + "</th><td>" + escapeHtml(map.get("srcDatabaseCreatedDate")) + "</td></tr>" + System.lineSeparator());
        sb.append("<tr><th>" + CpatResources.getString("HTML_SOURCE_NAME") + "</th><td>" + escapeHtml(map.get("srcDatabaseName")) + "</td></tr>" + System.lineSeparator());
        sb.append("<tr><th>" + CpatResources.getString("HTML_SOURCE_USER") + "</th><td>" + escapeHtml(map.get("srcDatabaseUser")) + "</td></tr>" + System.lineSeparator());
        sb.append("<tr><th>" + CpatResources.getString("HTML_SOURCE_VERSION") + "</th><td>" + escapeHtml(map.get("srcDatabaseVersion")) + "</td></tr>" + System.lineSeparator());
        sb.append("<tr><th>" + CpatResources.getString("HTML_SOURCE_SCHEMAS") + "</th><td>" + escapeHtml(map.get("srcNumSchemasPresent")) + "</td></tr>" + System.lineSeparator());
        // The summary is expected as "label:A,B,C". split(":") splits at every colon and only the
        // second piece is used, so text without a colon throws ArrayIndexOutOfBoundsException.
        String analyzed = (String) CpatJsonUtils.getElement("analyzedSchemaSummary",CpatJsonUtils.getMap("checksSummary",CpatJsonUtils.getRoot(_jsonPath)));
        String[] split = analyzed.split(":");
        // For example, "Schemas:HR,SCOTT" gives split[1] = "HR,SCOTT", the list [HR, SCOTT] and a
        // count of 2 for HTML_ANALYZED.
        List<String> list= Lists.newArrayList(Splitter.on(",").split(split[1]));
        String schemas="";
        sb.append("<tr><th>" + CpatResources.format("HTML_ANALYZED",list.size()) + "</th><td>");
        for (String s : list) {
            schemas+=escapeHtml(s)+",<wbr>";
        }
        // Cuts the six characters of the final ",<wbr>". For example, "HR,<wbr>SCOTT,<wbr>"
        // becomes "HR,<wbr>SCOTT". The Splitter gives at least one element, so the string is never
        // shorter than six.
        schemas=schemas.substring(0,schemas.length()-6);
        sb.append(schemas+"</td></tr>"+System.lineSeparator());
        sb.append("<tr><th>" + CpatResources.getString("HTML_COMMAND_LINE") + "</th><td><pre>");
        // The command comes from the model's SQL command, and the JSON's commandLineOptions is
        // used only when there is no model.
        if (_model!=null) {
            sb.append(escapeHtml(_model.getSQLCommand().getSql()));
        } else {
            sb.append(escapeHtml(map.get("commandLineOptions")));
        }
        sb.append("</pre></td></tr>" + System.lineSeparator() +
                "</table>" + System.lineSeparator());
        sb.append("<h2>" + CpatResources.getString("HTML_CHECKS_TITLE") + "</h2>" + System.lineSeparator());
        sb.append("<p>" + CpatResources.getString("HTML_CHECK_SUMMARY") + "</p>" + System.lineSeparator() +
                "<section>");
        // Each status in the summary is a key with a count stored as text. Integer.valueOf throws
        // NumberFormatException on a non-numeric count, and statuses with a count of zero get no
        // section.
        for (String key : CpatJsonUtils.getSummary(CpatJsonUtils.getRoot(_jsonPath)).keySet()) {
                if (Integer.valueOf(CpatJsonUtils.getSummary(CpatJsonUtils.getRoot(_jsonPath)).get(key)) > 0) {
                    sb.append("<details class=\"Checks-item\">" + System.lineSeparator());
                    // The lowercased status forms the CSS class bg-<status>, the same class scheme
                    // the detail page uses for its result badge.
                    sb.append(" <summary class=\"Checks-item-header bg-" + key.toLowerCase() + "\">" + System.lineSeparator());
                    sb.append("   <span class=\"Checks-item-name\">" + mapStatus(key) + "</span>" + System.lineSeparator());
                    sb.append("   <span class=\"Checks-item-badge\">" + CpatJsonUtils.getSummary(CpatJsonUtils.getRoot(_jsonPath)).get(key) + "</span>" + System.lineSeparator());
                    sb.append(" </summary>" + System.lineSeparator());
                    //details
                    if (Integer.valueOf(CpatJsonUtils.getSummary(CpatJsonUtils.getRoot(_jsonPath)).get(key)) > 0) {
                        sb.append("<section class=\"Checks-item-content\">" + System.lineSeparator());
                        sb.append("<table><tr>" + System.lineSeparator());
                        sb.append("<th>" + CpatResources.getString("HTML_CHECK_NAME_TITLE") + "</th>" + System.lineSeparator());
                        sb.append("<th style=\"width: 0;\">" + CpatResources.getString("HTML_CHECK_OBJECT_TITLE") + "</th>" + System.lineSeparator() +
                                "</tr>");
                        // The whole checkList is scanned once per status, and only rows whose
                        // result text equals the current status are listed here and given a detail
                        // page.
                        List<?> checkListRows = CpatJsonUtils.getList("checkList", CpatJsonUtils.getRoot(_jsonPath));
                        for (Object row : checkListRows) {
                            Map<String, Object> rowMap;
                            rowMap = CpatJsonUtils.toMap(row);
                            if (rowMap.get("result").toString().equals(key)) {
                                sb.append("<tr>");
                                // The href is built from the same string as the map key added
                                // below, so the link points at the file that writeReport writes.
                                // It uses File.separator, which is a backslash on Windows.
                                sb.append("<td><a href=\""+ detail_dir_name+File.separator + rowMap.get("name") + ".html\">" + rowMap.get("title") + "</a></td>");
                                // The object count column is the length of the check's
                                // relevantObjectsData list.
                                sb.append("<td>" + CpatJsonUtils.getList("relevantObjectsData", rowMap).size() + "</td>");
                                sb.append("</tr>" + System.lineSeparator());
                                // A name that repeats within one status replaces the earlier
                                // detail page under the same key.
                                reports.put(detail_dir_name+File.separator + rowMap.get("name") + ".html", getDetailReport(rowMap));
                            }
                        }
                        sb.append("</table></section>" + System.lineSeparator());
                    } else {
                        sb.append("<section class=\"Checks-item-content\"></section>" + System.lineSeparator());
                    }
                    sb.append("</details>" + System.lineSeparator());
                }
        }
        sb.append(HtmlTemplate.MAIN_FOOTER);
            // As with the detail pages, formatting failure leaves the raw HTML.
            String ret = CpatJsonUtils.toPrettyString(sb.toString(), 4);
            if (ret == null) {
                ret = sb.toString();
            }
            reports.put(root_file_name, ret);
            return reports;
        }

    /**
     * Files.createDirectory fails if the root already exists or its parent is missing. The
     * directories are created before getReports runs, so a failure while building the reports
     * leaves them empty.
     */
    public void writeReport(Path path) throws JSONObjectException, IOException, URISyntaxException {
        root_dir = Paths.get(path.toString());
        Files.createDirectory(root_dir);
        detail_dir= Paths.get(root_dir.toString()+File.separator+detail_dir_name);
        Files.createDirectory(detail_dir);
        util_dir=Paths.get(root_dir.toString()+File.separator+util_dir_name);
        Files.createDirectory(util_dir);
        HashMap<String, String> report = getReports();
        // Cleared so that an error from an earlier call is not rethrown.
        err = null;
        // A failed write does not stop the loop, so the other files are still written. Only the
        // last IOException stored is thrown afterwards.
        report.forEach((s, s2) -> {
            try {
                // Files.writeString encodes as UTF-8, matching the decoding of the script and
                // stylesheet. A key such as "details" + separator + name + ".html" places the page
                // in its subdirectory.
                Files.writeString(Paths.get(root_dir.toString()+File.separator+s),s2);
            } catch (IOException e) {
                err=e;
            }
        });
        if (err!=null) {
            throw err;
        }
    }

}
