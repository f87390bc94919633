/* Stand-in for the IDE platform's function panel library of Oracle databases: the stand-in has no
   pages for PL/SQL units (their source is written in the code editor); a new one with no source is made as the plain
   unit of its name. */
package oracle.ideimpl.db.ora;

import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.db.panels.PanelLibrary;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SourceObject;

public class FunctionPanelLibrary extends PanelLibrary<SourceObject> {
  public FunctionPanelLibrary() {
    super("FUNCTION");
  }

  protected SourceObject newDBObject(DBObjectProvider provider, Schema schema, DBObject selected) {
    return new SourceObject(getType(), schema, null, "");
  }

  public void commitToProvider(DBEditorConfig config) {
    SourceObject unit = (SourceObject) config.getUpdatedObject();
    if (unit.getSource() == null || unit.getSource().isEmpty()) {
      unit.setSource("CREATE FUNCTION " + unit.getName() + " RETURN VARCHAR2 AS\nBEGIN\n  RETURN NULL;\nEND;");
    }
    super.commitToProvider(config);
  }
}
