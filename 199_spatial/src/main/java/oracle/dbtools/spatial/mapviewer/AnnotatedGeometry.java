/*
 * Holds a JGeometry together with an optional array of annotation strings; the geometry is fixed
 * once constructed, while the annotations can be replaced at any time.
 */
package oracle.dbtools.spatial.mapviewer;

import oracle.spatial.geometry.JGeometry;

/**
 * 
 * This class stores the geometry along with its annotations
 *
 */
public class AnnotatedGeometry {

	/**
	 * Null unless passed to the three-argument constructor or set later; the array reference is
	 * stored as given.
	 */
	String annotations[] = null;
	JGeometry geometry = null;

	public AnnotatedGeometry() {

	}

	public AnnotatedGeometry(JGeometry geometry) {
		super();
		this.geometry = geometry;
	}

	public AnnotatedGeometry(JGeometry geometry, String annotations[]) {
		super();
		this.geometry = geometry;
		this.annotations = annotations;
	}

	public void setAnnotations(String annotations[]) {
		this.annotations = annotations;
	}

	public String[] getAnnotations() {
		return annotations;
	}

	public JGeometry getGeometry() {
		return geometry;
	}
}
