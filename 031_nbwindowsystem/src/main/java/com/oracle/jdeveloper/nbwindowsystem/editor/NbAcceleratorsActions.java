package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorContainer;
import com.oracle.jdeveloper.nbwindowsystem.NbEditorManager;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import oracle.bali.share.nls.StringUtils;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuManager;
import oracle.ide.controller.Menubar;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.resource.IdeArb;
import oracle.ideimpl.editor.AcceleratorIcon;
import oracle.ideimpl.resource.IdeImplArb;

import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;

/**
 * This class implements support for the Window->(1-9) and assign accelerator
 * command
 */
public final class NbAcceleratorsActions
{
   private int[] assignCmdId = null;
   private static final int MAX_ACCELERATOR = 9;
   private static final int MAX_MENUS = 9;
   /**
    * Same label prefix that createActions builds in a local of the same name.
    */
   private final String sWindow = IdeArb.getString(193) + " ";
   private final int[] windowListCmdID = new int[MAX_MENUS];
   private int[] activateCmdId = null;
   private MenuListener windowMenuListener;
   private JMenu windowMenu;

   /**
    * Create actions for accelerators.
    */
   public void createActions()
   {
      // Every action created here is controlled by the editor manager. updateAssign,
      // updateActivate, handleAssign and handleGoto rely on these ids, so this must run first.
      EditorManager editorManager = EditorManager.getEditorManager();
      // Strings used to create the IdeActions
      String sWindow = IdeArb.getString(193) + " ";

      // create accelerator menu items
      for (int i = 0; i < MAX_MENUS; i++ )
      {
         // Ids are found or created by name, so calling this again reuses the same ids instead of
         // adding new ones.
         windowListCmdID[i] = Ide.findOrCreateCmdID("WINDOW_" + i + "_CMD_ID");
         // The key code 49 + i gives VK_1 to VK_9 for i from 0 to 8. The label shows i + 1, so
         // it matches the key.
         IdeAction action =
            IdeAction.get(windowListCmdID[i], (String)null, sWindow + (i + 1),
                          IdeArb.getString(191), 49 + i,
                          null, i, true);
         action.addController((Controller)editorManager);
      }

      // create all activate action commands
      activateCmdId = new int[MAX_ACCELERATOR];
      assignCmdId = new int[MAX_ACCELERATOR];
      String sActivate = IdeImplArb.getString(40);
      String sAssign =
         IdeImplArb.getString(41);

      // Accelerator slots are 0-based internally (0..8) but shown to the user as 1..9 through i +
      // 1.
      for (int i = 0; i < MAX_ACCELERATOR; i++ )
      {
         activateCmdId[i] =
               Ide.findOrCreateCmdID("DOCUMENT_" + (i + 1) + "_CMD_ID");
         // One argument array serves both the activate and the assign label, so both show the same
         // number, for example "2" for i = 1.
         Object[] formatStack = new Object[] {i + 1};
         IdeAction action =
            IdeAction.get(activateCmdId[i], null,
                          MessageFormat.format(sActivate, formatStack),
                          IdeMainWindow.ACTION_CATEGORY_WINDOWS, 49 + i, null,
                          i, true);
         action.addController((Controller)editorManager);

         // Assign command
         assignCmdId[i] =
               Ide.findOrCreateCmdID("DOCUMENT_ASSIGN_" + (i + 1) + "_CMD_ID");
         action =
               IdeAction.get(assignCmdId[i], null,
                             MessageFormat.format(sAssign, formatStack),
                             IdeMainWindow.ACTION_CATEGORY_WINDOWS, 49 + i,
                             null, i, true);
         action.addController((Controller)editorManager);
      }
   }

