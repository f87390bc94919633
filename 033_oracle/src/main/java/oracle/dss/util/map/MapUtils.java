/*
 * Talks to a map server by posting XML requests and parsing its XML replies. The constructor makes
 * the base URL end in omserver, and getMapCacheUrl derives a sibling mcserver address for cache
 * configuration queries. Each public query builds a request string with a private getXml builder,
 * sends it through executeRequest, and reads the reply with parseXML, which shares one static
 * parser across all instances. Most query methods catch failures and return an empty Vector, null,
 * -1 or 0 instead, while transformCoordinate and the static helpers let exceptions propagate.
 */
package oracle.dss.util.map;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import oracle.javatools.annotations.Concealed;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Concealed
public class MapUtils {

    public MapUtils(String url) {
        if (!url.endsWith("omserver")) {
            if (!url.endsWith("/"))
                url = url + "/";
            url = url + "omserver";
        }
        _url = url;
    }

    private String getMapCacheUrl() {
        // Derives the map cache server URL from the MapViewer server URL
        if (_url.endsWith("omserver")) {
            // replace changes every occurrence of omserver in the URL, not only the trailing one,
            // so ".../mapviewer/omserver" becomes ".../mapviewer/mcserver". Because the
            // constructor always leaves _url ending in omserver, this branch is the one taken.
            String mapCacheUrl = _url.replace("omserver", "mcserver");
            return mapCacheUrl;
        } else
            return _url + "/mcserver";
    }

    public String getURl() {
        return _url;
    }

    public Vector getDataSources() {
        String request = this.getXmlForGetDataSources();
        return this.getMapResults(request, "map_data_source");
    }

    public Vector getMaps(String dataSource) {
        String request = this.getXmlForGetMaps(dataSource);
        return this.getMapResults(request, "map");
    }

    public Vector getThemes(String dataSource) {
        String request = this.getXmlForGetThemmes(dataSource);
        return this.getMapResults(request, "predefined_theme");
    }

    public Vector getThemes(String dataSource, String map) {
        String request = this.getXmlForGetThemmes(dataSource, map);
        return this.getMapResults(request, "predefined_theme");
    }

    public Vector getThemeColumns(String dataSource, String theme) {
        String request = this.getXmlForGetThemmeColumns(dataSource, theme);
        return this.getMapResults(request, "column");
    }

