/* Stand-in for the IDE platform's EditorOptions: the code editor's general settings (tab size),
   kept in the preferences. */
package oracle.ide.ceditor.options;

import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

public class EditorOptions extends HashStructureAdapter {
  private static final String DATA_KEY = "oracle.ide.ceditor.options.EditorOptions";
  public static final String TAB_SIZE = "tab-size";

  private EditorOptions(oracle.javatools.data.HashStructure hash) {
    super(hash);
  }

  public static EditorOptions getInstance(PropertyStorage storage) {
    return new EditorOptions(findOrCreate(storage, DATA_KEY));
  }

  public int getTabSize() {
    return _hash.getInt(TAB_SIZE, 4);
  }

  public void setTabSize(int size) {
    _hash.putInt(TAB_SIZE, size);
  }
}
