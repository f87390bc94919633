/*
 * Holds the string keys for the graphical editor's messages and gives static access to one shared
 * instance bound to a message bundle. Each public constant's value is identical to its name, and
 * callers pass these values as lookup keys. Each static accessor forwards to the matching *Impl
 * method of the inherited base on that single instance. The result is therefore always resolved
 * against the same bundle name and class loader.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Other code sometimes uses a key as a plain string rather than through a constant.
 * GraphicalEditorActionController does this with "GRAPHICALEDITOR_CONFIRM_TITLE". Changing a
 * constant's value therefore also breaks those literal lookups, and every constant needs a
 * matching bundle entry to show translated text.
 */
public class GraphicalEditorArb extends MessagesBase {
  
  /**
   * <code>GRAPHICALEDITOR_REFRESH_BUTTON_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_REFRESH_BUTTON_LABEL = "GRAPHICALEDITOR_REFRESH_BUTTON_LABEL";
  /**
   * <code>GRAPHICALEDITOR_SELECT_MODE_BUTTON_TOOLTIP</code> field.
   */
  public static final String GRAPHICALEDITOR_SELECT_MODE_BUTTON_TOOLTIP = "GRAPHICALEDITOR_SELECT_MODE_BUTTON_TOOLTIP";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_400_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_400_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_400_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_LAYOUT_BUTTON_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_LAYOUT_BUTTON_LABEL = "GRAPHICALEDITOR_LAYOUT_BUTTON_LABEL";
  /**
   * <code>GRAPHICALEDITOR_ROOT_TOOLTIP</code> field.
   */
  public static final String GRAPHICALEDITOR_ROOT_TOOLTIP = "GRAPHICALEDITOR_ROOT_TOOLTIP";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_LABEL = "GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_LABEL";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_TOOLTIP</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_TOOLTIP = "GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_TOOLTIP";
  /**
   * <code>GRAPHICALEDITOR_REFRESH_BUTTON_TOOLTIP</code> field.
   */
  public static final String GRAPHICALEDITOR_REFRESH_BUTTON_TOOLTIP = "GRAPHICALEDITOR_REFRESH_BUTTON_TOOLTIP";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_75_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_75_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_75_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_25_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_25_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_25_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_BUTTON_TOOLTIP</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_BUTTON_TOOLTIP = "GRAPHICALEDITOR_ZOOM_BUTTON_TOOLTIP";
  /**
   * <code>GRAPHICALEDITOR_LAYOUT_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_LAYOUT_BUTTON_NAME = "GRAPHICALEDITOR_LAYOUT_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_ACTION_BUTTON_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_ACTION_BUTTON_LABEL = "GRAPHICALEDITOR_ACTION_BUTTON_LABEL";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_BUTTON_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_BUTTON_LABEL = "GRAPHICALEDITOR_ZOOM_BUTTON_LABEL";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_ACTION_CLEAR</code> field.
   */
  public static final String GRAPHICALEDITOR_ACTION_CLEAR = "GRAPHICALEDITOR_ACTION_CLEAR";
  /**
   * <code>GRAPHICALEDITOR_LAYOUT_BUTTON_TOOLTIP</code> field.
   */
  public static final String GRAPHICALEDITOR_LAYOUT_BUTTON_TOOLTIP = "GRAPHICALEDITOR_LAYOUT_BUTTON_TOOLTIP";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_100_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_100_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_100_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_CONFIRM_TITLE</code> field.
   */
  public static final String GRAPHICALEDITOR_CONFIRM_TITLE = "GRAPHICALEDITOR_CONFIRM_TITLE";
  /**
   * <code>GRAPHICALEDITOR_ACTION_CLEAR_ALL</code> field.
   */
  public static final String GRAPHICALEDITOR_ACTION_CLEAR_ALL = "GRAPHICALEDITOR_ACTION_CLEAR_ALL";
  /**
   * <code>GRAPHICALEDITOR_ACTION_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ACTION_BUTTON_NAME = "GRAPHICALEDITOR_ACTION_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_OUT_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_OUT_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_OUT_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_150_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_150_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_150_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_PAN_MODE_BUTTON_TOOLTIP</code> field.
   */
  public static final String GRAPHICALEDITOR_PAN_MODE_BUTTON_TOOLTIP = "GRAPHICALEDITOR_PAN_MODE_BUTTON_TOOLTIP";
  /**
   * <code>GRAPHICALEDITOR_REFRESH_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_REFRESH_BUTTON_NAME = "GRAPHICALEDITOR_REFRESH_BUTTON_NAME";
  /**
   * <code>GRAPH_EDITOR_IMPORT_NODE_EXCEPTION</code> field.
   */
  public static final String GRAPH_EDITOR_IMPORT_NODE_EXCEPTION = "GRAPH_EDITOR_IMPORT_NODE_EXCEPTION";
  /**
   * <code>GRAPHICALEDITOR_ACTION_BUTTON_TOOLTIP</code> field.
   */
  public static final String GRAPHICALEDITOR_ACTION_BUTTON_TOOLTIP = "GRAPHICALEDITOR_ACTION_BUTTON_TOOLTIP";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_OUT_BUTTON_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_OUT_BUTTON_LABEL = "GRAPHICALEDITOR_ZOOM_OUT_BUTTON_LABEL";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_PAGE_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_PAGE_LABEL = "GRAPHICALEDITOR_ZOOM_PAGE_LABEL";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_IN_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_IN_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_IN_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_OUT_BUTTON_TOOLTIP</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_OUT_BUTTON_TOOLTIP = "GRAPHICALEDITOR_ZOOM_OUT_BUTTON_TOOLTIP";
  /**
   * <code>GRAPHICALEDITOR_PAN_MODE_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_PAN_MODE_BUTTON_NAME = "GRAPHICALEDITOR_PAN_MODE_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_WIDTH_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_WIDTH_LABEL = "GRAPHICALEDITOR_ZOOM_WIDTH_LABEL";
  /**
   * <code>GRAPHICALEDITOR_ACTION_OPEN</code> field.
   */
  public static final String GRAPHICALEDITOR_ACTION_OPEN = "GRAPHICALEDITOR_ACTION_OPEN";
  /**
   * <code>GRAPHICALEDITOR_PAN_MODE_BUTTON_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_PAN_MODE_BUTTON_LABEL = "GRAPHICALEDITOR_PAN_MODE_BUTTON_LABEL";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_FIT_PAGE_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_FIT_PAGE_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_FIT_PAGE_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_READ_ONLY</code> field.
   */
  public static final String GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_READ_ONLY = "GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_READ_ONLY";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_200_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_200_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_200_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_IN_BUTTON_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_IN_BUTTON_LABEL = "GRAPHICALEDITOR_ZOOM_IN_BUTTON_LABEL";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_ACTUAL_SIZE_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_ACTUAL_SIZE_LABEL = "GRAPHICALEDITOR_ZOOM_ACTUAL_SIZE_LABEL";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_50_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_50_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_50_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_BUTTON_NAME = "GRAPHICALEDITOR_ZOOM_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_ZOOM_IN_BUTTON_TOOLTIP</code> field.
   */
  public static final String GRAPHICALEDITOR_ZOOM_IN_BUTTON_TOOLTIP = "GRAPHICALEDITOR_ZOOM_IN_BUTTON_TOOLTIP";
  /**
   * <code>GRAPHICALEDITOR_SELECT_MODE_BUTTON_LABEL</code> field.
   */
  public static final String GRAPHICALEDITOR_SELECT_MODE_BUTTON_LABEL = "GRAPHICALEDITOR_SELECT_MODE_BUTTON_LABEL";
  /**
   * <code>GRAPHICALEDITOR_SELECT_MODE_BUTTON_NAME</code> field.
   */
  public static final String GRAPHICALEDITOR_SELECT_MODE_BUTTON_NAME = "GRAPHICALEDITOR_SELECT_MODE_BUTTON_NAME";
  /**
   * <code>GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE</code> field.
   */
  public static final String GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE = "GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE";

