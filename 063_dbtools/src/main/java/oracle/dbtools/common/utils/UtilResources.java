/*
 * Looks up localized strings, images, icons, integers and formatted messages in one resource
 * bundle. Each static method forwards to a single shared instance. The constants are key names for
 * that bundle.
 */
package oracle.dbtools.common.utils;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class UtilResources extends MessagesBase {

	public static final String TNSHelper_43 = "TNSHelper.43";
	public static final String TNSHelper_39 = "TNSHelper.39";
	public static final String ExceptionHandler_3 = "ExceptionHandler.3";
	public static final String TNSHelper_12 = "TNSHelper.12";
	public static final String TNSHelper_38 = "TNSHelper.38";
	public static final String ExceptionHandler_2 = "ExceptionHandler.2";
	public static final String ExceptionHandler_1 = "ExceptionHandler.1";
	public static final String ExceptionHandler_0 = "ExceptionHandler.0";
	public static final String TNSHelper_29 = "TNSHelper.29";
	public static final String TNSHelper_0 = "TNSHelper.0";
	public static final String TNSHelper_26 = "TNSHelper.26";
	public static final String TNSHelper_24 = "TNSHelper.24";
	public static final String TNSHelper_20 = "TNSHelper.20";

  /**
   * Bundle base name, passed to the superclass together with this class's own class loader.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.common.utils.UtilResources";

  /**
   * Created when the class initializes, so the bundle is set up before any static accessor runs.
   * The private constructor keeps this the only instance.
   */
  private static final UtilResources INSTANCE = new UtilResources();

  private UtilResources() {
    super( BUNDLE_NAME, UtilResources.class.getClassLoader() );
  }

  public static String getString( String key ) {
    return INSTANCE.getStringImpl( key );
  }

  /**
   * Same lookup as getString, under a shorter name.
   */
  public static String get( String key ) {
    return getString( key );
  }

  public static Image getImage( String key ) {
    return INSTANCE.getImageImpl( key );
  }

  /**
   * The key selects the message pattern, and the arguments are passed to formatImpl in the order
   * given.
   */
  public static String format( String key, Object... arguments ) {
    return INSTANCE.formatImpl( key, arguments );
  }

  public static Icon getIcon( String key ) {
    return INSTANCE.getIconImpl( key );
  }

  public static Integer getInteger( String key ) {
    return INSTANCE.getIntegerImpl( key );
  }

}