   /**
    * Finds the first accelerator number that follows the explicitly
    * assigned ones without a gap.
    * @return the free number, or -1 if all accelerators are taken
    */
   private static int getExplicitNumber()
   {
      // Collects the first state of every open editor container's tab group. Containers with no
      // tab group are skipped.
      List<TabGroupState> tabGroupStates = new ArrayList<TabGroupState>();
      
       Collection<TopComponent> topComponents = TopComponent.getRegistry().getOpened();
       
       for (TopComponent topComponent : topComponents)
       {
           if (topComponent instanceof NbEditorContainer)
           {
               NbEditorContainer nbc = (NbEditorContainer) topComponent;
               if (nbc.getTabGroup() == null)
                   continue;   
               TabGroup tabGroup = nbc.getTabGroup();
               for (int i = 0; i < tabGroup.getTabGroupStateCount(); ++i)
               {
                   TabGroupState tabGroupState = tabGroup.getTabGroupState(i);
                   if (tabGroupState != null)
                       tabGroupStates.add(tabGroupState);
               }
           }
       }

      // Orders the states by node number so the scan below can find the first gap. Unassigned
      // states (-1) sort before the assigned ones.
      Collections.sort(tabGroupStates, new Comparator<TabGroupState>()
                {
                               public int compare(TabGroupState o1,
                                                  TabGroupState o2)
                               {
                                  TabGroupState ts1 = o1;
                                  TabGroupState ts2 = o2;
                                  return ts1.getNodeNumber() -
                                  ts2.getNodeNumber();
                  }
            });

      // go through the nodes, and looked for the
      // first explicit one
      int i;
      // Skips every leading state that is not explicit. If none is explicit, i ends at size() and
      // the result is 0.
      for (i = 0; i < tabGroupStates.size(); i++ )
      {
         TabGroupState tabGroupState = tabGroupStates.get(i);
         if (tabGroupState.isExplicit())
         {
            break;
         }
      }

      // now, look for the first node
      // which is not contiguous
      // with respect to the explicit ones
      int found = 0;
      // Counts upward from 0 while the sorted numbers match the count. With explicit numbers 0, 1,
      // 2, 5 the loop stops at 5 and returns 3.
      while (i < tabGroupStates.size())
      {
         TabGroupState tabGroupState = tabGroupStates.get(i);
         int assignedNumber = tabGroupState.getNodeNumber();
         if (found < assignedNumber)
         {
            break;
         }
         i++ ;
         found++ ;
      }
      // A result of 9 or more would be outside the slots 0..8, so it is reported as -1 (no slot).
      if (found >= NbAcceleratorsActions.MAX_ACCELERATOR)
      {
         found = -1;
      }
      return found;
   }

   /**
    * Updates the assign action.
    */
   public boolean updateAssign(final IdeAction action, final int commandId)
   {
      // Returns false for command ids that do not belong to the assign actions, so other handlers
      // can process them.
      boolean ret = false;

      // determine if we process this command id
      for (int i = 0; i < assignCmdId.length; i++ )
      {
         int cmdId = assignCmdId[i];
         if (cmdId == commandId)
         {
            final boolean hasOneEditor;

            // enable the command if there is an editor
            hasOneEditor = EditorManager.getEditorManager().getAllEditors().size() != 0;
            action.setEnabled(hasOneEditor);
            ret = true;
            break;
         }
      }

      return ret;
   }

   /**
    * Creates the assign menu.
    * @param menuMgr the menu manager.
    * @return the JMenu
    */
   private JMenu fillAssignMenu(final Menubar menuMgr)
   {
      // create assign sub-menu
      final float section =
         1.0f;
      final String assignString =
         IdeImplArb.getString(2);
      final String assignLabel =
         StringUtils.stripMnemonic(assignString);
      final Integer mnemonic =
         StringUtils.getMnemonicKeyCode(assignString);
      final JMenu menuAssign = menuMgr.createSubMenu(assignLabel, mnemonic);
      // create assign accelerator menu items
      for (int i = 0; i < MAX_MENUS; i++ )
      {
         // Relies on createActions having filled assignCmdId. MAX_MENUS and MAX_ACCELERATOR are
         // both 9, so the indexes line up.
         int assignId = assignCmdId[i];
         IdeAction action = IdeAction.find(assignId);
         JMenuItem assignMenuItem = menuMgr.createMenuItem(action);
         menuMgr.add(assignMenuItem, menuAssign, section);
      }

      return menuAssign;
   }

