/* Stand-in for the IDE platform's ImageIconCache: one icon per image URL; a blank one where the
   image is missing. */
package oracle.javatools.util;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

public final class ImageIconCache {
  private static final Map<URL, ImageIcon> ICONS = new ConcurrentHashMap<>();
  private static final ImageIcon BLANK = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

  private ImageIconCache() {
  }

  public static ImageIcon get(URL url) {
    return url == null ? BLANK : ICONS.computeIfAbsent(url, ImageIcon::new);
  }
}
