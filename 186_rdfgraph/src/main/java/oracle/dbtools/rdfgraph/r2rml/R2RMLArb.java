/*
 * Exposes the R2RMLArb resource bundle of this package through static accessors that all use one
 * shared instance of the class, created when the class is first initialized. Callers pass one of
 * the String constants declared here as a key. Each accessor forwards that key to the matching
 * implementation method inherited from MessagesBase, which reads from the bundle named by
 * BUNDLE_NAME. The constants hold only key text. Renaming a key here without renaming the bundle
 * entry, or the reverse, breaks the lookup for every caller using it. No setup call is needed
 * before the first lookup.
 */
package oracle.dbtools.rdfgraph.r2rml;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Helper to access the contents of the R2RMLArb resource bundle.
 */ 
public class R2RMLArb extends MessagesBase {
  
  /**
   * A key qualified by a class name keeps that name as the field prefix and the dot becomes an
   * underscore in the field name. For example, SubjectMapNodeEditor_TERM_MAP holds
   * "SubjectMapNodeEditor.TERM_MAP". Underscores around the key part are kept in the string, as
   * TermMapPropertiesCellEditor__DEFAULT_ holding "TermMapPropertiesCellEditor._DEFAULT_" shows.
   */
  public static final String  SubjectMapNodeEditor_TERM_MAP = "SubjectMapNodeEditor.TERM_MAP";
  public static final String  SubjectGraphMapListEditor_ADD_GRAPH_MAP = "SubjectGraphMapListEditor.ADD_GRAPH_MAP";
  public static final String  BaseTableOrViewNode_TABLE_OR_VIEW = "BaseTableOrViewNode.TABLE_OR_VIEW";
  public static final String  TermMapPropertiesCellEditor__DEFAULT_ = "TermMapPropertiesCellEditor._DEFAULT_";
  public static final String  TriplesMapEditor_DATA_SOURCE = "TriplesMapEditor.DATA_SOURCE";

  /**
   * An unqualified key has a string identical to its field name, so REF_OBJECT holds "REF_OBJECT"
   * and must match a bundle entry with exactly that name.
   */
  public static final String  REF_OBJECT = "REF_OBJECT";
  public static final String  ReferencingObjectMapPopupDialog_PARENT_TRIPLES_MAP_ = "ReferencingObjectMapPopupDialog.PARENT_TRIPLES_MAP_";
  public static final String  JOIN = "JOIN";
  public static final String  JoinConditionTableModel_CHILD = "JoinConditionTableModel.CHILD";
  public static final String  OWNER = "OWNER";
  public static final String  R2RMLEditor_AddTriplesMap = "R2RMLEditor.AddTriplesMap";
  public static final String  R2RMLEditor_Template = "R2RMLEditor.Template";
  public static final String  SubjectClassIRIEditor_SUBJECT_CLASS_IRI_S_ = "SubjectClassIRIEditor.SUBJECT_CLASS_IRI_S_";
  /**
   * The trailing underscore is part of the key text, so the bundle entry must be named FLAGS_ and
   * not FLAGS.
   */
  public static final String  FLAGS_ = "FLAGS_";
  public static final String  LogicalTableNodeEditor_LOGICAL_TABLE = "LogicalTableNodeEditor.LOGICAL_TABLE";
  public static final String  TYPE = "TYPE";
  public static final String  SubjectGraphMapTableModel_GRAPH_MAP_VALUE = "SubjectGraphMapTableModel.GRAPH_MAP_VALUE";
  public static final String  R2RMLEditor_CreateStagingTable = "R2RMLEditor.CreateStagingTable";
  public static final String  PredicateMapListEditor_ADD_PREDICATE_MAP = "PredicateMapListEditor.ADD_PREDICATE_MAP";
  public static final String  NODE = "NODE";
  public static final String  R2RMLEditor_ConfirmDeletion = "R2RMLEditor.ConfirmDeletion";
  public static final String  R2RMLEditor_LoadMappingFromFile = "R2RMLEditor.LoadMappingFromFile";
  public static final String  JoinConditionTableModel_PARENT = "JoinConditionTableModel.PARENT";
  public static final String  R2RMLEditor_DeleteTriplesMap = "R2RMLEditor.DeleteTriplesMap";
  public static final String  STRING_TEMPLATE = "STRING_TEMPLATE";
  public static final String  R2RMLEditor_Exit = "R2RMLEditor.Exit";
  public static final String  POMapListEditor_CONFIRM_DELETION = "POMapListEditor.CONFIRM_DELETION";
  /**
   * This key differs from TermMapPropertiesCellEditor._DEFAULT_ and ObjectMapTableModel._DEFAULT_
   * in its prefix and underscores, so each of the three names a separate bundle entry.
   */
  public static final String  TermMapPopupDialog_DEFAULT = "TermMapPopupDialog.DEFAULT";
  public static final String  LogicalTableNodeEditor_CHANGED_DATA_SOURCE_TO_ = "LogicalTableNodeEditor.CHANGED_DATA_SOURCE_TO_";
  public static final String  R2RMLEditor_CommitMappingCreateStaging = "R2RMLEditor.CommitMappingCreateStaging";
  public static final String  R2RMLTreeTableModel_ACTIONS = "R2RMLTreeTableModel.ACTIONS";
  public static final String  COLUMN_BASED = "COLUMN_BASED";
  public static final String  ReferencingObjectMapPopupDialog_REFERENCING_OBJECT_MAP_EDITOR_ = "ReferencingObjectMapPopupDialog.REFERENCING_OBJECT_MAP_EDITOR_";
  public static final String  TermMapPopupDialog_DATATYPE_ = "TermMapPopupDialog.DATATYPE_";
  public static final String  ObjectMapTableModel__CLICK_TO_DEFINE_ = "ObjectMapTableModel._CLICK_TO_DEFINE_";

