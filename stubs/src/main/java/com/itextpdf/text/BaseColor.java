/* Stand-in for iText's BaseColor, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {
  public BaseColor(int rgb) {
    super(rgb);
  }

  public BaseColor(int red, int green, int blue) {
    super(red, green, blue);
  }
}
