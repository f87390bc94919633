/* Stand-in for iText's Image, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text;

public class Image extends com.lowagie.text.Image {
  public Image(com.lowagie.text.Image image) {
    super(image);
  }

  public static Image getInstance(java.awt.Image image, java.awt.Color color) throws java.io.IOException {
    return new Image(com.lowagie.text.Image.getInstance(image, color));
  }

  public static Image getInstance(com.itextpdf.text.pdf.PdfTemplate template) {
    return new Image(com.lowagie.text.Image.getInstance(template.getDelegate()));
  }
}