  public static final String  RDFS_CLASS = "RDFS_CLASS";
  public static final String  POMapNodeEditor_PREDICATE_OBJECT_MAP_ID = "POMapNodeEditor.PREDICATE_OBJECT_MAP_ID";
  public static final String  TriplesMapEditorDialog_DONE_EDITING = "TriplesMapEditorDialog.DONE_EDITING";
  public static final String  JOIN_CONDITIONS = "JOIN_CONDITIONS";
  public static final String  R2RMLEditor_SaveMappingAs = "R2RMLEditor.SaveMappingAs";
  public static final String  R2RMLEditor_UnableToOpen = "R2RMLEditor.UnableToOpen";
  public static final String  R2RMLEditor_File = "R2RMLEditor.File";
  public static final String  R2RMLEditor_TreeViewToolbar = "R2RMLEditor.TreeViewToolbar";
  public static final String  GRAPH_MAP_VALUE = "GRAPH_MAP_VALUE";
  public static final String  POMapNodeEditor_PREDICATE_OBJECT_MAP = "POMapNodeEditor.PREDICATE_OBJECT_MAP";
  public static final String  R2RML_MAPPING = "R2RML_MAPPING";
  /**
   * Both the leading and the trailing underscore belong to the key, so the bundle entry is looked
   * up as _UNDEFINED_.
   */
  public static final String  _UNDEFINED_ = "_UNDEFINED_";
  public static final String  R2RMLTreeTableModel_DESCRIPTION_VALUE = "R2RMLTreeTableModel.DESCRIPTION_VALUE";
  public static final String  R2RMLEditor_ModelDoesntExist = "R2RMLEditor.ModelDoesntExist";
  public static final String  POMapNodeEditor_NODE_ID_ = "POMapNodeEditor.NODE_ID_";
  public static final String  CONSTANT = "CONSTANT";
  public static final String  LogicalTableNodeEditor_TRIPLESMAP_DATA_SOURCE = "LogicalTableNodeEditor.TRIPLESMAP_DATA_SOURCE";
  public static final String  PredicateMapListEditor_PREDICATE_MAP_S_ = "PredicateMapListEditor.PREDICATE_MAP_S_";
  public static final String  SubjectClassIRITableModel_CLASS_IRI = "SubjectClassIRITableModel.CLASS_IRI";
  public static final String  SubjectMappingEditor_VALUE_ = "SubjectMappingEditor.VALUE_";
  public static final String  TermMapPopupDialog_TERM_MAP_PROPERTIES = "TermMapPopupDialog.TERM_MAP_PROPERTIES";
  public static final String  STRING = "STRING";
  public static final String  PREDICATE_VALUE = "PREDICATE_VALUE";
  public static final String  LogicalTableNodeEditor_SELECTED_SOURCE_ = "LogicalTableNodeEditor.SELECTED_SOURCE_";
  public static final String  R2RMLEditor_RefreshTree = "R2RMLEditor.RefreshTree";
  public static final String  ReferencingObjectMapPopupDialog_REFERENCING_OBJECT_MAP = "ReferencingObjectMapPopupDialog.REFERENCING_OBJECT_MAP";
  public static final String  LogicalTableNodeEditor_QUERYPANEL = "LogicalTableNodeEditor.QUERYPANEL";
  public static final String  R2RMLEditor_FileMenu = "R2RMLEditor.FileMenu";
  public static final String  TABLE_NAME = "TABLE_NAME";
  public static final String  R2RMLEditor_CreateRDFView = "R2RMLEditor.CreateRDFView";
  public static final String  ObjectMapTableModel__DEFAULT_ = "ObjectMapTableModel._DEFAULT_";
  public static final String  R2RML_VIEW = "R2RML_VIEW";
  public static final String  R2RMLEditor_CommitMappingCreateRDFView = "R2RMLEditor.CommitMappingCreateRDFView";
  public static final String  TERM_TYPE = "TERM_TYPE";
  public static final String  COLUMN_NAME = "COLUMN_NAME";
  public static final String  COLUMN = "COLUMN";
  public static final String  R2RMLTreeTableModel_VALUE = "R2RMLTreeTableModel.VALUE";

