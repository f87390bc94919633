/* Stand-in for iText's PdfPRow, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

public class PdfPRow extends com.lowagie.text.pdf.PdfPRow {
  public PdfPRow(com.lowagie.text.pdf.PdfPRow row) {
    super(row);
  }

  /** Cuts the row to newHeight in place; the rest, in a new row, or null. */
  @Override
  public PdfPRow splitRow(com.lowagie.text.pdf.PdfPTable table, int rowIndex, float newHeight) {
    com.lowagie.text.pdf.PdfPRow rest = super.splitRow(table, rowIndex, newHeight);
    return rest == null ? null : new PdfPRow(rest);
  }

  /** The row's cells (each kept in the row as this stand-in's cell, so changes reach the row). */
  @Override
  public PdfPCell[] getCells() {
    PdfPCell[] out = new PdfPCell[cells.length];
    for (int i = 0; i < cells.length; i++) {
      if (cells[i] != null && !(cells[i] instanceof PdfPCell)) {
        cells[i] = new PdfPCell(cells[i]);
      }
      out[i] = (PdfPCell) cells[i];
    }
    return out;
  }
}
