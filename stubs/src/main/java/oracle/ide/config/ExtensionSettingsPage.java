/* Stand-in for the IDE platform's ExtensionSettingsPage: one page of the Preferences dialog as an
   extension declares it (its id path, label, search tags and page class). */
package oracle.ide.config;

import javax.ide.util.MetaClass;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

public class ExtensionSettingsPage extends HashStructureAdapter {
  public static final String ID_PATH = "id-path";
  public static final String LABEL = "label";
  public static final String SEARCH_TAGS = "search-tags";
  public static final String TRAVERSABLE = "traversable";

  public ExtensionSettingsPage(String idPath, String label, MetaClass traversableClass) {
    super(HashStructure.newInstance());
    _hash.putString(ID_PATH, idPath);
    _hash.putString(LABEL, label);
    _hash.put(TRAVERSABLE, traversableClass);
  }

  public String getIdPath() {
    return _hash.getString(ID_PATH);
  }

  public String getLabel() {
    return _hash.getString(LABEL);
  }

  public String getSearchTags() {
    return _hash.getString(SEARCH_TAGS);
  }

  public MetaClass getTraversableClass() {
    return (MetaClass) _hash.get(TRAVERSABLE);
  }

  public String toString() {
    return getLabel();
  }
}
