/*
 * Routes one node's compiler errors, warnings and output text into the IDE log on the shared
 * PL/SQL compiler page. registerAsynchronousLogPage must run first because it fills every field
 * the other methods read. It also tags the storage with the node's URL so the page can find the
 * source later.
 */
package oracle.dbtools.raptor.navigator.plsql;

import oracle.dbtools.raptor.compiler.CompilerStatusDisplay;
import oracle.ide.Ide;
import oracle.ide.log.LogPage;
import oracle.ide.model.Node;
import oracle.jdeveloper.compiler.IdeLog;
import oracle.jdeveloper.compiler.IdeStorage;

public class PLSQLStatusDisplay implements CompilerStatusDisplay {
  
  LogPage logPage = null;
  IdeLog log = null;
  oracle.ide.compiler.Compiler compiler = null;
  IdeStorage ideStorage = null;
  
  @Override
  public void error(int line, int column, int length, String message) {
    log.error(ideStorage, line, column, length, message);
  }

  @Override
  public void outputLog(String message) {
    compiler.getOutputLog().log(message);
  }

  @Override
  public void registerAsynchronousLogPage(Node node) {
    compiler = oracle.ide.compiler.Compiler.getCompiler();
    logPage = oracle.dbtools.raptor.navigator.plsql.PlSqlCompilerPage.getErrorLog();
    log = new IdeLog();
    log.registerAsynchronousLogPage(logPage);
    // Falls back to the default project and workspace when none is active, so the log always has a
    // context.
    log.setProject(Ide.getActiveProject() != null ? Ide.getActiveProject() : Ide.getDefaultProject());
    log.setWorkspace(Ide.getActiveWorkspace() != null ? Ide.getActiveWorkspace() : Ide.getDefaultWorkspace());
    ideStorage = new IdeStorage(node);
    ideStorage.setProperty(oracle.dbtools.raptor.navigator.plsql.PlSqlCompilerPage.URL_KEY, node.getURL());
    // Clears messages the log holds for this node's storage before the new compile reports.
    log.clear(ideStorage);

  }

  @Override
  public void unRegisterAsynchronousLogPage() {
    log.completed();
    log.unregisterAsynchronousLogPage(logPage);
  }

  @Override
  public void warning(int line, int column, int length, String message) {
    log.warning(ideStorage, line, column, length, message);
  }

}
