/*
 * Holds the keys for navigator icons and labels covering RDF networks, graphs, models, rule bases,
 * entailments, indexes, datatype indexes and bulk-load traces, and gives static access to one
 * shared message bundle. Each key string equals its constant name. Every static helper delegates
 * to a single instance built at class initialization, whose superclass is given the bundle named
 * by BUNDLE_NAME and this class's class loader. Callers pass a key constant to getString, getIcon,
 * getImage and the other helpers to look up localized text or images.
 */
package oracle.dbtools.rdfgraph.navigator;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class RdfgraphNavigatorResource extends MessagesBase {
      /**
       * Keys ending in _ICON are meant for getIcon or getImage, and keys ending in _LABEL for
       * getString.
       */
      public static final String RDFBULKLOADTRACE_FOLDER_ICON = "RDFBULKLOADTRACE_FOLDER_ICON";
    public static final String RDFMODEL_FOLDER_ICON = "RDFMODEL_FOLDER_ICON";
    public static final String RDFBULKLOADTRACE_ICON = "RDFBULKLOADTRACE_ICON";
    public static final String RDFMODEL_LABEL = "RDFMODEL_LABEL";
    public static final String RDFREGULARMODEL_LABEL = "RDFREGULARMODEL_LABEL";
    public static final String RDFRULEBASE_ICON = "RDFRULEBASE_ICON";
    public static final String RDFGRAPH_FOLDER_ICON = "RDFGRAPH_FOLDER_ICON";
    public static final String RDFVIRTUALMODEL_LABEL = "RDFVIRTUALMODEL_LABEL";
    public static final String RDFMODEL_ICON = "RDFMODEL_ICON";
    public static final String RDFRULEBASE_FOLDER_ICON = "RDFRULEBASE_FOLDER_ICON";
    public static final String RDFDATATYPEINDEX_FOLDER_ICON = "RDFDATATYPEINDEX_FOLDER_ICON";
    public static final String RDFNETWORK_FOLDER_LABEL = "RDFNETWORK_FOLDER_LABEL";
    public static final String RDFRULEBASE_FOLDER_LABEL = "RDFRULEBASE_FOLDER_LABEL";
    public static final String RDFINDEX_FOLDER_ICON = "RDFINDEX_FOLDER_ICON";
    public static final String RDFNETWORK_FOLDER_ICON = "RDFNETWORK_FOLDER_ICON";
    public static final String RDFENTAILMENT_FOLDER_LABEL = "RDFENTAILMENT_FOLDER_LABEL";
    public static final String RDFINDEX_ICON = "RDFINDEX_ICON";
    public static final String RDFINDEX_LABEL = "RDFINDEX_LABEL";
    public static final String RDFBULKLOADTRACE_FOLDER_LABEL = "RDFBULKLOADTRACE_FOLDER_LABEL";
    public static final String RDFENTAILMENT_LABEL = "RDFENTAILMENT_LABEL";
    public static final String RDFNETWORK_ICON = "RDFNETWORK_ICON";
    public static final String RDFGRAPH_LABEL = "RDFGRAPH_LABEL";
    public static final String RDFRULEBASE_LABEL = "RDFRULEBASE_LABEL";
    public static final String RDFDATATYPEINDEX_FOLDER_LABEL = "RDFDATATYPEINDEX_FOLDER_LABEL";
    public static final String RDFINDEX_FOLDER_LABEL = "RDFINDEX_FOLDER_LABEL";
    public static final String RDFDATATYPEINDEX_ICON = "RDFDATATYPEINDEX_ICON";
    public static final String RDFGRAPH_ICON = "RDFGRAPH_ICON";
    public static final String RDFGRAPH_MODELS_LABEL = "RDFGRAPH_MODELS_LABEL";
    public static final String RDFBULKLOADTRACE_LABEL = "RDFBULKLOADTRACE_LABEL";
    public static final String RDFDATATYPEINDEX_LABEL = "RDFDATATYPEINDEX_LABEL";
    public static final String RDFVIEW_LABEL = "RDFVIEW_LABEL";
    public static final String RDFENTAILMENT_ICON = "RDFENTAILMENT_ICON";
    public static final String RDFENTAILMENT_FOLDER_ICON = "RDFENTAILMENT_FOLDER_ICON";
    /**
     * Fully qualified bundle base name, passed to the superclass together with this class's
     * loader.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.rdfgraph.navigator.RdfgraphNavigatorResource";
    /**
     * Created eagerly when the class initializes; the private constructor means no other instance
     * exists.
     */
    private static final RdfgraphNavigatorResource INSTANCE = new RdfgraphNavigatorResource();

    private RdfgraphNavigatorResource() {
      super(BUNDLE_NAME, RdfgraphNavigatorResource.class.getClassLoader());
    }

    /**
     * Exposes the bundle held by the shared instance for callers that need the raw ResourceBundle.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

  /**
   * Short alias for getString with identical behaviour.
   */
  public static String get(String string) {
    return getString(string);
  }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Looks up the entry for the key and passes it with the given parameters to the superclass's
     * formatting.
     */
    public static String format(String key, Object... parms) {
        return INSTANCE.formatImpl(key, parms);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * Delegates to the shared instance like the other helpers, returning the key's entry as an
     * Integer.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
