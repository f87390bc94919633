/* Stand-in for iText's PdfString, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

public class PdfString extends com.lowagie.text.pdf.PdfString {
  public PdfString(String value) {
    super(value);
  }
}
