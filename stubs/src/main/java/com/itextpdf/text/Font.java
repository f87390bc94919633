/* Stand-in for iText's Font, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {
  public Font(com.itextpdf.text.pdf.BaseFont base, float size) {
    super(base.getDelegate(), size);
  }

  public Font(com.itextpdf.text.pdf.BaseFont base) {
    super(base.getDelegate());
  }

  public Font(com.lowagie.text.Font other) {
    super(other);
  }
}
