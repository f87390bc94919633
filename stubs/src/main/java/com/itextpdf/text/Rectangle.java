/* Stand-in for iText's Rectangle, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {
  public Rectangle(float llx, float lly, float urx, float ury) {
    super(llx, lly, urx, ury);
  }

  public Rectangle(float urx, float ury) {
    super(urx, ury);
  }

  /** The same page turned a quarter (width and height swapped). */
  @Override
  public Rectangle rotate() {
    Rectangle r = new Rectangle(getBottom(), getLeft(), getTop(), getRight());
    r.setRotation(getRotation() + 90);
    return r;
  }
}
