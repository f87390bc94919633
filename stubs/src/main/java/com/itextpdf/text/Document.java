/* Stand-in for iText's Document, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
  public Document() {
  }
}