    /**
     * Makes two round trips. The first looks up the theme's base table in user_sdo_themes, and the
     * second selects rows from that table. Any failure, or a reply without the expected rowset,
     * row and column nesting, ends with null.
     */
    public XMLDocument getSampleData(String dataSource,
        String theme) { //Get first 5 rows
        String baseTableRequest = getXmlForBaseTable(dataSource, theme);
        String result = null;
        String baseTable = null;
        XMLDocument _xmlDoc;
        try {
            result = executeRequest(_url, baseTableRequest);
            if (result != null) {
                _xmlDoc = this.parseXML(result);
                // Reads the first column of the first row under the root. A reply missing any of
                // these levels throws NullPointerException, which the catch below turns into a
                // null baseTable.
                Node rowsetNode = _xmlDoc.getFirstChild();
                Node rowNode = rowsetNode.getFirstChild();
                Node baseTableNode = rowNode.getFirstChild();
                baseTable = baseTableNode.getTextContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (baseTable != null) {
            String request = getXmlForSampleData(dataSource, baseTable);
            try {
                result = executeRequest(_url, request);
                if (result == null)
                    return null;
                _xmlDoc = this.parseXML(result);
                return _xmlDoc;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * The reply must contain exactly one map_content element with a url attribute. Zero or several
     * matches, a malformed URL, or any exception all give null, because the catch block discards
     * errors.
     */
    public URL getMapImageURL(String dataSource, String baseMap, String width,
        String height, String center, String tLong,
        String tLat) {
        String request =
            this.getXmlForMapGeneration(dataSource, baseMap, width, height,
                                        center, tLong, tLat);

        URL mapURL = null;

        try {
            String response = executeRequest(_url, request);
            XMLDocument _xmlDoc = this.parseXML(response);
            NodeList _nList = _xmlDoc.getElementsByTagName("map_content");
            if (_nList != null && _nList.getLength() == 1) {
                String url =
                    _nList.item(0).getAttributes().getNamedItem("url").getNodeValue();
                mapURL = new URL(url);
            }
        } catch (Exception e) {
        }
        return mapURL;
    }

    public Vector getStyles(String dataSource, String styleType) {
        String request = this.getXmlForGetStyles(dataSource, styleType);
        return this.getMapResults(request, "style");
    }

    private String getXMLforMapConfiguration(String ds, String ci) {

        String mapconfigRequest =
            "<?xml version=\"1.0\" standalone=\"yes\"?> <map_cache_admin_request> <get_client_config  map_cache_names = \"" +
            escapeXml(ds) + "." + escapeXml(ci) + "" +
            "\" format=\"XML\"/> </map_cache_admin_request>";
        return mapconfigRequest;
    }

    /**
     * Queries the map cache server, not the MapViewer URL, for the cache named ds.ci. Returns -1
     * when no coordinate_system element is present or on any failure. A missing srid attribute
     * yields an empty string from getAttribute, and the resulting NumberFormatException is caught,
     * so the result is also -1.
     */
    public int getMapSRID(String ds, String ci) {

        String mapconfigRequest = getXMLforMapConfiguration(ds, ci);

        int srid = -1;

        try {
            String mapconfig =
                executeRequest(this.getMapCacheUrl(), mapconfigRequest);
            XMLDocument _xmlDoc = this.parseXML(mapconfig);
            NodeList coors =
                _xmlDoc.getElementsByTagName("coordinate_system");
            if (coors.getLength() > 0) {
                XMLElement coor = null;
                coor =
    (XMLElement)coors.item(0);
                if (coor != null) {
                    String sSrid = coor.getAttribute("srid");
                    srid = Integer.valueOf(sSrid);
                }
            }
        } catch (Exception e) {
        }
        return srid;
    }

    /**
     * Unlike the other queries, this lets network and parse errors propagate. A reply without
     * coord_X or coord_Y makes item(0) return null and throws NullPointerException.
     */
    public Point2D transformCoordinate(Point2D orig, String ds, int fromSrid,
                                       int toSrid) throws Exception {
        String sFromSid = Integer.toString(fromSrid);
        String sToSid = Integer.toString(toSrid);
        // Double.toString produces the comma-separated pair in the body, so the point (-122.4,
        // 37.8) is sent as "-122.4,37.8".
        String sX = Double.toString(orig.getX());
        String sY = Double.toString(orig.getY());
        String xml =
            "<?xml version=\"1.0\" standalone=\"yes\"?> <info_request datasource = \"" +
            escapeXml(ds) +
            "\" format=\"strict\"  type=\"query_transform_srid\"><query_transform_srid in_srid=\"" +
            sFromSid + "\" out_srid=\"" + sToSid + "\"> " + sX + "," + sY +
            "</query_transform_srid>" + "</info_request>";


        String newCoor = executeRequest(_url, xml);
        XMLDocument xmlDoc = parseXML(newCoor);
        NodeList xe = xmlDoc.getElementsByTagName("coord_X");
        NodeList ye = xmlDoc.getElementsByTagName("coord_Y");
        sX = ((XMLElement)xe.item(0)).getTextContent();
        sY = ((XMLElement)ye.item(0)).getTextContent();
        Point2D.Double outc = new Point2D.Double();

        outc.x = Double.valueOf(sX).doubleValue();
        outc.y = Double.valueOf(sY).doubleValue();

        return outc;
    }

    /**
     * Returns 0 when the configuration has no zoom levels or on any failure.
     */
    public double getDefaultMapSize(String ds, String ci, int mapZoom) {

        String mapconfigRequest = getXMLforMapConfiguration(ds, ci);


        try {
            String mapconfig =
                executeRequest(this.getMapCacheUrl(), mapconfigRequest);

            XMLDocument _xmlDoc = this.parseXML(mapconfig);
            NodeList zoomLevels =
                _xmlDoc.getElementsByTagName("zoom_level");
            if (zoomLevels.getLength() > 0) {
                XMLElement xmlZoomLevel = null;
                // An index past the end falls back to the first zoom level, so with 3 levels a
                // mapZoom of 5 reads item(0). A negative mapZoom makes item return null, and the
                // resulting exception is caught and gives 0.
                if(mapZoom < zoomLevels.getLength())
                    xmlZoomLevel = (XMLElement)zoomLevels.item(mapZoom);
                else
                    xmlZoomLevel = (XMLElement)zoomLevels.item(0);
                double title_image_height =
                    Double.valueOf(xmlZoomLevel.getAttribute("tile_image_height")).doubleValue();
                double title_height =
                    Double.valueOf(xmlZoomLevel.getAttribute("tile_height")).doubleValue();

                // With tile_height 2.0 and tile_image_height 256, the size is 2.0 * 355.0 / 256,
                // about 2.77. A zero tile_image_height gives Infinity rather than an exception.
                double size = title_height * 355.0 / title_image_height;
                return size;
            }
        } catch (Exception e) {
            return 0;
        }

        return 0;
    }


    /**
     * Every caller-supplied value passes through escapeXml so it cannot end an attribute or
     * element early. The GIF_URL reply is the one getMapImageURL reads through its map_content url
     * attribute.
     */
    private String getXmlForMapGeneration(String dataSource, String baseMap,
                                          String width, String height,
                                          String center, String tLong,
                                          String tLat) {
        String request =
            "<?xml version=\"1.0\" standalone=\"yes\"?> " +
            "<map_request  datasource=\"" + escapeXml(dataSource) + "\" width=\"" + escapeXml(width) +
            "\" height=\"" + escapeXml(height) + "\" antialiase=\"false\" " +
            "format=\"GIF_URL\">" + " <center size=\"" + escapeXml(center) + "\">" +
            " <geoFeature>" +
            " <geometricProperty typeName=\"center\">" + " <Point > " +
            " <coordinates>" + escapeXml(tLong) + "," + escapeXml(tLat) + "</coordinates>" +
            " </Point>" + " </geometricProperty>" + " </geoFeature>" +
            " </center>" + " <themes>   " + " <theme name=\"mytheme\">    " +
            " <map_tile_theme map_tile_layer=\"" + escapeXml(baseMap) +
            "\" snap_to_tile_scale=\"true\"/>" + "   </theme> " +
            "</themes>" + "</map_request>";
        return request;
    }

    private String getXmlForGetMaps(String dataSource) {
        String request =
            "<?xml version=\"1.0\" standalone=\"yes\"?>" + "<non_map_request>" +
            "<list_maps data_source=\"" + escapeXml(dataSource) + "\"/>" +
            "</non_map_request>";
        return request;
    }

    private String getXmlForGetDataSources() {
        String request =
            "<?xml version=\"1.0\" standalone=\"yes\"?>" + "<non_map_request>" +
            "<list_data_sources />" + "</non_map_request>";
        return request;
    }

    private String getXmlForGetThemmes(String dataSource) {
        String request =
            "<?xml version=\"1.0\" standalone=\"yes\"?>" + "<non_map_request>" +
            "<list_predefined_themes data_source=\"" + escapeXml(dataSource) + "\"/>" +
            "</non_map_request>";
        return request;
    }

    private String getXmlForGetThemmes(String dataSource, String map) {
        String request =
            "<?xml version=\"1.0\" standalone=\"yes\"?>" + "<non_map_request>" +
            "<list_predefined_themes data_source=\"" + escapeXml(dataSource) + "\" " +
            "map=\"" + escapeXml(map) + "\"/>" + "</non_map_request>";
        return request;
    }

    private String getXmlForGetThemmeColumns(String dataSource, String theme) {
        String request =
            "<?xml version=\"1.0\" standalone=\"yes\"?>" + "<non_map_request>" +
            "<list_theme_columns data_source=\"" + escapeXml(dataSource) + "\" " +
            "theme=\"" + escapeXml(theme) + "\"/>" + "</non_map_request>";
        return request;
    }

    /**
     * The SQL sits inside CDATA, so only a "]]>" in baseTable needs splitting. The rownum < 6
     * filter keeps at most the first five rows.
     */
    private String getXmlForSampleData(String dataSource, String baseTable) {
        String request =
            " <?xml version=\"1.0\" standalone=\"yes\"?> " + "<info_request " +
            "datasource=\"" + escapeXml(dataSource) +
            "\" format=\"strict\">" + "<![CDATA[select * from " +
            "(SELECT * FROM " + escapeCData(baseTable) +
            ") where rownum < 6]]> </info_request> ";
        return request;
    }

    private String getXmlForBaseTable(String dataSource, String theme) {
        // Quotes are doubled so the theme name stays a SQL string literal
        String safeTheme = theme == null ? null : theme.replace("'", "''");
        String request =
            " <?xml version=\"1.0\" standalone=\"yes\"?> " + "<info_request " +
            "datasource=\"" + escapeXml(dataSource) + "\" format=\"strict\">" +
            "<![CDATA[SELECT base_table FROM user_sdo_themes " +
            "where name='" + escapeCData(safeTheme) + "']]> </info_request> ";
        return request;
    }

    private String getXmlForGetStyles(String dataSource, String styleTyle) {
        String request =
            "<?xml version=\"1.0\" standalone=\"yes\"?>" + "<non_map_request>" +
            "<list_styles data_source=\"" + escapeXml(dataSource) + "\" " +
            "style_type=\"" + escapeXml(styleTyle) + "\"/>" + "</non_map_request>";
        return request;
    }

    /**
     * Replaces the five XML special characters with entities, so a"b becomes a&quot;b. A null
     * input returns null, which the request builders then concatenate as the text "null".
     */
    private static String escapeXml(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Splits any "]]>" across two CDATA sections, so "a]]>b" becomes "a]]]]><![CDATA[>b", which a
     * parser reads back as "a]]>b".
     */
    private static String escapeCData(String s) {
        return s == null ? null : s.replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Encodes only the characters that would break the single xml_request form field. "%" must be
     * replaced first; otherwise the "%26" produced for "&" would itself become "%2526".
     */
    private static String encodeFormValue(String s) {
        if (s == null)
            return null;
        return s.replace("%", "%25").replace("&", "%26").replace("+", "%2B");
    }

    /**
     * Collects the name attribute of every element with the given tag, in document order. Failures
     * are printed, and the Vector is still returned, never null. It holds whatever was gathered
     * before the error, and is empty if the request itself failed. An element without a name
     * attribute stops the loop there through a caught NullPointerException.
     */
    private Vector getMapResults(String xml, String tagname) {
        Vector results = new Vector();
        try {
            String result = executeRequest(_url, xml);
            XMLDocument _xmlDoc = this.parseXML(result);
            NodeList _nList = _xmlDoc.getElementsByTagName(tagname);
            int size = _nList.getLength();
            for (int i = 0; i < size; i++) {
                String value =
                    _nList.item(i).getAttributes().getNamedItem("name").getNodeValue();
                results.add(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * One parser is shared by every instance and reused across calls. Each parse replaces the
     * previous document, so parseXML synchronizes concurrent calls on the class.
     */
    @CodeSharingSafe("StaticField")
    static protected DOMParser m_parser = null;

    /**
     * The parser is created lazily under the class lock. Entity reference expansion is turned off
     * and whitespace is not preserved before the first parse.
     */
    public static synchronized XMLDocument parseXML(String xml) throws Exception {
        if (m_parser == null) {
            m_parser = new DOMParser();
            m_parser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef",
                                  Boolean.FALSE);
            // non-validating
            m_parser.setValidationMode(DOMParser.NONVALIDATING);
            m_parser.setPreserveWhitespace(false);
        }

        m_parser.parse(new StringReader(xml));

        return m_parser.getDocument();
    }

    /**
     * Set only by the constructor, so it always ends in omserver. getMapCacheUrl relies on this.
     */
    private String _url;

    /**
     * Runs each listing query once against a sample server and data source, discarding the
     * results. getMapResults prints any failure rather than throwing it.
     */
    public static void main(String[] args) {
        MapUtils mapUtils =
            new MapUtils("http://mapserver.example:8080/mapviewer/omserver");
        mapUtils.getDataSources();
        mapUtils.getMaps("mvdemo");
        mapUtils.getThemes("mvdemo");
        mapUtils.getThemes("mvdemo", "DEMO_MAP");
        mapUtils.getStyles("mvdemo", "COLOR");
    }

    /**
     * Posts xml as the xml_request form field and returns the whole reply body. A URL that is not
     * HTTP or HTTPS fails with ClassCastException at the cast, and an HTTP error status surfaces
     * as an IOException from getInputStream.
     */
    public static String executeRequest(String urlStr, String xml) throws Exception {
        URL url = new URL(urlStr);

        URLConnection connection = url.openConnection();
        HttpURLConnection httpConn = (HttpURLConnection)connection;
        httpConn.setRequestMethod("POST");

        String request = "xml_request=" + encodeFormValue(xml);
        OutputStreamWriter out = null;
        BufferedReader in = null;
        InputStreamReader isr = null;
        try {
            httpConn.setDoOutput(true);
            out = new OutputStreamWriter(connection.getOutputStream());
            out.write(request);

            // The body must be complete before the response is read. Closing the writer here
            // finishes the request, and the second close in finally has no further effect.
            out.close();

            // Both the writer and this reader use the platform default charset.
            isr = new InputStreamReader(httpConn.getInputStream());
            in = new BufferedReader(isr);

            StringBuffer buf = new StringBuffer();
            String inputLine;
            // readLine drops line terminators, so a multi-line reply is returned joined into one
            // line without separators.
            while ((inputLine = in.readLine()) != null)
                buf.append(inputLine);

            return buf.toString();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
            try {
                if (isr != null)
                    isr.close();
            } catch (IOException e) {
            }
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
            // Runs on success and failure alike, after each stream has been closed with its own
            // errors ignored.
            httpConn.disconnect();
        }
    }
}
