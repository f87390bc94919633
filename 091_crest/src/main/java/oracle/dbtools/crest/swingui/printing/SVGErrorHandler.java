/*
 * Makes Batik's SVG generator rethrow its I/O errors and swallow its runtime errors, so only
 * stream failures reach the exporting or printing code.
 */
package oracle.dbtools.crest.swingui.printing;

import org.apache.batik.svggen.ErrorHandler;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.apache.batik.svggen.SVGGraphics2DRuntimeException;

public class SVGErrorHandler implements ErrorHandler {
  
  public void handleError(SVGGraphics2DIOException ex)
      throws SVGGraphics2DIOException {
      throw ex;
  }

  // Runtime errors are ignored.
  public void handleError(SVGGraphics2DRuntimeException ex)
      throws SVGGraphics2DRuntimeException {
  }
}
