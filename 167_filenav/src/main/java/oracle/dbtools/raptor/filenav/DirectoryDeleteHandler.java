/*
 * Deletes the directories behind selected folder elements and supplies the text and the details
 * view for the delete confirmation dialog. The three overrides are hooks of the inherited delete
 * handler: createDialogTextConfig provides the dialog strings, createDeleteDetailsComponent lists
 * the selected folders as a tree, and delete removes one folder from disk. A failed deletion is
 * reported through the shared exception handler instead of being thrown, and the folder counts as
 * not deleted.
 */
package oracle.dbtools.raptor.filenav;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.model.Element;
import oracle.ide.net.URLFileSystem;
import oracle.ide.refactoring.DeleteElementActionHandler;
import oracle.ide.refactoring.SimpleDeleteActionHandler;

public class DirectoryDeleteHandler extends DeleteElementActionHandler<DirectoryFolder>
{
  public DirectoryDeleteHandler(Context context)
  {
    super (context);
  }
  
  @Override
public boolean delete (DirectoryFolder df)
  {
    URL url = df.getURL();
    boolean deleted = false;
    try
    {
      URLFileSystem.deleteEx(url);
      deleted = true;
    }
    catch (IOException e)
    {
      ExceptionHandler.handleException(e);
    }
    
    return deleted;
  }
  
  @Override
protected Component createDeleteDetailsComponent()
  {
    MutableTreeNode root = new DefaultMutableTreeNode();
    for (Element elem : getContext().getSelection())
    {
      if (elem instanceof DirectoryFolder)
      {
        DirectoryFolder df = (DirectoryFolder) elem;
        // Inserting at the current child count appends, which keeps the rows in selection order.
        root.insert (createNode (df), root.getChildCount());
      }
    }
    
    JTree tree = new JTree (root);
    // With the root hidden, each folder shows as a top-level row.
    tree.setRootVisible (false);
    return new JScrollPane(tree);
  }

  @Override
protected SimpleDeleteActionHandler.DialogTextConfig createDialogTextConfig()
  {
    SimpleDeleteActionHandler.DialogTextConfig textCfg = new SimpleDeleteActionHandler.DialogTextConfig();
    textCfg.title (Messages.getString("FileNav.deleteDir")); //$NON-NLS-1$
    textCfg.header (Messages.getString("FileNav.deletePrompt")); //$NON-NLS-1$
    textCfg.description (Messages.getString("FileNav.deleteInclude")); //$NON-NLS-1$
    textCfg.confirmTitle (Messages.getString("FileNav.deleteConfirm")); //$NON-NLS-1$
    textCfg.confirmMessage (Messages.getString("FileNav.deleteConfirmUndo")); //$NON-NLS-1$
    textCfg.showDetails (Messages.getString("FileNav.deleteShow")); //$NON-NLS-1$
    textCfg.hideDetails (Messages.getString("FileNav.deleteHide")); //$NON-NLS-1$
    // The help topic id is a fixed key rather than display text, so it is not looked up in the
    // message bundle.
    textCfg.helpTopicId ("f1_delete_confirmation_html"); //$NON-NLS-1$

    return textCfg;
  }
  
  /**
   * Wraps a folder as a leaf that holds the folder as its user object. The default tree renderer
   * draws the node's toString, which DefaultMutableTreeNode takes from that user object.
   */
  private static MutableTreeNode createNode (DirectoryFolder folder)
  {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode();
    node.setUserObject(folder);
    return node;
  }
}
