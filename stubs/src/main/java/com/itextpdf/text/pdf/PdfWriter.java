/* Stand-in for iText's PdfWriter, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

public class PdfWriter {
  public static final char VERSION_1_5 = com.lowagie.text.pdf.PdfWriter.VERSION_1_5;
  public static final char VERSION_1_6 = com.lowagie.text.pdf.PdfWriter.VERSION_1_6;
  public static final char VERSION_1_7 = com.lowagie.text.pdf.PdfWriter.VERSION_1_7;

  private final com.lowagie.text.pdf.PdfWriter delegate;
  private Document document;

  private PdfWriter(com.lowagie.text.pdf.PdfWriter delegate) {
    this.delegate = delegate;
  }

  public static PdfWriter getInstance(Document document, java.io.OutputStream out) {
    PdfWriter writer = new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, out));
    writer.document = document;
    return writer;
  }

  public com.lowagie.text.pdf.PdfWriter getDelegate() {
    return delegate;
  }

  public void setPdfVersion(char version) {
    delegate.setPdfVersion(version);
  }

  public void setCompressionLevel(int level) {
    delegate.setCompressionLevel(level);
  }

  public void setFullCompression() {
    delegate.setFullCompression();
  }

  public int getPageNumber() {
    return delegate.getPageNumber();
  }

  public PdfContentByte getDirectContent() {
    return new PdfContentByte(delegate.getDirectContent());
  }

  /** The event hears of the document's opening, its pages' ends, and its closing. */
  public void setPageEvent(final PdfPageEventHelper event) {
    final PdfWriter self = this;
    // Only the three events the stub's helper declares are passed on, unlike iText, whose helper
    // also hears of page starts, paragraphs, chapters, sections and generic tags.
    delegate.setPageEvent(new com.lowagie.text.pdf.PdfPageEventHelper() {
      public void onOpenDocument(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document d) {
        event.onOpenDocument(self, self.document);
      }

      public void onEndPage(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document d) {
        event.onEndPage(self, self.document);
      }

      public void onCloseDocument(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document d) {
        event.onCloseDocument(self, self.document);
      }
    });
  }
}
