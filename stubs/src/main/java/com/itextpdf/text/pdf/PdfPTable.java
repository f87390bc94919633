/* Stand-in for iText's PdfPTable, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {
  public PdfPTable(int columns) {
    super(columns);
  }

  /** The row at index (kept in the table as this stand-in's row, so changes reach the table). */
  @Override
  public PdfPRow getRow(int index) {
    com.lowagie.text.pdf.PdfPRow r = rows.get(index);
    if (r != null && !(r instanceof PdfPRow)) {
      r = new PdfPRow(r);
      rows.set(index, r);
    }
    return (PdfPRow) r;
  }

  public float writeSelectedRows(int rowStart, int rowEnd, float x, float y, PdfContentByte canvas) {
    return writeSelectedRows(rowStart, rowEnd, x, y, canvas.getDelegate());
  }

  public float writeSelectedRows(int colStart, int colEnd, int rowStart, int rowEnd, float x, float y, PdfContentByte canvas) {
    return writeSelectedRows(colStart, colEnd, rowStart, rowEnd, x, y, canvas.getDelegate());
  }

  /** The event is told of each layout of the table, with the writer's canvases. */
  public void setTableEvent(final PdfPTableEvent event) {
    final PdfPTable self = this;
    setTableEvent(new com.lowagie.text.pdf.PdfPTableEvent() {
      public void tableLayout(com.lowagie.text.pdf.PdfPTable t, float[][] widths, float[] heights, int headerRows, int rowStart,
          com.lowagie.text.pdf.PdfContentByte[] canvases) {
        PdfContentByte[] own = new PdfContentByte[canvases.length];
        for (int i = 0; i < canvases.length; i++) {
          own[i] = new PdfContentByte(canvases[i]);
        }
        event.tableLayout(self, widths, heights, headerRows, rowStart, own);
      }
    });
  }
}
