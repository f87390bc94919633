/*
 * Splits an editor container's current split pane into two halves, either side by side or one
 * above the other. The target container is the one given at construction or, when that is null as
 * with both static factories, whatever top component is activated at the moment of use. isEnabled
 * and actionPerformed walk the same chain (container, tab group, current tab group state, current
 * split pane state) and split only when the final state reports itself splitable.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import oracle.ideimpl.resource.IdeImplArb;

import org.openide.windows.TopComponent;

/**
 *  Class that implements "Split editor horizontally" and "Split editor vertically"
 */
public class SplitEditorAction extends AbstractAction
{
  private final NbEditorContainer editor;
  private final boolean verticalSplit;

  /**
   * The label comes from verticalSplit; a null editor defers the choice of container to each call.
   */
  public SplitEditorAction(NbEditorContainer editor, boolean verticalSplit)
  {
    super(verticalSplit ? IdeImplArb.getString(22) :
                   IdeImplArb.getString(23));
    this.editor = editor;
    this.verticalSplit = verticalSplit;           
  }
  
 public static Action createSplitEditorHorizontallyAction()
 {
  return new SplitEditorAction(null, true);
 }
 
 public static Action createSplitEditorVerticallyAction()
 {
  return new SplitEditorAction(null, false);
 }  
  
  
  public void actionPerformed(ActionEvent e)
  {
    NbEditorContainer context = getContextEditor();
    if (null != context)
    {
      TabGroup tg = context.getTabGroup();
      if (null != tg)
      {
         TabGroupState tabGroupState = tg.getCurrentTabGroupState();
          if (null != tabGroupState)
          {
            SplitPaneState splitState = tabGroupState.getCurrentSplitPaneState();
            if (null != splitState && splitState.isSplitable())
            {
                SplitPane sp = splitState.getSplitPane();
                // The split position is half the pane's size along the split axis: for a vertical
                // split of an 800-pixel-wide pane it is 400, with orientation 0; otherwise height
                // is used with orientation 1.
                int splitPos =  verticalSplit ? sp.getWidth() : sp.getHeight();
                splitPos /=2;
                tg.split(splitState.getSplitPane(), splitPos, verticalSplit ? 0 : 1);
            }
          }  
      }
    }
  }

  public boolean isEnabled()
  {
      NbEditorContainer context = getContextEditor();
      boolean res = null != context;
      if (res)
      {
        TabGroup tg = context.getTabGroup();
        if (null != tg)
        {
             TabGroupState tabGroupState = tg.getCurrentTabGroupState();
             if (null != tabGroupState)
             {
                SplitPaneState splitState = tabGroupState.getCurrentSplitPaneState();
                // Only a present but unsplitable state disables the action; a null tab group or
                // state leaves res true.
                res &= (null != splitState && splitState.isSplitable());
             }
        }
      }
      return res;
  }

  private NbEditorContainer getContextEditor()
  {
    if (null != editor)
       return editor;
    else
    {
        TopComponent activeTC = TopComponent.getRegistry().getActivated();
        if (activeTC instanceof NbEditorContainer)
        {
            return (NbEditorContainer) activeTC;
        }
        else 
            return null;
    }
  }


}
