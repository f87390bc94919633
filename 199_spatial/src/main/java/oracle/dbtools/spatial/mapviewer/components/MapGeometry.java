package oracle.dbtools.spatial.mapviewer.components;

import java.awt.Color;

/**
 * This class has information about the map geometry including the color to be used to draw,
 * the geometry coordinates and query related to the layer/theme being handled.
 *
 */
public class MapGeometry implements Comparable<MapGeometry>{
    //Color to use when drawing.
    Color lineColor = null;
    //Color to use to fill the polygons.
    Color fillColor = null;
    //SQL Query used to obtain the geometry.
    String query = null;
    //Column used to annotate the geometries.
    String annotationColumn = "";
    //Index of the draw layer.
    int layerNumber;
    //Geometry and annotations from the SQL Query.
    AnnotatedGeometry[] geometries = null;
    /**
     * Four slots for a bounding rectangle; nothing in this class reads or writes it.
     */
    double[] mapGeometryMBR = new double[4];

    
    /**
     * Layer defaults to Integer.MAX_VALUE so that, under compareTo, this geometry sorts after any
     * explicitly numbered layer.
     */
    public MapGeometry(String query, Color lineColor, Color fillColor, AnnotatedGeometry[] geometries) {
        super();
        layerNumber = Integer.MAX_VALUE;
        setLineColor(lineColor);
        setFillColor(fillColor);
        this.geometries = geometries;
        this.query = query;
    }
    
    
    public MapGeometry(String query, Color lineColor, Color fillColor, AnnotatedGeometry[] geometries, String annotationColumn) {
        super();
        layerNumber = Integer.MAX_VALUE;
        setLineColor(lineColor);
        setFillColor(fillColor);
        this.geometries = geometries;
        this.annotationColumn = annotationColumn;
        this.query =query;
    }
    
    /**
     * Only constructor that takes the layer number directly instead of defaulting to
     * Integer.MAX_VALUE.
     */
    public MapGeometry(String query, Color lineColor, Color fillColor, AnnotatedGeometry[] geometries, String annotationColumn, int layerNumber) {
        super();
        setLineColor(lineColor);
        setFillColor(fillColor);
        this.geometries = geometries;
        this.annotationColumn = annotationColumn;
        this.query =query;
        this.layerNumber = layerNumber;
    }
    
    public void setQuery(String query) {
        this.query = query;
    }
    
    public String getQuery() {
        return this.query;
    }
    
    public String getAnnotationColumn() {
        return annotationColumn;
    }
    
    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }
    
    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }
    
    public Color getLineColor() {
        return lineColor;
    }
    
    public Color getFillColor() {
        return fillColor;
    }
    
    public AnnotatedGeometry[] getGeometries() {
        return geometries;
    }
    
    /**
     * Returns true when any geometry in the given map geometries has the same point count as any
     * local geometry, and copies that map geometry's fill and line colors onto this one. Point
     * count alone decides the match, so different shapes with equal counts also match. Null or
     * empty input returns false without touching colors.
     */
    public boolean contains(MapGeometry[] otherMapGeometries) {
        
        if ((otherMapGeometries == null) || (otherMapGeometries.length == 0))
            return false;
        
        boolean wasMatch = false;
        //Geometries from the current Map Geometry
        AnnotatedGeometry[] localGeometries = this.getGeometries();
        
        //Number of points in the local geometries.
        int[] localGeometriesPointCount = new int[localGeometries.length];
        
        // Point counts are computed once up front so the nested loops below only compare integers.
        for (int j = 0; j < localGeometries.length; j++)
            localGeometriesPointCount[j] = localGeometries[j].getGeometry().getNumPoints();
        
        for (MapGeometry otherMapGeometry : otherMapGeometries) {
            
            AnnotatedGeometry[] otherGeometries = otherMapGeometry.getGeometries();
            
            for (AnnotatedGeometry otherGeometry : otherGeometries) {

                for (int j = 0; j < localGeometriesPointCount.length; j++) {                    
                    // Every match overwrites the colors, so with several matches the last matching
                    // map geometry's colors win.
                    if (otherGeometry.getGeometry().getNumPoints() == localGeometriesPointCount[j]) {
                        
                        this.setFillColor(otherMapGeometry.getFillColor());
                        this.setLineColor(otherMapGeometry.getLineColor());
                        
                        wasMatch = true;
                        // Leaves only the inner loop; scanning continues with the next other
                        // geometry.
                        break;
                    }
                }
            }
           
        }
        
        return wasMatch;
    }
    
    public void setLayerNumber(int layerNumber) {
        this.layerNumber = layerNumber;
    }
    
    public int getLayerNumber() {
        return layerNumber;
    }

    
    /**
     * Orders by ascending layer number, so lower layers draw first; Integer.compareTo avoids the
     * overflow of subtracting values near Integer.MAX_VALUE.
     */
    @Override
    /**
     * Compares two map geometries according to the layer number they should be drawn.
     */
    public int compareTo(MapGeometry other) {
        
        return Integer.valueOf(this.layerNumber).compareTo(Integer.valueOf(other.getLayerNumber()));        
    }
}
