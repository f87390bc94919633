/* Stand-in for iText's PdfStream, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

public final class PdfStream {
  public static final int NO_COMPRESSION = com.lowagie.text.pdf.PdfStream.NO_COMPRESSION;
  public static final int BEST_COMPRESSION = com.lowagie.text.pdf.PdfStream.BEST_COMPRESSION;

  private PdfStream() {
  }
}
