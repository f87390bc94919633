/*
 * Exports a diagram as an SVG file. The constructor registers an SVG file filter, and export asks
 * for the target file, paints the diagram into a Batik SVGGraphics2D backed by a fresh DOM
 * document, and streams the result as UTF-8. Double buffering is turned off for the paint; a
 * finally block turns it back on and closes the progress dialog whatever the outcome. Any failure
 * is logged and reported to the user in an error dialog.
 */
package oracle.dbtools.crest.swingui.printing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import javax.swing.RepaintManager;

import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.swingui.ProgressDialog;
import oracle.dbtools.crest.swingui.diagram.Diagram;
import oracle.dbtools.crest.util.MessageDialogs;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.ide.net.URLFilter;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * SVGExporter - export diagram to SVG file.
 */
public class SVGExporter extends AbstractExporter {
  private static final Logger LOGGER = new Logger(SVGExporter.class);

  private class SVGFileFilter
    implements URLFilter {

    /**
     * Directories are always accepted so the chooser can still navigate; files pass only when
     * getExtension returns something that isSupportedExtension accepts.
     */
    public boolean accept(URL url) {
      File file = new File(url.getPath());

      if (file.isDirectory()) return true;

      String extension = getExtension(file);
      if (extension != null) return isSupportedExtension(extension);

      return false;
    }

    public String toString() {
      return Messages.getString("SVGExporter.SVGFiles");
    }
  }

  public SVGExporter(ApplicationView appView) {
    super(appView);

    getFilterList().add(new SVGFileFilter());
  }

  public void export(Diagram diagram) {
    try {
      File file = getFile();
      // With no file chosen, export returns without writing or showing anything.
      if (file!=null) {
        String fileName = getFileName(file);
        TimeLog.log("Export Started");
        // Create an SVG document

        DOMImplementation domImpl =
          GenericDOMImplementation.getDOMImplementation();

        Document document = domImpl.createDocument("http://www.w3.org/2000/svg",
                                                   "svg", null);


        // Create a Graphics2D
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

        svgGenerator.getGeneratorContext().setErrorHandler(new SVGErrorHandler());

        // Avoid CACHE
        RepaintManager currentManager = RepaintManager.currentManager(diagram);
        // Disabled so the diagram paints straight into the SVG generator rather than into an
        // off-screen buffer; the finally below restores it.
        currentManager.setDoubleBufferingEnabled(false);

        ProgressDialog monitor =
          new ProgressDialog(getAppView(), "", 0, 100, true, false);
        try {
          monitor.setNote(Messages.getString("SVGExporter.SavingFileWait"));
          monitor.setProgress(1);
          diagram.paint(svgGenerator);
          // If stream throws, the writer is still closed, and the error reaches the catch below.
          try (OutputStream out = new FileOutputStream(fileName);
               Writer writer = new OutputStreamWriter( out, "UTF-8" )) {
            // The second argument, false, asks Batik to write styling as SVG attributes instead of
            // CSS style properties.
            svgGenerator.stream(writer, false);
          }
          TimeLog.log("Export End");
        }
        finally {
          currentManager.setDoubleBufferingEnabled(true);
          monitor.close();
        }
      }
    }
    catch (Exception e) {
      LOGGER.error("SVGExporter.export", e);
      MessageDialogs.showErrorMessage(
        "Error occures while saving SVG file.");
    }
  }

  protected String getDefaultExtension() {
    return ".svg";
  }

  protected String getTitle() {
    return Messages.getString("SVGExporter.SaveAsSVG");
  }

  /**
   * Compares exactly with lowercase "svg", without the dot, unlike the ".svg" that
   * getDefaultExtension returns.
   */
  protected boolean isSupportedExtension(String ext) {
    return ext.equals("svg");
  }
}
