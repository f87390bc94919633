package oracle.dbtools.spatial.mapviewer;

import java.awt.Color;

/**
 * Contains geometry records for a given spatial layer/map layer.
 * 
 */
public class MapGeometry {

  Color lineColor = null;
  Color fillColor = null;

  String query = null;
  /**
   * Stays empty, not null, unless a constructor or setter supplies a value.
   */
  String annotationColumn = "";

  /**
   * Stays -1 when a constructor without a layer number is used.
   */
  int layerNumber = -1;

  AnnotatedGeometry[] geometries = null;
  double[] mapGeometryMBR = new double[4];

  public MapGeometry(String strQuery, Color lineColor, Color fillColor, AnnotatedGeometry[] geometries) {
    super();
    this.setLineColor(lineColor);
    this.setFillColor(fillColor);
    this.geometries = geometries;
    this.query = strQuery;
  }

  public MapGeometry(String strQuery, Color lineColor, Color fillColor, AnnotatedGeometry[] geometries,
      String annotationColumn) {
    super();
    this.setLineColor(lineColor);
    this.setFillColor(fillColor);
    this.geometries = geometries;
    this.annotationColumn = annotationColumn;
    this.query = strQuery;
  }

  public MapGeometry(String strQuery, Color lineColor, Color fillColor, AnnotatedGeometry[] geometries,
      String annotationColumn, int layerNumber) {
    super();
    this.setLineColor(lineColor);
    this.setFillColor(fillColor);
    this.geometries = geometries;
    this.annotationColumn = annotationColumn;
    this.query = strQuery;
    this.layerNumber = layerNumber;
  }

  public void setQuery(String strQuery) {
    this.query = strQuery;
  }

  public String getQuery() {
    return this.query;
  }

  public void setAnnotationColumn(String annotationColumn) {
    this.annotationColumn = annotationColumn;
  }

  public String getAnnotationColumn() {
    return this.annotationColumn;
  }

  /** Set the line color for a map geometry */
  public void setLineColor(Color lineColor) {
    this.lineColor = lineColor;
  }

  /** Set the fill/area color for a map geometry */
  public void setFillColor(Color fillColor) {
    this.fillColor = fillColor;
  }

  /** Retrieve the line color for a map geometry */
  public Color getLineColor() {
    return this.lineColor;
  }

  /** Retrieve the fill color for a map geometry */
  public Color getFillColor() {
    return this.fillColor;
  }

  /** Retrieve the geometry records for a given layer. */
  public AnnotatedGeometry[] getGeometries() {
    return this.geometries;
  }

  /**
   * Checks whether any geometry of the given <code>MapGeometry</code> records has the same number of
   * points as one of this layer's geometries. For every such match, this.fillColor and this.lineColor
   * are taken over from the matching record.
   */
  public boolean contains(MapGeometry[] mapGeometry) {

    // A null or empty array returns false and leaves both colors unchanged.
    if (mapGeometry == null || mapGeometry.length == 0) {
      return false;
    }

    boolean retVal = false;

    AnnotatedGeometry[] annotatedGeometries = this.getGeometries();
    // Matching is by point count only, not by coordinates, so two different triangles (3 points
    // each) count as a match.
    int[] geometryXYSums = new int[annotatedGeometries.length];
    for (int i = 0; i < annotatedGeometries.length; i++) {
      // this.geometries and every entry's getGeometry() must be non-null here.
      geometryXYSums[i] = annotatedGeometries[i].getGeometry().getNumPoints();
    }

    // Each matching record overwrites both colors, so the last matching MapGeometry in array order
    // decides the final colors.
    for (MapGeometry mg : mapGeometry) {
      for (AnnotatedGeometry mg2 : mg.getGeometries()) {
        for (int i = 0; i < geometryXYSums.length; i++) {
          if (mg2.getGeometry().getNumPoints() == geometryXYSums[i]) {
            this.setFillColor(mg.getFillColor());
            this.setLineColor(mg.getLineColor());
            retVal = true;
            // This break ends only the scan of this layer's counts; the remaining geometries of
            // mg, and later records, are still compared.
            break;
          }
        }
      }
    }
    return retVal;
  }

  public void setLayerNumber(int num) {
    this.layerNumber = num;
  }

  public int getLayerNumber() {
    return this.layerNumber;
  }

}
