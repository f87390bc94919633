/* Stand-in for the IDE platform's ExplorerManager: the structure window (not shown by this host;
   it only records the classes structure support was registered for). */
package oracle.ide.explorer;

import java.util.ArrayList;
import java.util.List;

import javax.ide.util.MetaClass;

import oracle.ide.layout.ViewId;

public class ExplorerManager {
  private static final ExplorerManager INSTANCE = new ExplorerManager();
  private final List<MetaClass> structureSupport = new ArrayList<>();

  public static ExplorerManager getExplorerManager() {
    return INSTANCE;
  }

  public ViewId getDefaultViewId() {
    return new ViewId("StructureExplorer", "Structure");
  }

  public void addStructureSupportForClass(MetaClass cls) {
    structureSupport.add(cls);
  }
}