  /**
   * Both trailing underscores are part of the key; dropping one would point the lookup at a
   * different bundle entry.
   */
  public static final String  TermMapPopupDialog_LANGUAGE_TAG__ = "TermMapPopupDialog.LANGUAGE_TAG__";
  public static final String  POMapGraphMapListEditor_GRAPH_MAP_S_ = "POMapGraphMapListEditor.GRAPH_MAP_S_";
  public static final String  TriplesMapEditor_PREVIEW_TRIPLES = "TriplesMapEditor.PREVIEW_TRIPLES";
  public static final String  LogicalTableNodeEditor_DATA_SOURCE_TYPE = "LogicalTableNodeEditor.DATA_SOURCE_TYPE";
  public static final String  ObjectMapListEditor_ADD_OBJECT_MAP = "ObjectMapListEditor.ADD_OBJECT_MAP";
  public static final String  R2RMLNODE = "R2RMLNODE";
  public static final String  SubjectMappingEditor_TERM_TYPE_ = "SubjectMappingEditor.TERM_TYPE_";
  public static final String  LANGUAGE_TAG = "LANGUAGE_TAG";
  public static final String  TermMapPropertiesCellEditor_THE_TERM_MAP_IS_A_REFERENCING_OBJECT_MAP = "TermMapPropertiesCellEditor.THE_TERM_MAP_IS_A_REFERENCING_OBJECT_MAP";
  public static final String  SubjectMapNodeEditor_NODE_ID = "SubjectMapNodeEditor.NODE_ID";
  public static final String  ObjectMapListEditor_OBJECT_MAP_S_ = "ObjectMapListEditor.OBJECT_MAP_S_";
  public static final String  TEMPLATE = "TEMPLATE";
  public static final String  DATA_TYPE = "DATA_TYPE";
  public static final String  GRAPH_MAP = "GRAPH_MAP";
  public static final String  GENERATES_TRIPLES_FROM = "GENERATES_TRIPLES_FROM";
  public static final String  ReferencingObjectMapPopupDialog__CLICK_TO_DEFINE_ = "ReferencingObjectMapPopupDialog._CLICK_TO_DEFINE_";

