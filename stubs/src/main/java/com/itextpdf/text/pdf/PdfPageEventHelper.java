/* Stand-in for iText's PdfPageEventHelper, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

public class PdfPageEventHelper {
  public void onOpenDocument(PdfWriter writer, Document document) {
  }

  public void onEndPage(PdfWriter writer, Document document) {
  }

  public void onCloseDocument(PdfWriter writer, Document document) {
  }
}
