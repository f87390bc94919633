/*
 * Resolves icon keys to icons that load their image lazily. A key of the form bundle:field names a
 * resource bundle class and one of its fields, read by reflection. An ArrayResourceBundle field
 * holds an index into the bundle's icons; otherwise the field holds a key whose bundle value is a
 * resource path. Any other key is taken directly as a resource path. Failures are logged, and the
 * caller gets null.
 */
package oracle.dbtools.raptor.images;

import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.raptor.LazyIcon;
import oracle.ide.util.ArrayResourceBundle;
import oracle.javatools.util.ModelUtil;

public class RaptorImage {
    
  private static RaptorImage _instance;
    
  /**
   * Synchronized, so first calls made at the same time on several threads still create a single
   * instance.
   */
  public static synchronized RaptorImage getInstance() {
    if (_instance == null) {
      _instance = new RaptorImage();
    }
    return _instance;
  }

  /**
   * Resolves the key against the class loader that loaded RaptorImage.
   */
  public static Icon getIcon(String iconKey) {
    return RaptorImage.getIcon(iconKey, RaptorImage.class.getClassLoader());
  }
    
  public static Icon getIcon(String iconKey, ClassLoader loader) {
    Icon icon = null;
    // "bundle:field" keys are resolved through the named resource bundle
    if (iconKey.indexOf(":") > 0) { 
      try {
        // For example, "a.b.Bundle:ICON_KEY" splits into the bundle name "a.b.Bundle" and the
        // field name "ICON_KEY".
        String[] iconImage = iconKey.split(":");
        ResourceBundle rb = ResourceBundle.getBundle(iconImage[0], Locale.getDefault(), loader);
        if (rb instanceof ArrayResourceBundle) {
          int i = rb.getClass().getDeclaredField(iconImage[1]).getInt(rb);
          return ((ArrayResourceBundle)rb).getIconImpl(i);
        } else {
          String f = (String) rb.getClass().getDeclaredField(iconImage[1]).get(rb);
          if (f != null) {
          String st= rb.getString(f);
          if ( st!= null) {
            icon = getIconImpl(st,loader);
          }
          }
          return icon;
        }
      } catch (MissingResourceException e) {
        Logger.getLogger(RaptorImage.class.getName()).log(Level.WARNING, e.getLocalizedMessage());
      } catch (NoSuchFieldException e) {
        Logger.getLogger(RaptorImage.class.getName()).log(Level.WARNING, e.getLocalizedMessage());
      } catch (Exception e) {
        Logger.getLogger(RaptorImage.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
    } else {
      icon = getIconImpl(iconKey, loader);
    }
    return icon;
  }
    

  /**
   * Returns null when ModelUtil.hasLength rejects the key or the loader cannot find the resource;
   * otherwise the icon wraps the resource URL.
   */
  static Icon getIconImpl(String iconKey, ClassLoader loader) {
    LazyIcon im = null;
    if (ModelUtil.hasLength(iconKey)) {
      URL url = loader.getResource(iconKey);
        if (url != null) {
          im = new LazyIcon(url);
        }
    }
    return im;
  }
}
