/* Stand-in for iText's DefaultFontMapper, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.awt;

import com.itextpdf.text.pdf.BaseFont;

public class DefaultFontMapper {
  private final com.lowagie.text.pdf.DefaultFontMapper delegate = new com.lowagie.text.pdf.DefaultFontMapper();

  public BaseFont awtToPdf(java.awt.Font font) {
    return new BaseFont(delegate.awtToPdf(font));
  }

  public int insertDirectory(String dir) {
    return delegate.insertDirectory(dir);
  }

  public com.lowagie.text.pdf.DefaultFontMapper getDelegate() {
    return delegate;
  }
}
