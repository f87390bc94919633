/*
 * Adjusts each NetBeans dialog before it is shown. When the dialog has specific help, the IDE's
 * context help shortcut is bound to it. Its current size is fixed as the minimum, default option
 * panes are made non-resizable, and the dialog is positioned relative to the main window. Shortcut
 * lookup tries the global key map first and falls back to the local key map of the help
 * accelerators context.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.ide.keyboard.KeyStrokeContextRegistry;
import oracle.ide.keyboard.KeyStrokeMap;
import oracle.ide.keyboard.KeyStrokeOptions;
import oracle.ide.keyboard.KeyStrokes;

import org.netbeans.core.windows.services.PresenterDecorator;
import org.openide.util.HelpCtx;

public class JDevPresenter extends PresenterDecorator
{

  private static final String DEFAULT_OPTION_PANE = "nb.default.option.pane";

  public JDevPresenter()
  {
    super();
  }

  public void customizePresenter(JDialog jd)
  {
      KeyStrokeOptions kso = Ide.getSettings().getKeyStrokeOptions();
      InputMap inputMap = jd.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      HelpCtx helpCtx = findHelp(jd);
      loadMyMap(inputMap, jd.getRootPane().getActionMap(),kso,helpCtx);

      Dimension size = jd.getSize();

      // Using the current size as the minimum stops the dialog from being shrunk below the size it
      // has when customized.
      jd.setMinimumSize(size);
      
      // Only a value of Boolean.TRUE makes the dialog non-resizable; an absent or other value
      // leaves resizing as it is.
      Object prop = jd.getRootPane().getClientProperty(DEFAULT_OPTION_PANE);
      if(Boolean.TRUE.equals(prop)) {
        jd.setResizable(false);
      }
      jd.setLocationRelativeTo(Ide.getMainWindow());
  }

  private void loadMyMap(InputMap myMap, ActionMap aMap, KeyStrokeOptions kso, HelpCtx helpCtx)
  {
      // Dialogs that have only the default help get no help shortcut binding.
      if (helpCtx == HelpCtx.DEFAULT_HELP) {
          return;
      }
      IdeAction contextHelpAction = IdeAction.find("ContextHelp");

      if (contextHelpAction != null) {
          updateMyMapWithAction(kso, aMap, myMap, contextHelpAction.getCommandId(), contextHelpAction);
          contextHelpAction.setEnabled(true);
      }
  }
  

  private void updateMyMapWithAction(KeyStrokeOptions kso, ActionMap aMap, InputMap myMap, int cmdId, IdeAction action)
  {
      KeyStrokeContextRegistry kscr = Ide.getKeyStrokeContextRegistry();
      KeyStrokeContext ksc = kscr.getContext("oracle/jdevimpl/help/accelerators.xml");

      List kList = getKeyStrokesFor(kso, cmdId, ksc);

      // Skips binding when the lookup returned the shared EMPTY_LIST instance; the check is by
      // identity.
      if (kList != Collections.EMPTY_LIST) {
          int numKeys = kList.size();
          Integer integer = new Integer(cmdId);
          for (int i = 0; i < numKeys; ++i) {
              // Each key stroke in every KeyStrokes entry maps to the boxed command id, which the
              // action map resolves to the action.
              aMap.put(integer, action);
              for (Object ks : ((KeyStrokes) kList.get(i)).getData()) {
                  myMap.put((KeyStroke) ks, integer);
              }
          }
      }
  }

  
  private List getKeyStrokesFor(KeyStrokeOptions kso, int cmdId, KeyStrokeContext ksc)
  {
      KeyStrokeMap ksm = kso.getGlobalKeyMap();
    
      List kList = ksm.getKeyStrokesFor(cmdId);
      if (kList == Collections.EMPTY_LIST) {
          ksm = kso.getLocalKeyMap(ksc);
          kList = ksm.getKeyStrokesFor(cmdId);
      }

      return kList;
  }

  
  private static HelpCtx findHelp(JDialog dlg)
  {
      // When the root pane yields only default help, the content pane's direct children are
      // searched in order and the first specific help wins.
      HelpCtx res = HelpCtx.findHelp(dlg.getRootPane());
      if (res == HelpCtx.DEFAULT_HELP) {
          for (Component c : dlg.getContentPane().getComponents()) {
              if (null != c) {
                  res = HelpCtx.findHelp(c);
                  if (res != HelpCtx.DEFAULT_HELP) {
                      return res;
                  }
              }
          }               
      }
      return res;
  }

}
