/* Stand-in for iText's FontFactory, handing the work to OpenPDF (com.lowagie), which Maven Central serves. */
package com.itextpdf.text;

public final class FontFactory {
  private FontFactory() {
  }

  public static boolean isRegistered(String fontName) {
    return com.lowagie.text.FontFactory.isRegistered(fontName);
  }

  public static int registerDirectory(String dir) {
    return com.lowagie.text.FontFactory.registerDirectory(dir);
  }

  public static java.util.Set<String> getRegisteredFamilies() {
    return com.lowagie.text.FontFactory.getRegisteredFamilies();
  }

  public static Font getFont(String fontName, String encoding, boolean embedded, float size, int style, BaseColor color) {
    return new Font(com.lowagie.text.FontFactory.getFont(fontName, encoding, embedded, size, style, color));
  }
}
