/* Stand-in for iText's PdfPCell, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {
  public PdfPCell(com.lowagie.text.Image image) {
    super(image);
  }

  public PdfPCell(com.lowagie.text.pdf.PdfPCell cell) {
    super(cell);
  }
}
