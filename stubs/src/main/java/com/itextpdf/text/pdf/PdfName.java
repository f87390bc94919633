/* Stand-in for iText's PdfName, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

public final class PdfName {
  public static final com.lowagie.text.pdf.PdfName NAME = com.lowagie.text.pdf.PdfName.NAME;

  private PdfName() {
  }
}
