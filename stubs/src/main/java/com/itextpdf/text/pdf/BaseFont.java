/* Stand-in for iText's BaseFont, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

public class BaseFont {
  public static final boolean NOT_EMBEDDED = com.lowagie.text.pdf.BaseFont.NOT_EMBEDDED;

  private final com.lowagie.text.pdf.BaseFont delegate;

  public BaseFont(com.lowagie.text.pdf.BaseFont delegate) {
    this.delegate = delegate;
  }

  public static BaseFont createFont(String name, String encoding, boolean embedded) throws java.io.IOException {
    return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
  }

  public com.lowagie.text.pdf.BaseFont getDelegate() {
    return delegate;
  }
}
