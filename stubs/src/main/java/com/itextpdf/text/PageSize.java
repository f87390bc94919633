/* Stand-in for iText's PageSize, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text;

public final class PageSize {
  public static final Rectangle LETTER = new Rectangle(612, 792);
  public static final Rectangle LEGAL = new Rectangle(612, 1008);

  private PageSize() {
  }
}
