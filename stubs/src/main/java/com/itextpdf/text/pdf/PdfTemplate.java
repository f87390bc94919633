/* Stand-in for iText's PdfTemplate, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

public class PdfTemplate {
  private final com.lowagie.text.pdf.PdfTemplate delegate;

  PdfTemplate(com.lowagie.text.pdf.PdfTemplate delegate) {
    this.delegate = delegate;
  }

  public com.lowagie.text.pdf.PdfTemplate getDelegate() {
    return delegate;
  }

  public java.awt.Graphics2D createGraphics(float width, float height, com.itextpdf.awt.DefaultFontMapper fontMapper) {
    return delegate.createGraphics(width, height, fontMapper.getDelegate());
  }
}