  public static final String  SubjectClassIRITableModel__DELETE_ = "SubjectClassIRITableModel._DELETE_";

  public static final String  LogicalTableNodeEditor_QUERY_DEFINITION = "LogicalTableNodeEditor.QUERY_DEFINITION";
  public static final String  PREDICATE_MAP = "PREDICATE_MAP";
  public static final String  TermMapPopupDialog_TERM_TYPE_ = "TermMapPopupDialog.TERM_TYPE_";
  public static final String  R2RMLEditor_ValuePrompt = "R2RMLEditor.ValuePrompt";
  public static final String  OBJECT_MAP = "OBJECT_MAP";
  public static final String  TERM_MAP = "TERM_MAP";
  public static final String  SQL = "SQL";
  public static final String  TriplesMapEditor_PREDICATE_OBJECT_MAPS = "TriplesMapEditor.PREDICATE_OBJECT_MAPS";
  public static final String  NA = "NA";
  public static final String  OBJECT_VALUE = "OBJECT_VALUE";
  public static final String  R2RMLEditor_MappingDeployed = "R2RMLEditor.MappingDeployed";
  public static final String  R2RMLEditor_TreeView = "R2RMLEditor.TreeView";
  public static final String  SubjectMappingEditor_DEFAULT = "SubjectMappingEditor.DEFAULT";
  public static final String  POMapGraphMapTableModel_GRAPH_MAP_VALUE = "POMapGraphMapTableModel.GRAPH_MAP_VALUE";

  public static final String  LOGICAL_TABLE = "LOGICAL_TABLE";
  public static final String  LogicalTableNodeEditor_DATA_SOURCE_SELECTOR = "LogicalTableNodeEditor.DATA_SOURCE_SELECTOR";
  public static final String  SubjectMapNodeEditor_SUBJECT_MAP_ID_ = "SubjectMapNodeEditor.SUBJECT_MAP_ID_";
  public static final String  LogicalTableNodeEditor_SELECT = "LogicalTableNodeEditor.SELECT";
  public static final String  POMapTableModel_PREDICATE_OBJECT_MAPS = "POMapTableModel.PREDICATE_OBJECT_MAPS";
  public static final String  LogicalTableNodeEditor_TABLE_OR_VIEW_NAME = "LogicalTableNodeEditor.TABLE_OR_VIEW_NAME";
  public static final String  R2RMLEditor_Delete = "R2RMLEditor.Delete";
  public static final String  SubjectGraphMapListEditor_SUBJECT_GRAPH_MAP_S_ = "SubjectGraphMapListEditor.SUBJECT_GRAPH_MAP_S_";
  public static final String  ColumnHelperUtils_ERROR_FETCHING_COLUMNS_ = "ColumnHelperUtils.ERROR_FETCHING_COLUMNS_";
  public static final String  R2RML = "R2RML";
  public static final String  TABLE_OR_VIEW = "TABLE_OR_VIEW";
  public static final String  POMapListEditor_DELETE_PREDICATE_OBJECT_MAP_ = "POMapListEditor.DELETE_PREDICATE_OBJECT_MAP_";

