/*
 * Holds the map viewer and geocoder URLs for one map configuration identified by an id. Static
 * helpers build request parameter names by appending a fixed suffix to a configuration id.
 */
package oracle.dss.util.map;

import oracle.javatools.annotations.Concealed;

@Concealed
public class MapConfig {

    public static final String MAP_CONFIGS = "mapConfigs";
    public static final String MAP_URL = "mUrl";
    public static final String GEOCODE_URL = "gUrl";

    private String _mapViewUrl;
    private String geoCoderUrl;
    private String _id;


    /**
     * The suffix is appended directly, so id "cfg1" gives "cfg1mUrl", and a null id gives
     * "nullmUrl" through string concatenation.
     */
    static public String getMapViewerUrlPara(String mapConfigId) {

        return mapConfigId + MAP_URL;
    }

    /**
     * Uses the same scheme as getMapViewerUrlPara: "cfg1" gives "cfg1gUrl".
     */
    static public String getGeocoderUrlPara(String mapConfigId) {

        return mapConfigId + GEOCODE_URL;
    }

    public MapConfig(String id) {
        _id = id;
    }

    public void setMapViewUrl(String mapViewUrl) {
        _mapViewUrl = mapViewUrl;
    }

    public String getMapViewUrl() {
        return _mapViewUrl;
    }

    public void setGeoCoderUrl(String geoCoderUrl) {
        this.geoCoderUrl = geoCoderUrl;
    }

    public String getGeoCoderUrl() {
        return geoCoderUrl;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

}
