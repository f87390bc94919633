/*
 * Prints a diagram in two passes. First, writeSVG renders every page of the print preview model to
 * its own SVG file in a temporary directory and records the paths in fileList. Then print feeds
 * those files, in order, to a Batik PrintTranscoder that doubles as the Pageable handed to the
 * PrinterJob. print only reaches the printer when writeSVG returns true. Every page uses one copy
 * of the model's page format, with its imageable area widened to the whole paper.
 */
package oracle.dbtools.crest.swingui.printing;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.swingui.diagram.Diagram;
import oracle.dbtools.crest.util.MessageDialogs;
import oracle.dbtools.crest.util.logging.Logger;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.print.PrintTranscoder;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class SVGPrinter {
  private PrintPreviewModel model;
  private PrinterJob prnJob;
  private List fileList;

  private static final Logger LOGGER = new Logger(SVGPrinter.class);

  public SVGPrinter(PrinterJob prnJob, 
                    PrintPreviewModel model) {
    this.prnJob = prnJob;
    this.model = model;
    fileList = new ArrayList();
  }

  private boolean writeSVG(Diagram diagram) {
    try {
      // Dropping paths from a previous run keeps fileList in step with the files written now,
      // since print walks the whole list.
      fileList.clear();
      // Create an SVG document
      DOMImplementation domImpl =
        GenericDOMImplementation.getDOMImplementation();
      Document document = domImpl.createDocument("http://www.w3.org/2000/svg",
                                                 "svg", null);

      // Create a Graphics2D
      SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
      svgGenerator.getGeneratorContext().setErrorHandler(new SVGErrorHandler());
      int pn = model.getNumberOfPages();

      // Clear file in temp dir
      File tempDir = new File(System.getProperty("java.io.tmpdir"), "svg");
      if (tempDir.exists()) {
        File[] oldFiles = tempDir.listFiles();
        // Remove old temp files.
        for (int i = oldFiles.length - 1; i >= 0; i--) {
          oldFiles[i].delete();
        }
      }
      else {
        tempDir.mkdir();
      }

      for (int i = 0; i < pn; i++) {
        // Each page is drawn with a null page format into the same generator and then streamed to
        // temp_<i>.svg, so page 0 goes to temp_0.svg and page 2 to temp_2.svg; the paths are
        // listed in page order.
        model.print(svgGenerator, null, i);
        // Write to file
        String fileName = String.format("temp_%d.svg", i);
        File file = new File(tempDir, fileName);
        OutputStream out = new FileOutputStream(file);

        Writer writer = new OutputStreamWriter( out, "UTF-8" );
        try {
          svgGenerator.stream(writer, false);
        }
        finally {
          writer.close();
        }
        fileList.add(file.getAbsolutePath());
      }
      svgGenerator.dispose();
      return true;
    }
    catch (Exception e) {
      LOGGER.error("SVGPrinter.writeSVG", e);
      MessageDialogs.showErrorMessage(
        "Error occures while printing diagram.");
      return false;
    }
  }

  public void print() {
    try {
      Diagram diagram = (Diagram) model.getObjectToPrint();
      if (writeSVG(diagram)) {
        PageablePrintTranscoder pt = new PageablePrintTranscoder();
        Iterator it = fileList.iterator();
        while (it.hasNext()) {
          String fileName = (String) it.next();
          File file = new File(fileName);
          TranscoderInput input = new TranscoderInput(file.toURL().toString());
          // A null output makes PrintTranscoder queue the input instead of rendering it, so each
          // file becomes the next page in list order.
          pt.transcode(input, null);
        }
        // Cloned so the widened imageable area does not change the model's own page format; for
        // example, a 595 x 842 point sheet gets the imageable area 0, 0, 595, 842.
        PageFormat pageFormat = (PageFormat)model.getPageFormat().clone();
        // Remove margin from paper because margin is implemented by svg graphics.
        Paper paper = pageFormat.getPaper();
        float width = (float) paper.getWidth();
        float height = (float) paper.getHeight();
        paper.setImageableArea(0, 0, width, height);
        pageFormat.setPaper(paper);
        // The page count is read from the model again rather than taken from the size of fileList.
        pt.setNumberOfPages(model.getNumberOfPages());
        pt.setPageFormat(pageFormat);
        prnJob.setPageable(pt);
        prnJob.setJobName(
          diagram.getDesignPartView().getDesign().getName());
        prnJob.print();
      }
    }
    catch (Exception e) {
      LOGGER.error("SVGPrinter.export", e);
      MessageDialogs.showErrorMessage(
        "Error occures while printing diagram.");
    }
  }

  private class PageablePrintTranscoder extends PrintTranscoder implements
                                                               Pageable {
    private PageFormat pageFormat;
    private int nbrPages = 0;

    public PageablePrintTranscoder() {
      super();
    }

    public int getNumberOfPages() {
      return nbrPages;
    }

    /**
     * Returns the single stored format for every page index.
     */
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
      return pageFormat;
    }

    /**
     * Every valid index maps to this transcoder, whose inherited print method picks the queued
     * page by index; indexes at or past the count are rejected.
     */
    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
      if (pageIndex >= nbrPages) {
        throw new IndexOutOfBoundsException("Number of pages : " + nbrPages + " Requested pageindex : " + pageIndex);
      }
      return this;
    }

    public void setPageFormat(PageFormat pageFormat) {
      this.pageFormat=pageFormat;
    }

    public void setNumberOfPages(int nbrPages) {
      this.nbrPages=nbrPages;
    }
  }
}
