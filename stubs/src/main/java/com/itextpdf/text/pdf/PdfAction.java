/* Stand-in for iText's PdfAction, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

public class PdfAction extends com.lowagie.text.pdf.PdfAction {
  public PdfAction(String url) {
    super(url);
  }
}
