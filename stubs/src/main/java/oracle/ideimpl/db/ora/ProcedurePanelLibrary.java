/* Stand-in for the IDE platform's procedure panel library of Oracle databases: the stand-in has no
   pages for PL/SQL units (their source is written in the code editor); a new one with no source is made as the plain
   unit of its name. */
package oracle.ideimpl.db.ora;

import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.db.panels.PanelLibrary;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SourceObject;

public class ProcedurePanelLibrary extends PanelLibrary<SourceObject> {
  public ProcedurePanelLibrary() {
    super("PROCEDURE");
  }

  protected SourceObject newDBObject(DBObjectProvider provider, Schema schema, DBObject selected) {
    return new SourceObject(getType(), schema, null, "");
  }

  public void commitToProvider(DBEditorConfig config) {
    SourceObject unit = (SourceObject) config.getUpdatedObject();
    if (unit.getSource() == null || unit.getSource().isEmpty()) {
      unit.setSource("CREATE PROCEDURE " + unit.getName() + " AS\nBEGIN\n  NULL;\nEND;");
    }
    super.commitToProvider(config);
  }
}