   /**
    * Called when the user selects a menu item to handle the action (assign accelerator
    * to current node.
    * @param action the IdeAction
    * @return true, if it handled it, false otherwise
    */
   public boolean handleAssign(final IdeAction action)
   {
      int commandId = action.getCommandId();

      // Determine who we are
      for (int i = 0; i < assignCmdId.length; i++ )
      {
         int assignId = assignCmdId[i];
         if (assignId == commandId)
         {
            // Created but not used in this method.
            final EditorPathImpl currentPath =
               new EditorPathImpl();
            
            final NbEditorManager editorManager = 
                (NbEditorManager)NbEditorManager.getInstance();
            
            Editor currentEditor = editorManager.getCurrentEditor();
            
            if (currentEditor == null)            
               return true;               
            
            // Only the first state of the current editor's tab group carries the accelerator
            // number.
            TabGroupState currentTabGroupState = editorManager.getTabGroup(currentEditor).getTabGroupState(0);            
            
            TabGroupState reassignTabGroupState = null;
            
            // look for the old file which has accelerator i
            final EditorPathImpl reassignEditorPath =
               new EditorPathImpl();
            
            // Looks for the editor that already holds slot i, so the slot can be taken away from
            // it.
            if (editorManager.searchEditor(reassignEditorPath, 
                new EditorCriteriaImpl(i)))
            {
                reassignTabGroupState = reassignEditorPath.getTabGroupState();
            }         
            // Assigning a slot the current editor already has changes nothing.
            if (reassignTabGroupState == null)
               currentTabGroupState.setNodeNumber(i);
            else if (reassignTabGroupState != currentTabGroupState)
            {
               // The old holder is cleared before getExplicitNumber runs, so its own stale number
               // does not count as taken. It then gets the first slot that follows the explicit
               // ones without a gap, or -1.
               reassignTabGroupState.setNodeNumber(-1);
               currentTabGroupState.setNodeNumber(i);
               // get a new number for previous current node
               int newNumber = getExplicitNumber();
               reassignTabGroupState.setNodeNumber(newNumber);
            }
            
            TopComponent tc = NbEditorManager.toTopComponent(currentEditor);
            // Both icons are refreshed so the old holder's badge no longer shows the slot it lost.
            setAcceleratorIcon(tc, currentTabGroupState.getNodeNumber());
            if (reassignTabGroupState != null)
            {
            	TopComponent reassignTc = NbEditorManager.toTopComponent(reassignTabGroupState.getCurrentEditor());
            	if (reassignTc != null )
            	{
            		setAcceleratorIcon(reassignTc, reassignTabGroupState.getNodeNumber());	
            	}            	            	
            }
            

            return true;
         }
      }

      return false;
   }

   /**
    * Helper method to update the editor accelerator button
    */
   private static void setAcceleratorIcon(TopComponent tc, int nodeNumber)
   {
      if (tc != null)
      {
         final Icon tcIcon = ImageUtilities.image2Icon(tc.getIcon());
         // The badge shows the 1-based number, so slot 0 appears as 1.
         final Icon aIcon = new AcceleratorIcon(tcIcon, nodeNumber + 1);
         Image tcImage = ImageUtilities.icon2Image(aIcon);         
         tc.setIcon(tcImage);
      }
   }

   /**
    *  Listener for the Windows menu
    */
   private class WindowMenuListener implements MenuListener
   {
      private static final String ASSIGN_ACCELERATOR_MENU_ID =
         "Window.AssignFileAcceleratorMenu";
      public static final float SECTION_WINDOW_BOTTOM = 1000.0f;

      /**
       * The assign submenu is rebuilt and re-added every time the Window menu opens.
       */
      public void menuSelected(MenuEvent e)
      {
         // create the assign menu
         JMenu menuAssign = fillAssignMenu(Ide.getMenubar());
         // A weight of 1.0 places the submenu within the bottom section of the Window menu.
         menuAssign.putClientProperty("menu-weight", 1.0f);
         MenuManager.putJMenu(ASSIGN_ACCELERATOR_MENU_ID, menuAssign);

         // add the menu to the window menu
         float section =
            SECTION_WINDOW_BOTTOM;
         Menubar menubar = Ide.getMenubar();
         final JMenu windowMenu = menubar.getJMenu( "Window" );
         Ide.getMenubar().add(menuAssign, windowMenu, section);
      }

      public void menuDeselected(MenuEvent e)
      { }

