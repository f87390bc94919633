/*
 * Gives static access to one MessagesBase instance bound to the BaseRaptorImages resource bundle,
 * loaded through this class's loader. Each static method hands off to the matching Impl method of
 * that instance, to read strings, images, icons, integers or formatted text. The string constants
 * are bundle keys for sort and navigation icons in their enabled state.
 */
package oracle.dbtools.raptor.images;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Base image class.
 */
public class BaseRaptorImages extends MessagesBase {

  /**
   * Private, so the only instance is INSTANCE.
   */
  private BaseRaptorImages() {
    super(BUNDLE_NAME, BaseRaptorImages.class.getClassLoader());
  }

  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(String key) {
   return INSTANCE.getStringImpl(key);
  }
    
  /**
   * Alias for getString.
   */
  public static String get(String key) {
   return getString(key);
  }
    
  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }
  
  public static String format(String pattern, Object... arguments) {
    return INSTANCE.formatImpl(pattern, arguments);
  }

  public static Icon getIcon(String key){
    return INSTANCE.getIconImpl(key);
  }
  public static Integer getInteger(String key){
    return INSTANCE.getIntegerImpl(key);
  }
  
  /**
   * BUNDLE_NAME is declared below yet read by the constructor; this works because a static final
   * String set to a literal is a compile-time constant, inlined wherever it is used.
   */
  private static final BaseRaptorImages INSTANCE = new BaseRaptorImages();
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.images.BaseRaptorImages";
  
  public static final String SORTINTERVALDESCENDING_ENA = "SORTINTERVALDESCENDING_ENA";
  public static final String SORTINTERVALASCENDING_ENA = "SORTINTERVALASCENDING_ENA";
  public static final String SORTDESCENDING_ENA = "SORTDESCENDING_ENA";
  public static final String NEXT_ENA = "NEXT_ENA";
  public static final String SORTNONE_ENA = "SORTNONE_ENA";
  public static final String PREV_ENA = "PREV_ENA";
  public static final String SORTTEMPORALDESCENDING_ENA = "SORTTEMPORALDESCENDING_ENA";
  public static final String FIRST_ENA = "FIRST_ENA";
  public static final String SORTTEMPORALASCENDING_ENA = "SORTTEMPORALASCENDING_ENA";
  public static final String LAST_ENA = "LAST_ENA";
  public static final String SORTASCENDING_ENA = "SORTASCENDING_ENA";
  public static final String SORTALPHAASCENDING_ENA = "SORTALPHAASCENDING_ENA";
  public static final String SORTNUMERICDESCENDING_ENA = "SORTNUMERICDESCENDING_ENA";
  public static final String SORTNUMERICASCENDING_ENA = "SORTNUMERICASCENDING_ENA";
  public static final String SORTALPHADESCENDING_ENA = "SORTALPHADESCENDING_ENA";
}