  public static final String  POMapCellRenderer__EMPTY_ = "POMapCellRenderer._EMPTY_";
  public static final String  R2RMLEditor_EditorToolba = "R2RMLEditor.EditorToolba";
  public static final String  TriplesMapEditorDialog_TRIPLESMAP_EDITOR_ = "TriplesMapEditorDialog.TRIPLESMAP_EDITOR_";
  public static final String  TermMapPropertiesCellEditor_INVALID_OPERATION = "TermMapPropertiesCellEditor.INVALID_OPERATION";
  public static final String  REFERENCE = "REFERENCE";
  public static final String  PREDICATE_OBJECT_MAP = "PREDICATE_OBJECT_MAP";
  public static final String  R2RMLTreeTableModel_NODE = "R2RMLTreeTableModel.NODE";
  public static final String  R2RMLEditor_CommitMappingTo = "R2RMLEditor.CommitMappingTo";
  public static final String  LogicalTableNodeEditor_CHANGED_SOURCE_QUERY = "LogicalTableNodeEditor.CHANGED_SOURCE_QUERY";
  public static final String  R2RMLEditor_UnableToSaveMapping = "R2RMLEditor.UnableToSaveMapping";
  public static final String  LogicalTableNodeEditor_SAVE = "LogicalTableNodeEditor.SAVE";
  public static final String  SubjectMappingEditor_MAPPING_TYPE_ = "SubjectMappingEditor.MAPPING_TYPE_";
  public static final String  R2RMLEditor_CommitMapping = "R2RMLEditor.CommitMapping";
  public static final String  R2RMLEditor_CommitMappingCheckModel = "R2RMLEditor.CommitMappingCheckModel";
  public static final String  R2RMLEditor_R2RML_TTL_TAB = "R2RMLEditor.R2RML_TTL_TAB";
  public static final String  R2RMLEditor_Title = "R2RMLEditor.Title";
  public static final String  R2RMLEditor_R2RML_NT_TAB = "R2RMLEditor.R2RML_NT_TAB";
  public static final String  TRIPLES_MAP = "TRIPLES_MAP";
  public static final String  SUBJECT_MAP = "SUBJECT_MAP";
  public static final String  LogicalTableNodeEditor_PREVIEW = "LogicalTableNodeEditor.PREVIEW";
  public static final String  REFERENCES = "REFERENCES";
  public static final String  LogicalTableNodeEditor_QUERY_ERROR = "LogicalTableNodeEditor.QUERY_ERROR";
  public static final String  SubjectMappingEditor_SAVE = "SubjectMappingEditor.SAVE";
  /**
   * Fully qualified base name handed to the MessagesBase constructor. It names a bundle called
   * R2RMLArb in this same package, so moving or renaming the bundle or the class means changing
   * this string as well.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.rdfgraph.r2rml.R2RMLArb";

  /**
   * Built during class initialization, before any static accessor can run, so every accessor below
   * shares this one object and whatever bundle it loaded. BUNDLE_NAME is a compile-time constant,
   * so its value is ready when this constructor call uses it, even though both are static fields.
   */
  private static final R2RMLArb INSTANCE = new R2RMLArb();
  
  /**
   * Private, so INSTANCE stays the only object of this class. The class loader that loaded
   * R2RMLArb is passed to MessagesBase together with the bundle name.
   */
  private R2RMLArb() {
    super(BUNDLE_NAME, R2RMLArb.class.getClassLoader());
  }
  
  /**
   * Returns the bundle held by the shared instance, for callers that read or enumerate entries
   * directly instead of through the typed accessors below.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }
  
  /**
   * Gets the text for key by delegating to getStringImpl on the shared instance. What comes back
   * for a key missing from the bundle is decided by that inherited method, not here.
   */
  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Shorter alias that calls getString, so both names give the same result for the same key. Any
   * change to getString changes this method too.
   */
  public static String get(String key) {
    return getString(key);
  }
  
  /**
   * Delegates to getImageImpl on the shared instance, which turns the bundle entry named by key
   * into an AWT Image.
   */
  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }
  
  /**
   * Passes key and the varargs array to formatImpl, which builds the message from the bundle entry
   * for key and the given arguments. A call with no arguments supplies an empty array, not null,
   * unless the caller passes null explicitly.
   */
  public static String format (String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }
  
  /**
   * Swing counterpart of getImage; it delegates to getIconImpl on the shared instance with the
   * same key.
   */
  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }

  /**
   * Delegates to getIntegerImpl for entries read as numbers. The return type is the boxed Integer,
   * so unboxing the result into an int throws NullPointerException if the inherited method returns
   * null.
   */
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
