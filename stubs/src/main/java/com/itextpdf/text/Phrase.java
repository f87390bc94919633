/* Stand-in for iText's Phrase, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {
  public Phrase() {
  }

  public Phrase(String text, com.lowagie.text.Font font) {
    super(text, font);
  }
}
