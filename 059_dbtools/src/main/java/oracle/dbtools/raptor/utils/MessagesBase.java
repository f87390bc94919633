/*
 * Base class for message bundles. It loads its bundle with the default locale, the given class
 * loader and RaptorResourceBundleControl. The string and format lookups return "!key!" when a key
 * is missing instead of throwing. An icon key's bundle value is a resource path resolved against
 * the subclass. Icons are cached in a static map that all subclasses share, keyed by subclass name
 * plus key.
 */
package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.dbtools.raptor.LazyIcon;
import oracle.javatools.util.ModelUtil;

public abstract class MessagesBase {
  /**
   * Cache key that combines the class name and the bundle key, so equal keys in different
   * subclasses map to different icons.
   */
  private static class IconKey {
    private String m_cls;
    private String m_key;

    private IconKey(String cls, String key) {
      m_cls = cls;
      m_key = key;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o instanceof IconKey) {
        return ModelUtil.areEqual(((IconKey) o).m_cls, m_cls) &&
          ModelUtil.areEqual(((IconKey) o).m_key, m_key);
      }

      return false;
    }

    @Override
    public int hashCode() {
      return m_cls.hashCode() + m_key.hashCode();
    }

    @Override
    public String toString() {
      return m_cls + ":" + m_key;
    }
  }

  private static Map<IconKey, ImageIcon> s_icons = new HashMap<IconKey, ImageIcon>();

  private final ResourceBundle m_bundle;

  protected MessagesBase(String name, ClassLoader loader) {
    m_bundle = ResourceBundle.getBundle(name,
                                        Locale.getDefault(),
                                        loader,
                                        RaptorResourceBundleControl.INSTANCE);
  }

  protected ResourceBundle getResourceBundle() {
    return m_bundle;
  }

  protected String getStringImpl(String key) {
    try {
      return m_bundle.getString(key);
    }
    catch (MissingResourceException mre) {
      // For example, a missing key "X" yields "!X!".
      return '!' + key + '!';
    }
  }

  protected Image getImageImpl(String key) {
    ImageIcon icon = getImageIconImpl(key);
    return (icon != null ? icon.getImage() : null);
  }

  private ImageIcon getImageIconImpl(String key) {
    // Unlike getStringImpl, a missing key here throws MissingResourceException to the caller.
    final String resourceName = m_bundle.getString(key);

    if (resourceName == null || resourceName.length() == 0) {
      return null;
    }

    Class cls = getClass();

    IconKey iconKey = new IconKey(cls.getName(), key);

    // The lock is held only while reading and writing the map, so two threads can each create an
    // icon for the same key. The later put wins.
    synchronized (s_icons) {
      ImageIcon icon = s_icons.get(iconKey);

      if (icon != null) {
        return icon;
      }
    }

    // Class.getResource resolves a relative path against the subclass's package. When the resource
    // is not found, null is returned and nothing is cached, so the lookup is repeated on the next
    // call.
    URL url = cls.getResource(resourceName);

    LazyIcon icon = null;

    if (url != null) {
      icon = new LazyIcon(url);
      synchronized (s_icons) {
        s_icons.put(iconKey, icon);
      }
    }

    return icon;
  }

  protected Icon getIconImpl(String key) {
    return getImageIconImpl(key);
  }

  protected String formatImpl(String key, Object ... values) {
    try {
      return MessageFormat.format(m_bundle.getString(key), values);
    }
    catch (MissingResourceException mre) {
      return '!' + key + '!';
    }
  }

  /**
   * A single letter becomes its character code, so "A" gives 65. Any other value is parsed as a
   * decimal, so "12" gives 12. A missing key gives "!key!", which makes Integer.valueOf throw
   * NumberFormatException.
   */
  public final Integer getIntegerImpl(String key) {
    final String s = getStringImpl(key);
    return s.length() == 1 && Character.isLetter(s.charAt(0)) ?
        new Integer(s.charAt(0)) :
        Integer.valueOf(s);
  }
}
