/* Stand-in for iText's PdfAnnotation, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text.pdf;

public class PdfAnnotation extends com.lowagie.text.pdf.PdfAnnotation {
  private PdfAnnotation(com.lowagie.text.pdf.PdfWriter writer) {
    super(writer, new com.lowagie.text.Rectangle(0, 0));
  }

  /** An annotation holding a file (its bytes embedded), shown at rect (null: where its chunk is). */
  public static PdfAnnotation createFileAttachment(PdfWriter writer, com.lowagie.text.Rectangle rect, String description,
      byte[] file, String path, String name) throws java.io.IOException {
    com.lowagie.text.pdf.PdfAnnotation made = com.lowagie.text.pdf.PdfAnnotation.createFileAttachment(writer.getDelegate(), rect,
        description, file, path, name);
    PdfAnnotation a = new PdfAnnotation(writer.getDelegate());
    a.putAll(made);
    return a;
  }
}
