/*
 * Renders a Swing component into a PDF stream through the FOP PDF graphics. transcode sets up the
 * document, lets the component print itself onto this object, then finishes the output. During
 * painting, each drawString call goes one of two ways: strings with non-ASCII characters become
 * filled glyph outlines, and the rest use a FOP font picked from the current AWT font's style and
 * family and cached by key and size. create hands out copies through the copy constructor, so
 * child graphics keep the same drawString routing.
 */
package oracle.dbtools.crest.swingui.printing;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;

import oracle.dbtools.crest.util.Extension;

import org.apache.batik.ext.awt.RenderingHintsKeyExt;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.fop.fonts.Font;
import org.apache.fop.fonts.FontMetrics;
import org.apache.fop.fonts.FontTriplet;
import org.apache.fop.svg.PDFDocumentGraphics2D;
import org.apache.xmlgraphics.java2d.GraphicContext;

public class PDFDocument extends PDFDocumentGraphics2D {

  /**
   * Caches FOP fonts by keys such as "F3_12". Each instance, copies included, starts with its own
   * empty map.
   */
  private Map map = new TreeMap();
  
  public PDFDocument() {
    super(false);
  }

  public PDFDocument(boolean textAsShapes) {
    super(textAsShapes);
  }
  
  public PDFDocument(PDFDocumentGraphics2D g) {
    super(g);
  }

  public Graphics create() {
    return new PDFDocument(this);
  }
  
  /**
   * True when the UTF-8 encoding is longer than the string, which happens once any character lies
   * outside 7-bit ASCII: "abc" gives 3 chars and 3 bytes, so false, while "é" gives 1 char and 2
   * bytes, so true.
   */
  private boolean isUnicodeStr(String s) {
    try {
      int l = s.length();
      int b = s.getBytes("UTF-8").length;
      return l < b;
    }
    catch (Exception e) {
      return false;
    }
  }
  
  private Font getOrCreateFont() {
    // check if there is matching font.
    java.awt.Font font = super.getFont();
    // Retrieve the font info:
    String fontName = font.getFamily();
    int fontSize = font.getSize();
    int style = font.getStyle();

    // Style sets a base of 1 for plain, 2 for italic, 3 for bold or 4 for bold italic; a roman
    // family adds 4 and a courier family adds 8, so bold Courier gives 3 + 8 = 11.
    int fontIndex = 1;
    if (style == java.awt.Font.ITALIC) {
      fontIndex = 2;
    }
    else if (style == java.awt.Font.BOLD) {
      fontIndex = 3;
    }
    else if (style == (java.awt.Font.BOLD + java.awt.Font.ITALIC)) {
      fontIndex = 4;
    }

    // Map the font family to the matching font key.
    if (fontName.toLowerCase().indexOf("roman") > -1) {
      fontIndex += 4;
    }
    else if (fontName.toLowerCase().indexOf("courier") > -1) {
      fontIndex += 8;
    }

    String fontKey = "F" + String.valueOf(fontIndex);

    FontMetrics fm = getFontInfo().getMetricsFor(fontKey);
    FontTriplet ft = getFontInfo().getTripletFor(fontKey);

    // Key set name and size to find in map.
    String mapKey = String.format("%s_%d", fontKey, fontSize);
    Font result = (Font) map.get(mapKey);

    // The FOP font size is in thousandths of a point, so a 12 pt AWT font becomes 12000.
    if (result == null) {
      // Proxy font for namefont.
      result = new Font(fontName, ft, fm, fontSize * 1000);
      map.put(mapKey, result);
    }
    return result;
  }

  public void drawString(String s, float x, float y) {
    if (isUnicodeStr(s)) {
      // Using proxy font just work for characters mapped ASCII char set.
      // So using getOutline for Unicode string.
      java.awt.Font font = super.getFont();
      FontRenderContext frc = super.getFontRenderContext();
      GlyphVector gv = font.createGlyphVector(frc, s);
      Shape glyphOutline = gv.getOutline(x, y);
      super.fill(glyphOutline);
    }
    else {
      setOverrideFontState(getOrCreateFont());
      super.drawString(s, x, y);
    }
  }
  
  public void transcode(JComponent comp, TranscoderOutput output, float w, float h) throws TranscoderException {
    getPDFDocument().getInfo().setProducer(Extension.getExtensionVersion());
    try {
      OutputStream out = output.getOutputStream();
      if (!(out instanceof BufferedOutputStream)) {
        out = new BufferedOutputStream(out);
      }
      setupDocument(out, (int) w, (int) h);
      setSVGDimension(w, h);
      setGraphicContext(new GraphicContext());
      preparePainting();
      setRenderingHint(RenderingHintsKeyExt.KEY_TRANSCODING, "Vector");

      comp.print(this);
      finish();
    }
    catch (IOException ex) {
      throw new TranscoderException(ex);
    }
  }
}