  /**
   * The base name is this class's own fully qualified name, so the bundle is looked up under the
   * same package path as the class.
   */
  private static final String BUNDLE_NAME =
    "oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorArb";
  /**
   * The instance is created when the class is initialized. BUNDLE_NAME is a compile-time constant,
   * so it is already available when the constructor runs.
   */
  private static final GraphicalEditorArb INSTANCE = new GraphicalEditorArb();
  /**
   * The private constructor means INSTANCE is the only object of this class. The class loader that
   * loaded this class is passed so the bundle is found where the class itself lives.
   */
  private GraphicalEditorArb() {
    super(BUNDLE_NAME, GraphicalEditorArb.class.getClassLoader());
  }
  
  /**
   * Exposes the underlying bundle held by the shared instance.
   */
  public static java.util.ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }
  
  /**
   * Resolves a key through the inherited getStringImpl on the shared instance.
   */
  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
  
  
  /**
   * A shorter alias for getString with identical behaviour. GraphicalEditorActionController calls
   * it and treats a return of "!" + key + "!" as a missing key.
   */
  public static String get(String key){
    return getString(key);
  }
  
  /**
   * Resolves an image for the key through the shared instance.
   */
  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }
  /**
   * Looks up the pattern for the key and applies the arguments, as the inherited formatImpl does.
   */
  public static String format(String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }
  /**
   * Resolves an icon for the key through the shared instance.
   */
  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }
  /**
   * Resolves an Integer for the key through the shared instance.
   */
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
    
}
