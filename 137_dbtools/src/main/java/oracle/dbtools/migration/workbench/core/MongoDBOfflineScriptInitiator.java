/*
 * Menu action that generates offline MongoDB data move scripts into a folder the user picks.
 * launch writes a directory-definition script from a bundled template, then resolves the database
 * name and the selected collections from the navigator. For each collection it appends a
 * mongoexport line to unload.bat and unload.sh, an @-include line to load.sql, and a
 * per-collection load script from a second template. Every file is opened in append mode through
 * writeStringToFile, which substitutes the placeholder tags and reports only the first write
 * failure of a launch.
 */
package oracle.dbtools.migration.workbench.core;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;

import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.db.impl.DatabaseObjectTreeNode;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.ide.util.IdeUtil;

public class MongoDBOfflineScriptInitiator
  extends AbstractMenuAction
  implements LayoutControl
{
  static final String COLLECTIONNAMETAG = "<COLLECTION_NAME>";
  static final String DATABASENAMETAG = "<DATABASE_NAME>";
  static final String DATADIRTAG = "<DATA_DIR>";
  static final String EXPORTSTRHEADER = "REM dumps out direct as JSON";
  static final String EXPORTSTR = "mongoexport --db <DATABASE_NAME> --collection <COLLECTION_NAME> --out data/<COLLECTION_NAME>.json --journal";
  static final String EXPORTFILENAMEWIN = "unload.bat";
  static final String EXPORTFILENAMELINUX = "unload.sh";
  static final String IMPORTSCRIPTFILENAME = "load.sql";
  static final String IMPORTSCRIPTSQL = "@<COLLECTION_NAME>.sql";
  static final String DIRFILENAME = "mongodb_dat_dir.sql";
  static final String IMPORTSQL = "/oracle/dbtools/migration/workbench/core/mogo/offline_mongo.sql";
  static final String DIRSQL = "/oracle/dbtools/migration/workbench/core/mogo/mongodb_dat_dir.sql";
  static final String SQLEXT = ".sql";
  /**
   * Set on the first failed write so later failures in the same launch raise no more dialogs;
   * launch resets it.
   */
  private boolean m_writeFailed;
  
  public void launch()
  {
    m_writeFailed = false;
    String collectionName = null;
    String databaseName = null;
    
    String outputPath = getOutputPath();
    if (outputPath == null) {
      return;
    }
    writeOracleDirScript(outputPath);
    
    Context context = getContext();
    NavigatorTreeNode selectedNode = NavigatorContext.getFirstNavigatorTreeNodeFromContext(context);
    DatabaseConnection dbCon = (DatabaseConnection)getParentOfType(selectedNode, DatabaseConnection.class);
    try
    {
      // Any failure here, including a null dbCon when no connection ancestor is found, leaves
      // databaseName null, which later becomes the text null in every generated line.
      databaseName = ((Connection)dbCon.getConnection()).getCatalog();
    }
    catch (Exception e) {}
    Element[] tl = context.getSelection();
    // When the connection itself is selected, the children of its first child node replace the
    // selection, so every collection listed there gets scripts.
    if ((tl[0] instanceof DatabaseConnection))
    {
      NavigatorTreeNode rootNode = NavigatorContext.getFirstNavigatorTreeNodeFromContext(context);
      if (rootNode.getChildCount() == 0) {}
      if (rootNode.getChildCount() != 0)
      {
        TreeNode tree = rootNode.getFirstChild();
        ArrayList<Element> list = new ArrayList<>();
        for (Enumeration<?> en = tree.children(); en.hasMoreElements();)
        {
          DatabaseObjectTreeNode element = (DatabaseObjectTreeNode)en.nextElement();
          list.add(element.getElement());
        }
        tl = (Element[])list.toArray(new Element[list.size()]);
      }
    }
    // load.sql starts by including the directory script; per-collection include lines are appended
    // after it in selection order.
    writeStringToFile("@mongodb_dat_dir.sql", outputPath + "load.sql", null);
    for (Element e : tl) {
      // An element that is not an ObjectNode keeps the previous collection name, or null if it
      // comes first.
      if ((e instanceof ObjectNode)) {
        collectionName = ((ObjectNode)e).getObjectName();
      }
      writeExport(outputPath, collectionName, databaseName);
      writeImportMain(outputPath, collectionName, databaseName);
      writeImport(outputPath, collectionName, databaseName);
    }
  }
  
  /**
   * Walks up the tree recursively and matches only when the user object's class is exactly clazz,
   * not a subclass; reaching the root returns null.
   */
  private Object getParentOfType(TreeNode node, Class<?> clazz)
  {
    if (node == null) {
      return null;
    }
    if ((node instanceof NavigatorTreeNode))
    {
      if (((NavigatorTreeNode)node).getUserObject().getClass() == clazz) {
        return ((NavigatorTreeNode)node).getUserObject();
      }
      return getParentOfType(node.getParent(), clazz);
    }
    return getParentOfType(node.getParent(), clazz);
  }
  
  private void writeImportMain(String workPath, String collectionName, String databaseName)
  {
    String[][] replace = { { "<COLLECTION_NAME>", collectionName }, { "<DATABASE_NAME>", databaseName } };
    writeStringToFile("@<COLLECTION_NAME>.sql", 
      workPath + "load.sql", replace);
  }
  
  private void writeOracleDirScript(String workPath)
  {
    String[][] replace = { { "<DATA_DIR>", workPath } };
    writeFileToFile("/oracle/dbtools/migration/workbench/core/mogo/mongodb_dat_dir.sql", workPath + "mongodb_dat_dir.sql", replace);
  }
  
  private void writeExport(String workPath, String collectionName, String databaseName)
  {
    String[][] replace = { { "<COLLECTION_NAME>", collectionName }, { "<DATABASE_NAME>", databaseName } };
    // For collection orders in database shop this appends mongoexport --db shop --collection
    // orders --out data/orders.json --journal to both scripts.
    writeStringToFile("mongoexport --db <DATABASE_NAME> --collection <COLLECTION_NAME> --out data/<COLLECTION_NAME>.json --journal", 
      workPath + "unload.bat", replace);
    writeStringToFile("mongoexport --db <DATABASE_NAME> --collection <COLLECTION_NAME> --out data/<COLLECTION_NAME>.json --journal", 
      workPath + "unload.sh", replace);
  }
  
  private void writeImport(String workPath, String collectionName, String databaseName)
  {
    String[][] replace = { { "<COLLECTION_NAME>", collectionName }, { "<DATABASE_NAME>", databaseName } };
    writeFileToFile("/oracle/dbtools/migration/workbench/core/mogo/offline_mongo.sql", workPath + collectionName + ".sql", replace);
  }
  
  private void writeFileToFile(String source, String target, String[][] replace)
  {
    String result = URLToString(source);
    
    writeStringToFile(result, target, replace);
  }
  
  private void writeStringToFile(String val, String fileName, String[][] replace)
  {
    OutputStreamWriter outStream = null;
    try
    {
      String enc = IdeUtil.getIdeEncoding();
      // The true flag appends, so running again into the same folder adds to existing files rather
      // than replacing them; output uses the IDE encoding.
      OutputStream ffout = new FileOutputStream(fileName, true);
      ffout = new BufferedOutputStream(ffout);
      outStream = new OutputStreamWriter(ffout, enc);
      
      String replaceStr = val;
      if (replace != null) {
        replaceStr = replaceStr(val, replace);
      }
      // A newline is added after every value, including templates that already end with one.
      val = replaceStr + "\n";
      outStream.write(val);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (!m_writeFailed) {
        m_writeFailed = true;
        JOptionPane.showMessageDialog(Ide.getMainWindow(), fileName + ": " + e.getMessage(),
          "Generate Offline MongoDB Data Move Scripts", JOptionPane.ERROR_MESSAGE);
      }
    }
    finally
    {
      if (outStream != null) {
        try
        {
          outStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  private String URLToString(String val)
  {
    StringBuffer sb = new StringBuffer();
    // Lines are rejoined with a newline whatever the resource's own line endings. A missing
    // resource makes the reader constructor throw, which is printed and yields an empty string.
    try (InputStream stream = getClass().getResourceAsStream(val);
         InputStreamReader isr = new InputStreamReader(stream);
         BufferedReader br = new BufferedReader(isr))
    {
      for (String line = br.readLine(); line != null; line = br.readLine())
      {
        sb.append(line);
        sb.append("\n");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return sb.toString();
  }
  
  private String replaceStr(String data, String[][] replace)
  {
    if (replace == null) {
      return data;
    }
    for (String[] r : replace)
    {
      // Tags are applied as regular expressions in array order. quoteReplacement keeps dollar
      // signs and backslashes in values literal, and String.valueOf turns a null value into the
      // text null.
      String _r = Matcher.quoteReplacement(String.valueOf(r[1]));
      data = data.replaceAll(r[0], _r);
    }
    return data;
  }
  
  private String getOutputPath()
  {
    URLFileChooser chooser = new URLFileChooser();
    chooser.clearChooseableURLFilters();
    chooser.setSelectionScope(1);
    chooser.setCheckIfFileExists(true);
    // Only a result of -1 counts as a cancel; otherwise the chosen path plus a separator becomes
    // the prefix that every target file name is appended to.
    int remove = 
      chooser.showOpenDialog(Ide.getMainWindow(), "Generate Offline MongoDB Data Move Scripts");
    if (remove == -1) {
      return null;
    }
    return chooser.getText() + File.separator;
  }
}
