/*
 * Gives static access to the strings, images, icons, formatted messages and integers of one
 * resource bundle, named by BUNDLE_NAME and loaded through this class's class loader. Every static
 * method forwards to the single private instance built when the class loads, so callers never
 * construct it; the public constants are lookup keys for that bundle.
 */
package oracle.dbtools.spatial.navigator;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SpatialNavigatorResource extends MessagesBase {

	public static final String SPATIAL_STYLE_FOLDER_ICON = "SPATIAL_STYLE_FOLDER_ICON";
	public static final String SPATIAL_THEME_ICON = "SPATIAL_THEME_ICON";
	public static final String SPATIAL_STYLE_ICON = "SPATIAL_STYLE_ICON";
	public static final String SPATIAL_THEME_FOLDER_ICON = "SPATIAL_THEME_FOLDER_ICON";
	public static final String SPATIAL_STYLE_LABEL = "SPATIAL_STYLE_LABEL";
	public static final String SPATIAL_MAP_ICON = "SPATIAL_MAP_ICON";
	public static final String SPATIAL_MAP_FOLDER_ICON = "SPATIAL_MAP_FOLDER_ICON";
	public static final String SPATIAL_MAP_LABEL = "SPATIAL_MAP_LABEL";
	public static final String SPATIAL_TABLE_FOLDER_ICON = "SPATIAL_TABLE_FOLDER_ICON";
	public static final String SpatialFolder = "SpatialFolder";
	public static final String SPATIAL_FOLDER_ICON = "SPATIAL_FOLDER_ICON";
	public static final String SPATIAL_THEME_LABEL = "SPATIAL_THEME_LABEL";	
	
	private static final String BUNDLE_NAME = "oracle.dbtools.spatial.navigator.SpatialNavigatorResource";
	/**
	 * Created once when the class initializes; the private constructor keeps it the only instance.
	 */
	private static final SpatialNavigatorResource INSTANCE = new SpatialNavigatorResource();

	private SpatialNavigatorResource() {
		super(BUNDLE_NAME, SpatialNavigatorResource.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	/**
	 * Same result as getString, for callers that use the shorter name.
	 */
	public static String get(String key) {
		return getString(key);
	}


	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}
	
	/**
	 * Looks up the text for key and fills it with args through the base class's formatImpl.
	 */
	public static String format(String key, Object... args) {
		return INSTANCE.formatImpl(key, args);
	}
	
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	public static Integer getInteger(String pref){
		return INSTANCE.getIntegerImpl(pref);
	}
	
}
