/*
 * Gives the spatial addin one shared, eagerly created message bundle. Each public String constant
 * is a lookup key whose value is identical to its own name. The static accessors forward a key to
 * the single instance's MessagesBase methods for strings, formatted text, images, icons and
 * integers. The instance is built with the bundle name oracle.dbtools.spatial.SpatialArb and this
 * class's own class loader, and callers reach it only through the static methods.
 */
package oracle.dbtools.spatial;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Lookup, formatting and image loading come from MessagesBase; this subclass only fixes the bundle
 * name and the loader and adds static entry points.
 */
public class SpatialArb extends MessagesBase {
    /**
     * Keys are plain strings, so a mismatch between a constant's value and the bundle entry shows
     * up only at runtime when that lookup runs; each value must match its entry exactly, including
     * case.
     */
    public static final String SPATIAL_TABLE_LINE_STYLE_TTP = "SPATIAL_TABLE_LINE_STYLE_TTP";
    public static final String NonUniqueSRIDException = "NonUniqueSRIDException";
    public static final String CenterHere = "CenterHere";
    public static final String ShowGeometriesInMap = "ShowGeometriesInMap";
    public static final String MapViewerZoomLimit = "MapViewerZoomLimit";
    /**
     * Each numbered SpatialError key is an independent constant and nothing here maps a number to
     * a key, so adding a numbered message means adding both a constant and a bundle entry.
     */
    public static final String SpatialError13366 = "SpatialError13366";
    public static final String SpatialError13367 = "SpatialError13367";
    public static final String SpatialError13368 = "SpatialError13368";
    public static final String SpatialDimName = "SpatialDimName";
    public static final String SPATIAL_NEW_QUERY_DLG_ERR_TEXT = "SPATIAL_NEW_QUERY_DLG_ERR_TEXT";
    public static final String Arrow = "Arrow";
    public static final String SpatialReferenceName = "SpatialReferenceName";
    public static final String Rect = "Rect";
    public static final String NoValidateErrorDetails = "NoValidateErrorDetails";
    public static final String MapViewerQueryEditDialogMapTitleErrorTitle = "MapViewerQueryEditDialogMapTitleErrorTitle";
    public static final String SpatialError13373 = "SpatialError13373";
    public static final String SpatialError13011 = "SpatialError13011";
    public static final String NewQueryDialogwidthLabel = "NewQueryDialogwidthLabel";
    public static final String SpatialMenu = "SpatialMenu";
    public static final String MapViewerColorDialogCancel = "MapViewerColorDialogCancel";
    public static final String LogCannotDisplayResultSet = "LogCannotDisplayResultSet";
    public static final String SpatialError13377 = "SpatialError13377";
    /**
     * Icon-style keys live in the same bundle as text keys; which accessor is called with a key
     * (getIcon, getImage or getString) decides how its entry is read, not the constant itself.
     */
    public static final String MARQUEE_ZOOM_BUTTON_OVER_ICON = "MARQUEE_ZOOM_BUTTON_OVER_ICON";
    public static final String SPATIAL_NEW_QUERY_DLG_LOAD_COLS = "SPATIAL_NEW_QUERY_DLG_LOAD_COLS";
    public static final String IdentifyShapeInMap = "IdentifyShapeInMap";
    public static final String NewQueryDialogChooseColor = "NewQueryDialogChooseColor";
    public static final String SPATIAL_REFRESH_GEOMETRY_LABEL = "SPATIAL_REFRESH_GEOMETRY_LABEL";
    public static final String MARQUEE_ZOOM_BUTTON_DOWN_ICON = "MARQUEE_ZOOM_BUTTON_DOWN_ICON";
    public static final String SpatialDimensions = "SpatialDimensions";
    public static final String SPATIAL_DELETE_GEOMETRY_LABEL = "SPATIAL_DELETE_GEOMETRY_LABEL";
    public static final String SpatialError13340 = "SpatialError13340";
    public static final String SpatialError13341 = "SpatialError13341";
    public static final String SpatialError13342 = "SpatialError13342";
    public static final String SpatialError13346 = "SpatialError13346";
    public static final String SpatialError13349 = "SpatialError13349";
    public static final String MapViewerGeometryContextCloseButtonText = "MapViewerGeometryContextCloseButtonText";
    public static final String MapViewerPanelToolTipZoomOut = "MapViewerPanelToolTipZoomOut";
    public static final String SPATIAL_TABLE_CURVE_COLOR_TTP = "SPATIAL_TABLE_CURVE_COLOR_TTP";
    public static final String Star = "Star";
    public static final String SPATIAL_TABLE_MARKER_TYPE_TTP = "SPATIAL_TABLE_MARKER_TYPE_TTP";
    public static final String SpatialColumnName = "SpatialColumnName";
    public static final String NewQueryDialogareaFillColorLabel = "NewQueryDialogareaFillColorLabel";
    public static final String SPATIAL_TABLE_CURVE_WIDTH_TTP = "SPATIAL_TABLE_CURVE_WIDTH_TTP";
    public static final String NewQueryDialogmarkerSizeLabel = "NewQueryDialogmarkerSizeLabel";
    public static final String SpatialError13350 = "SpatialError13350";
    public static final String SpatialError13351 = "SpatialError13351";
    public static final String MapViewerQueryEditDialogLineColor = "MapViewerQueryEditDialogLineColor";
    public static final String SpatialColorChooserDisplayName = "SpatialColorChooserDisplayName";
    /**
     * Keys named like exceptions are ordinary message keys here; these constants define no
     * exception types.
     */
    public static final String EmptyQueryException = "EmptyQueryException";
    public static final String SpatialPopulateModel = "SpatialPopulateModel";
    public static final String NewQueryDialoglabelColumnLabel = "NewQueryDialoglabelColumnLabel";
    public static final String SpatialError13355 = "SpatialError13355";
    public static final String SpatialError13356 = "SpatialError13356";
    public static final String NoSpatialColumnException = "NoSpatialColumnException";
    public static final String SpatialDimTolerance = "SpatialDimTolerance";
    public static final String SpatialErrorInInputForBounds = "SpatialErrorInInputForBounds";
    public static final String MapViewerPanelToolTipRemoveQuery = "MapViewerPanelToolTipRemoveQuery";
    public static final String SPATIAL_TABLE_MAP_TITLE_TTP = "SPATIAL_TABLE_MAP_TITLE_TTP";
    public static final String NewQueryDialogareaBorderColorLabel = "NewQueryDialogareaBorderColorLabel";
    public static final String SPATIAL_TABLE_MARKER_FILL_COLOR = "SPATIAL_TABLE_MARKER_FILL_COLOR";
    public static final String MapViewerWarning = "MapViewerWarning";
    public static final String NewQueryDialogLabelColorLabel = "NewQueryDialogLabelColorLabel";
    public static final String SPATIAL_TABLE_MAP_TITLE = "SPATIAL_TABLE_MAP_TITLE";
    public static final String NewQueryDialogareasLabel = "NewQueryDialogareasLabel";
    public static final String SpatialIndexName = "SpatialIndexName";
    public static final String SpatialAddTooltip = "SpatialAddTooltip";
    public static final String MAP_ICON = "MAP_ICON";
    public static final String SPATIAL_ADD_GEOMETRY_LABEL = "SPATIAL_ADD_GEOMETRY_LABEL";
    public static final String MapViewerImagePanelShowGeometryContext = "MapViewerImagePanelShowGeometryContext";
    public static final String MapViewerGeometryContextDialogTitle = "MapViewerGeometryContextDialogTitle";
    public static final String SpatialProperties = "SpatialProperties";
    public static final String GenerateImage = "GenerateImage";
    public static final String MapViewerColorDialogTitle = "MapViewerColorDialogTitle";
    public static final String NonUniqueGeomColumnException = "NonUniqueGeomColumnException";
    public static final String MaintainSpatialMetadata = "MaintainSpatialMetadata";
    public static final String MapViewerPanelMoveLayerToBottomTip = "MapViewerPanelMoveLayerToBottomTip";
    public static final String Circle = "Circle";
    public static final String Non2dElementDetectedException = "Non2dElementDetectedException";
    public static final String MapViewerPanelToolTipRefresh = "MapViewerPanelToolTipRefresh";
    public static final String MapViewerQueryTitleUniqnessError = "MapViewerQueryTitleUniqnessError";
    public static final String ADD_QUERY_EMPTY_TITLE_OR_QUERY_WARNING = "ADD_QUERY_EMPTY_TITLE_OR_QUERY_WARNING";
    public static final String SPATIAL_TABLE_AREA_LINE_TTP = "SPATIAL_TABLE_AREA_LINE_TTP";
    public static final String SpatialAddIcon = "SpatialAddIcon";
    public static final String MapViewerImagePanelShowLocation = "MapViewerImagePanelShowLocation";
    public static final String MARQUEE_ZOOM_BUTTON_ICON = "MARQUEE_ZOOM_BUTTON_ICON";
    public static final String SPATIAL_TABLE_ANNOTATION = "SPATIAL_TABLE_ANNOTATION";
    public static final String ValidationRowId = "ValidationRowId";
    public static final String SpatialDimLowBoundary = "SpatialDimLowBoundary";
    public static final String SPATIAL_TABLE_CURVE_WIDTH = "SPATIAL_TABLE_CURVE_WIDTH";
    public static final String ShowValidationError = "ShowValidationError";
    public static final String MapViewerPanelToolTipFit = "MapViewerPanelToolTipFit";
    public static final String GenerateImageError = "GenerateImageError";
    public static final String ValidateErrors = "ValidateErrors";
    public static final String SPATIAL_NEW_QUERY_DLG_ERR_TITLE = "SPATIAL_NEW_QUERY_DLG_ERR_TITLE";
    public static final String CannotDisplay = "CannotDisplay";
    public static final String SPATIAL_MAPVIEWER_DEFAULT_MSG = "SPATIAL_MAPVIEWER_DEFAULT_MSG";
    public static final String SPATIAL_ZOOM_IN_LABEL = "SPATIAL_ZOOM_IN_LABEL";
    public static final String ClosedConnectionException = "ClosedConnectionException";
    public static final String MapViewerColorDialogOK = "MapViewerColorDialogOK";
    public static final String MapViewerQueryEditDialogOK = "MapViewerQueryEditDialogOK";
    public static final String Tolerance = "Tolerance";
    public static final String MapViewerPanelMoveLayerUpTip = "MapViewerPanelMoveLayerUpTip";
    public static final String SPATIAL_TABLE_ACTIVE = "SPATIAL_TABLE_ACTIVE";
    public static final String HeavyTaskTitle = "HeavyTaskTitle";
    public static final String ZoomOut = "ZoomOut";
    public static final String FailedRestoreSessionTitle = "FailedRestoreSessionTitle";
    public static final String SPATIAL_TABLE_AREA_FILL_TTP = "SPATIAL_TABLE_AREA_FILL_TTP";
    public static final String OneOrMoreConnectionsFailed = "OneOrMoreConnectionsFailed";
    public static final String MapViewerQueryEditDialogAnnotationColumn = "MapViewerQueryEditDialogAnnotationColumn";
    public static final String ShowGeometries = "ShowGeometries";
    public static final String MapViewerPanelMoveLayerToTopTip = "MapViewerPanelMoveLayerToTopTip";
    public static final String ShowGeometryShape = "ShowGeometryShape";
    public static final String MapViewerPanelToolTipEditQuery = "MapViewerPanelToolTipEditQuery";
    public static final String LAYER_ICON = "LAYER_ICON";
    public static final String GeometryNotFound = "GeometryNotFound";
    public static final String SPATIAL_TABLE_ANNOTATION_TTP = "SPATIAL_TABLE_ANNOTATION_TTP";
    public static final String SpatialDimUpperBoundary = "SpatialDimUpperBoundary";
    public static final String InvalidGeometryError = "InvalidGeometryError";
    public static final String MapView = "MapView";
    public static final String SpatialApplyModelData = "SpatialApplyModelData";
    public static final String MapViewerQueryEditDialogFillColor = "MapViewerQueryEditDialogFillColor";
    public static final String ValidationErrorString = "ValidationErrorString";
    public static final String SPATIAL_TABLE_AREA_LINE = "SPATIAL_TABLE_AREA_LINE";
    public static final String MapViewerPanelToolTipZoomIn = "MapViewerPanelToolTipZoomIn";
    public static final String MapViewerImagePanelPrint = "MapViewerImagePanelPrint";
    public static final String ValidationResults = "ValidationResults";
    public static final String MapViewerPanelQueryList = "MapViewerPanelQueryList";
    public static final String ValidationIdentification = "ValidationIdentification";
    public static final String SpatialPopulateModelForColumn = "SpatialPopulateModelForColumn";
    public static final String SpatialerrorInInputforNotNumericDim = "SpatialerrorInInputforNotNumericDim";
    public static final String FIT_BUTTON_ICON = "FIT_BUTTON_ICON";
    public static final String TAB_NAME = "TAB_NAME";
    public static final String ActiveSRID = "ActiveSRID";
    public static final String ZOOM_OUT_BUTTON_ICON = "ZOOM_OUT_BUTTON_ICON";
    public static final String SPATIAL_ZOOM_MARQUEE_LABEL = "SPATIAL_ZOOM_MARQUEE_LABEL";
    public static final String SpatialErrorInInput = "SpatialErrorInInput";
    public static final String NewQueryDialoglabelLabel = "NewQueryDialoglabelLabel";
    public static final String MapViewerQueryEditDialogHelp = "MapViewerQueryEditDialogHelp";
    public static final String SpatialError13500 = "SpatialError13500";
    public static final String SpatialError13501 = "SpatialError13501";
    public static final String SpatialError13502 = "SpatialError13502";
    public static final String SpatialError13503 = "SpatialError13503";
    public static final String MARQUEE_CROSSWIRE_ICON = "MARQUEE_CROSSWIRE_ICON";
    public static final String MapViewerQueryEditDialogTitle = "MapViewerQueryEditDialogTitle";
    public static final String SpatialError13504 = "SpatialError13504";
    public static final String SpatialError13505 = "SpatialError13505";
    public static final String SpatialError13506 = "SpatialError13506";
    public static final String SpatialError13507 = "SpatialError13507";
    public static final String SpatialError13508 = "SpatialError13508";
    public static final String MapViewerPanelToolTipNewQuery = "MapViewerPanelToolTipNewQuery";
    public static final String SpatialError13509 = "SpatialError13509";
    public static final String SPATIAL_TABLE_MARKER_TYPE = "SPATIAL_TABLE_MARKER_TYPE";
    public static final String NewQueryDialogPoints = "NewQueryDialogPoints";
    public static final String IdentifyGeometry = "IdentifyGeometry";
    public static final String DrawSpatial = "DrawSpatial";
    public static final String ValidateGeometry = "ValidateGeometry";
    public static final String SPATIAL_TABLE_CURVE_COLOR = "SPATIAL_TABLE_CURVE_COLOR";
    public static final String MapViewerGeometryContextValue = "MapViewerGeometryContextValue";
    public static final String SPATIAL_TABLE_ACTIVE_TTP = "SPATIAL_TABLE_ACTIVE_TTP";
    public static final String SpatialErrorInInputForTolerance = "SpatialErrorInInputForTolerance";
    public static final String SPATIAL_ZOOM_OUT_LABEL = "SPATIAL_ZOOM_OUT_LABEL";
    public static final String SPATIAL_TABLE_MARKER_FILL_COLOR_TTP = "SPATIAL_TABLE_MARKER_FILL_COLOR_TTP";
    public static final String SpatialErrorInInputForDimensionNameLen = "SpatialErrorInInputForDimensionNameLen";
    public static final String SpatialError13510 = "SpatialError13510";
    public static final String NoActiveSRID = "NoActiveSRID";
    public static final String IdColumns = "IdColumns";
    public static final String SpatialError13511 = "SpatialError13511";
    public static final String SpatialError13512 = "SpatialError13512";
    public static final String SpatialError13513 = "SpatialError13513";
    public static final String SPATIAL_NEW_TOOL_LABEL = "SPATIAL_NEW_TOOL_LABEL";
    public static final String SpatialError13514 = "SpatialError13514";
    public static final String SpatialError13515 = "SpatialError13515";
    public static final String SpatialError13516 = "SpatialError13516";
    public static final String SpatialError13517 = "SpatialError13517";
    public static final String SpatialRemoveIcon = "SpatialRemoveIcon";
    public static final String MapViewerGeometryContextDialogLabel = "MapViewerGeometryContextDialogLabel";
    public static final String MapViewerImagePanelShowSQL = "MapViewerImagePanelShowSQL";
    public static final String ShowValidationErrorDetails = "ShowValidationErrorDetails";
    public static final String SPATIAL_TABLE_MARKER_WIDTH_TTP = "SPATIAL_TABLE_MARKER_WIDTH_TTP";
    public static final String HeavyTask1 = "HeavyTask1";
    public static final String HeavyTask2 = "HeavyTask2";
    public static final String MapViewerPanelAddMapViewerTabTip = "MapViewerPanelAddMapViewerTabTip";
    public static final String HeavyTask3 = "HeavyTask3";
    public static final String NewQueryDialogcurvesLabel = "NewQueryDialogcurvesLabel";
    public static final String SPATIAL_TABLE_SQL_SENTENCE_TTP = "SPATIAL_TABLE_SQL_SENTENCE_TTP";
    public static final String SPATIAL_ZOOM_FIT_LABEL = "SPATIAL_ZOOM_FIT_LABEL";
    public static final String MapViewerPanelToolTipMarqueeZoom = "MapViewerPanelToolTipMarqueeZoom";
    public static final String ZoomIn = "ZoomIn";
    public static final String SPATIAL_TABLE_MARKER_BORDER_COLOR_TTP = "SPATIAL_TABLE_MARKER_BORDER_COLOR_TTP";
    public static final String MapViewerQueryEditDialogMapQuery = "MapViewerQueryEditDialogMapQuery";
    public static final String ShowGeometry = "ShowGeometry";
    public static final String SPATIAL_TABLE_MARKER_WIDTH = "SPATIAL_TABLE_MARKER_WIDTH";
    public static final String Only2DShapes = "Only2DShapes";
    public static final String SpatialErrorInInputForSRID = "SpatialErrorInInputForSRID";
    public static final String SPATIAL_TABLE_LINE_STYLE = "SPATIAL_TABLE_LINE_STYLE";
    public static final String SPATIAL_TABLE_SQL_SENTENCE = "SPATIAL_TABLE_SQL_SENTENCE";
    public static final String NonMatchingSRIDException = "NonMatchingSRIDException";
    public static final String SPATIAL_TABLE_MARKER_BORDER_COLOR = "SPATIAL_TABLE_MARKER_BORDER_COLOR";
    public static final String ValidationErrorCode = "ValidationErrorCode";
    public static final String NewQueryDialogColorLabel = "NewQueryDialogColorLabel";
    public static final String SPATIAL_TABLE_AREA_FILL = "SPATIAL_TABLE_AREA_FILL";
    public static final String MapViewerPanelMoveLayerDownTip = "MapViewerPanelMoveLayerDownTip";
    public static final String ZOOM_IN_BUTTON_ICON = "ZOOM_IN_BUTTON_ICON";
    public static final String MapViewerQueryEditDialogCancel = "MapViewerQueryEditDialogCancel";
    public static final String MapViewerQueryEditDialogMapStyles = "MapViewerQueryEditDialogMapStyles";
    public static final String SpatialError = "SpatialError";
    public static final String SpatialRemoveTooltip = "SpatialRemoveTooltip";
    public static final String SpatialTableName = "SpatialTableName";
    public static final String NewQueryDialogmarkerLabel = "NewQueryDialogmarkerLabel";
    public static final String MapViewerQueryEditDialogMapTitle = "MapViewerQueryEditDialogMapTitle";
    public static final String MapViewerGeometryContextColumn = "MapViewerGeometryContextColumn";
    /**
     * Base name handed to MessagesBase; it spells out this class's fully qualified name by hand,
     * so moving or renaming the class does not update it and the two must be changed together.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.spatial.SpatialArb";
    /**
     * Created during class initialization, before any static accessor can run. Because BUNDLE_NAME
     * is a compile-time constant it is inlined, so the constructor sees the right name regardless
     * of declaration order.
     */
    private static final SpatialArb INSTANCE = new SpatialArb();

    /**
     * Private so INSTANCE remains the only object; passing this class's loader makes lookup use
     * the loader that loaded SpatialArb rather than one chosen by the caller.
     */
    private SpatialArb() {
        super(BUNDLE_NAME, SpatialArb.class.getClassLoader());
    }

    /**
     * Exposes the underlying ResourceBundle for callers that need the bundle object itself instead
     * of a single value.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Short alias that returns exactly what getString returns for the same key.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Delegates to the base class with the same key; no caching or null handling is added at this
     * level.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Varargs arrive as an array and go to formatImpl unchanged, so a call with no extra arguments
     * passes an empty array, and a call passing an explicit Object[] uses its elements as the
     * arguments.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Same delegation pattern as getImage, returning a Swing Icon.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * Returns the base class's boxed Integer as is; unboxing it into an int throws
     * NullPointerException if that value is null.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
