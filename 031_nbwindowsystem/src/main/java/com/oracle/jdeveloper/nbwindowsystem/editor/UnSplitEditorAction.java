/*
 * Merges the current split pane of an editor's tab group back into a single pane. The editor is
 * either fixed at construction or, when null (as from the factory), taken from the activated
 * TopComponent on each call, so the action follows focus. isEnabled needs a tab group state with
 * more than one split pane. actionPerformed walks from container to tab group, state and current
 * split, and does nothing if any of them is missing. It then unsplits at the current pane position
 * and refocuses the editor.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import oracle.ideimpl.resource.IdeImplArb;

import org.openide.windows.TopComponent;

/**
 * Action to unsplit an editor that is docked in the main window region.
 */
public class UnSplitEditorAction extends AbstractAction{

  private final NbEditorContainer editor;

  public UnSplitEditorAction(NbEditorContainer editor) {
    // The action name is read from the IDE resource bundle.
    super(IdeImplArb.getString(24));
    this.editor = editor;
  }
  
  public static Action createUnSplitEditorAction(){
    return new UnSplitEditorAction(null);    
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    NbEditorContainer context = getContextEditor();
    if ( null != context ){
      final TabGroup tg = context.getTabGroup();
      if ( null != tg ){
        TabGroupState tabGroupState = tg.getCurrentTabGroupState();
        if ( null!= tabGroupState){
          SplitPaneState splitState = tabGroupState.getCurrentSplitPaneState();
          if ( null != splitState ){
            EditorPathImpl editorPath = new EditorPathImpl();
            editorPath.setTabGroup(tg);
            // The path carries only the group and the current split position, which identify the
            // pane to merge.
            editorPath._panePos = tabGroupState.getCurrentSplitPanePos();
            tg.unsplitPane(editorPath );
            tg.focusCurrentEditor();
          }       
        }
      }
    }
  }
  
  @Override
  public boolean isEnabled(){
    NbEditorContainer context = getContextEditor();
    boolean res = null != context;
    if ( res ){
      final TabGroup tg = context.getTabGroup();
      if ( null != tg ){
        TabGroupState tabGroupState = tg.getCurrentTabGroupState();
        res &= null!= tabGroupState && tabGroupState.getSplitPaneStateCount() > 1;
      }
    }
    return res;
  }
  
  private NbEditorContainer getContextEditor(){
    if ( null!= editor ){
      return editor;
    }
    TopComponent activeTC = TopComponent.getRegistry().getActivated();
    if ( activeTC instanceof NbEditorContainer ){
      return (NbEditorContainer) activeTC;
    }
    return null;
  }
}
