/* Stand-in for iText's Chunk, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk {
  public Chunk(String content) {
    super(content);
  }

  public Chunk(String content, com.lowagie.text.Font font) {
    super(content, font);
  }

  public Chunk(com.lowagie.text.Image image, float offsetX, float offsetY) {
    super(image, offsetX, offsetY);
  }
}
