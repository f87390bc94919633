/* Stand-in for iText's PdfContentByte, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

public class PdfContentByte {
  private final com.lowagie.text.pdf.PdfContentByte delegate;

  PdfContentByte(com.lowagie.text.pdf.PdfContentByte delegate) {
    this.delegate = delegate;
  }

  public com.lowagie.text.pdf.PdfContentByte getDelegate() {
    return delegate;
  }

  public PdfTemplate createTemplate(float width, float height) {
    return new PdfTemplate(delegate.createTemplate(width, height));
  }

  public void rectangle(com.lowagie.text.Rectangle rect) {
    delegate.rectangle(rect);
  }
}
