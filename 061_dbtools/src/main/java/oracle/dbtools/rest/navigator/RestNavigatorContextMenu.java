/*
 * Fills the REST navigator's popup menu with IDE actions chosen by the type of the single selected
 * node. The IDE calls menuWillShow before display, and the code acts only when the popup's view is
 * a RestNavigatorWindow and exactly one element is selected. Actions are looked up by the command
 * ids defined on RestNavigatorController, and one instance is shared through getInstance.
 */
package oracle.dbtools.rest.navigator;

import javax.swing.JMenu;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.rest.RestArb;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

/**
 * This class defines the context menu at various points in the REST Data Services Admin navigator.
 */
public class RestNavigatorContextMenu implements ContextMenuListener
{
   /**
    * Guards lazy creation so concurrent first calls to getInstance create a single instance.
    */
   private static final Object   LOCK       = new Object();
   private static RestNavigatorContextMenu _instance;

   public static RestNavigatorContextMenu getInstance()
   {
      synchronized( LOCK )
      {
         if( _instance == null )
         {
            _instance = new RestNavigatorContextMenu();
         }
      }
      return _instance;
   }

   /**
    * Returning false leaves the default action to the IDE.
    */
   public boolean handleDefaultAction(Context c)
   {
      // Allow the IDE to handle the default action
      return false;
   }

   public void menuWillHide(ContextMenu popup)
   {
      // Do nothing
   }

   public void menuWillShow(ContextMenu popup)
   {
      Context context = popup.getContext();
      // Popups of other views get nothing from this listener.
      if (context.getView() instanceof RestNavigatorWindow)
      {
         Element[] selection = popup.getContext().getSelection();
         // With zero or several selected elements no item is added.
         if (selection.length ==  1 )
         {
            if( selection[0] instanceof RestRoot )
            {
               // Each item is added with a float section value: Connect and Disconnect share 1,
               // the new admin item uses 2, retrieve uses 3, and the file open and save items
               // share 4.
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.CONNECT_ID)),1f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.DISCONNECT_ID)),1f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.NEW_ADMIN_ID)),2f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.RETRIEVE_ADMIN_ID)),3f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.OPEN_FILE_ID)),4f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.SAVE_FILE_ID)),4f);
            }
            else if(selection[0] instanceof RestModuleFolder)
            {
               // Added without a section value, unlike the items in the other branches.
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.NEW_MODULE_ID)));
            }
            else if(selection[0] instanceof RestModuleNode)
            {
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.EDIT_ID)),1f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.DELETE_ID)),1f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.ADD_TEMPLATE_ID)),2f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.UPLOAD_ID)),3f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.RETRIEVE_ID)),4f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.VALIDATE_ID)),5f);
            }
            else if(selection[0] instanceof RestTemplateNode)
            {
               // Templates get Edit and Delete plus an Add Handler submenu whose title has its
               // mnemonic marker stripped and whose mnemonic key code is extracted from the same
               // resource string.
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.EDIT_ID)),1f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.DELETE_ID)),1f);

               String title = RestArb.getString("ADD_HANDLER");
               JMenu adminAddMenu = popup.createSubMenu(StringUtils
                     .stripMnemonic(title), StringUtils
                     .getMnemonicKeyCode(title));

               popup.add(adminAddMenu,2f);
               
               IdeAction ida = IdeAction.find(RestNavigatorController.ADD_DELETE_HANDLER_ID);
               // updateAction refreshes each action's state for the current context before its
               // item is built; the four handler methods are listed in the order DELETE, GET,
               // POST, PUT.
               ida.updateAction(context);
               popup.add(popup.createMenuItem(ida), adminAddMenu);

               ida = IdeAction.find(RestNavigatorController.ADD_GET_HANDLER_ID);
               ida.updateAction(context);
               popup.add(popup.createMenuItem(ida), adminAddMenu);
               
               ida = IdeAction.find(RestNavigatorController.ADD_POST_HANDLER_ID);
               ida.updateAction(context);
               popup.add(popup.createMenuItem(ida), adminAddMenu);
               
               ida = IdeAction.find(RestNavigatorController.ADD_PUT_HANDLER_ID);
               ida.updateAction(context);
               popup.add(popup.createMenuItem(ida), adminAddMenu);
            }
            else if(selection[0] instanceof RestHandlerNode)
            {
               // Handler nodes get Open and Delete in separate sections.
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.OPEN_ID)),1f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.DELETE_ID)),2f);
            }
            else if(selection[0] instanceof RestSecurityFolder)
            {
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.NEW_PRIVILEGE_ID)),1f);
            }
            else if(selection[0] instanceof RestSecurityNode)
            {
               // Security nodes get the same edit, delete, upload, retrieve and validate set as
               // module nodes, but Delete sits in its own section 2 instead of sharing section 1
               // with Edit.
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.EDIT_ID)),1f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.DELETE_ID)),2f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.UPLOAD_ID)),3f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.RETRIEVE_ID)),4f);
               popup.add(popup.createMenuItem(IdeAction.find(RestNavigatorController.VALIDATE_ID)),5f);
            }
         }
      }
   }
}
