package oracle.dbtools.raptor.schemabrowser.model;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.schemabrowser.SchemaBrowserResources;
import oracle.ide.model.Displayable;
import oracle.javatools.ui.search.SearchCategory;

/**
 * How a Schema Browser list is filtered by a text: the items whose label contains it, begins with
 * it or ends with it (case ignored).
 */
public abstract class SBSearchCategory extends SearchCategory {
  private static final SBSearchCategory CONTAINS = new SBSearchCategory(SchemaBrowserResources.FILTER_CONTAINS_LABEL) {
    boolean match(String label, String value) {
      return label.contains(value);
    }
  };
  private static final SBSearchCategory BEGINS = new SBSearchCategory(SchemaBrowserResources.FILTER_BEGINS_LABEL) {
    boolean match(String label, String value) {
      return label.startsWith(value);
    }
  };
  private static final SBSearchCategory ENDS = new SBSearchCategory(SchemaBrowserResources.FILTER_ENDS_LABEL) {
    boolean match(String label, String value) {
      return label.endsWith(value);
    }
  };

  private SBSearchCategory(String labelKey) {
    super(StringUtils.stripMnemonic(SchemaBrowserResources.getString(labelKey)));
  }

  public static List<SBSearchCategory> getCategories() {
    return Arrays.asList(CONTAINS, BEGINS, ENDS);
  }

  /** Whether the item's label matches the value (an empty or null value matches every item). */
  public boolean match(String value, Displayable d) {
    if (value == null || value.isEmpty()) {
      return true;
    }
    String label = d.getShortLabel();
    return label != null && match(label.toUpperCase(Locale.ROOT), value.toUpperCase(Locale.ROOT));
  }

  abstract boolean match(String label, String value);
}
