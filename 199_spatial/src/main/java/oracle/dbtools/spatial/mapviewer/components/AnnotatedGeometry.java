/*
 * Holds one JGeometry with an optional array of annotation strings; the geometry is set only
 * through a constructor, while the annotations can also be replaced afterwards.
 */
package oracle.dbtools.spatial.mapviewer.components;

import oracle.spatial.geometry.JGeometry;

public class AnnotatedGeometry {
  String[] annotations = null;
  JGeometry geometry = null;
  int layer;
  
  public AnnotatedGeometry(JGeometry geometry) {
    super();
    this.geometry = geometry;
    // Only this constructor sets layer to Integer.MAX_VALUE; the other two leave it at the int
    // default of 0.
    layer = Integer.MAX_VALUE;
  }
  
  public AnnotatedGeometry(JGeometry geometry, String[] annotations) {
    super();
    this.geometry = geometry;
    this.annotations = annotations;
  }
  
  public AnnotatedGeometry() {
    super();    
  }
  
  public void setAnnotations(String[] annotations) {
    this.annotations = annotations;
  }
  
  public String[] getAnnotations() {
    return annotations;
  }
  
  public JGeometry getGeometry() {
    return this.geometry;
  }
}