      public void menuCanceled(MenuEvent e)
      { }
   }

   /**
    * Handle the activation of a document
    */
   public boolean handleGoto(final IdeAction action)
   {
      final int commandId = action.getCommandId();
      // Determine who we are
      for (int i = 0; i < activateCmdId.length; i++ )
      {
         int activateId = activateCmdId[i];

         if (activateId == commandId)
         {
            // look for the file which has accelerator i
            // and activate it
            final NbEditorManager editorManager =
                (NbEditorManager)NbEditorManager.getInstance();            
            final EditorPathImpl editorPath =
               new EditorPathImpl();
            // If no editor has slot i, nothing is activated, but the command still counts as
            // handled.
            if (editorManager.searchEditor(editorPath, 
                new EditorCriteriaImpl(i)))
                    {
                      final Editor currentEditor =
                        editorPath.getTabGroup().getCurrentEditor();
                      
                      final TopComponent tc = NbEditorManager.toTopComponent(currentEditor);
                      tc.requestActive();
                    }         

            return true;
         }
      }


      return false;
   }

   /**
    * Updates the commands that activate the documents in the Windows menu list.
    * @param action the action instance to update
    * @param commandId the cmd id that is invoked
    * @return true if the commandid is processed, and the state of this action updated.
    */
   public boolean updateActivate(final IdeAction action, final int commandId)
   {
      boolean ret = false;

      // determine if we process this command id
      for (int i = 0; i < activateCmdId.length; i++ )
      {
         final int cmdId = activateCmdId[i];

         if (cmdId == commandId)
         {
            final EditorPathImpl editorPath = new EditorPathImpl();
            // The activate command is enabled only while some editor holds slot i.
            final boolean found =
               ((NbEditorManager)NbEditorManager.getInstance())
                     .searchEditor(editorPath, new EditorCriteriaImpl(i));
            // enable the command if there is an editor with this accelerator
            action.setEnabled(found);
            ret = true;
            break;
         }
      }

      return ret;
   }
   
   /**
    * Add the Menu Listener to the Window menu.
    */
   public void createMenu()
   {
      Ide.getMenubar();
      windowMenu = Menubar.getJMenu("Window");
      // A warning is also logged when a listener is already registered, as long as the environment
      // is not headless.
      if (windowMenuListener == null && windowMenu != null)
      {
         windowMenuListener = new WindowMenuListener();
         windowMenu.addMenuListener(windowMenuListener);
      }
      else if (!GraphicsEnvironment.isHeadless())
      {
         Logger.getAnonymousLogger().warning("Menu listener for the editor acceleratrs not registered for the Accelerators.");
      }
   }
   
   public static void updateAllAcceleratorIcons()
   {
      Collection<TopComponent> openedTCs = TopComponent.getRegistry().getOpened();
      for (TopComponent tc: openedTCs)
      {
         if (!(tc instanceof NbEditorContainer))
            continue;
         NbEditorContainer ec = (NbEditorContainer) tc;
         updateAcceleratorIcon(ec);            
      } 
   }
   
   public static void updateAcceleratorIcon(NbEditorContainer ec)
   {
      int acceleratorNumber = getEditorHasAccelerator(ec);
      // -1 means no slot, so editors without an accelerator keep their current icon.
      if (getEditorHasAccelerator(ec) > -1)          
         setAcceleratorIcon(ec, acceleratorNumber);            
   }

   /**
    * Returns the 0-based slot of the container's editor, or -1 when there is no editor, no tab
    * group, no state or no assigned number.
    */
   public static int getEditorHasAccelerator(NbEditorContainer ec)
   {
      NbEditorManager em = (NbEditorManager) NbEditorManager.getInstance();
      if (ec.getEditor() == null)
         return -1;
      TabGroup curTG = em.getTabGroup(ec.getEditor());
      if (curTG == null)
         return -1;
      TabGroupState currentTabGroupState = em.getTabGroup(ec.getEditor()).getTabGroupState(0);            
      if (currentTabGroupState == null)
         return -1;
      if (currentTabGroupState.getNodeNumber() > -1)
         return currentTabGroupState.getNodeNumber();
      else
         return -1;
   }
   
}
