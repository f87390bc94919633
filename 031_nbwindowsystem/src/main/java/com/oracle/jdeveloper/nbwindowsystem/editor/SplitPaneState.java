/*
 * Keeps the saved and live state of one split pane in a tab group. It holds a list model with one
 * tab page per non-null editor add-in, each page carrying an EditorState, and the model index of
 * the current editor, where -1 means none. Changing the current index goes through
 * setCurrentEditorStatePos. That method first makes sure an editor exists or can be created, then
 * moves the parent tab group's reservation from the old index to the new one and notifies the
 * parent. saveStateInfo and loadStateInfo write and read the current editor and each editor's
 * state, matching add-ins by a string key. The split pane component is attached later through
 * setSplitPane; while it is null, change notifications are dropped and activateEditor returns
 * false for an explicit index.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;

import oracle.ide.Context;
import oracle.ide.controls.customtab.DefaultCustomTabPage;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorCriteria;
import oracle.ide.model.Node;
import oracle.ide.util.DefaultStructuredPropertyAccess;
import oracle.ide.util.MenuSpec;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ideimpl.editor.DeclarativeDynamicEditorAddin;
import oracle.ideimpl.editor.DeclarativeEditorAddin;

/**
 * Save and restore states of a workarea split pane.
 */
public final class SplitPaneState
{

  /**
   * Parent tab group that supplies the context, the add-in list, editor reservations and change
   * notifications.
   */
  private TabGroupState _parentTabGroupState;

  private SplitPane     _splitPane;

  /**
   * Index into _editorsModel of the active editor, or -1 when none. Starting at -1 means the first
   * call to setCurrentEditorStatePos with a real index always runs the checks.
   */
  private int           _currentEditorStatePos = -1;

  /**
   * Elements are DefaultCustomTabPage objects whose user object is an EditorState. Their order is
   * fixed at construction, so every stored position refers to this order.
   */
  private DefaultListModel _editorsModel;

  public SplitPaneState(EditorCreation editorCreation, TabGroupState tabGroupState)
  {
    this._parentTabGroupState = tabGroupState;
    // Builds the pages from the add-ins of editorCreation rather than from the parent's list.
    this._editorsModel = this.createEditorsModel(editorCreation.getEditorAddins());
  }

  public SplitPaneState(TabGroupState tabGroupState)
  {
    this._parentTabGroupState = tabGroupState;
    // Uses the parent tab group's add-in list, so the parent must already return a non-null list
    // here.
    this._editorsModel = this.createEditorsModel();
  }

  TabGroupState getParentTabGroupState()
  {
    return _parentTabGroupState;
  }

  /**
   * The label is the short label of the node in the parent's context, so the parent needs a
   * context that has a node.
   */
  public String toString()
  {
    TabGroupState tabGroupState = this.getParentTabGroupState();
    Context context = tabGroupState.getContext();
    Node node = context.getNode();
    String shortLabel = node.getShortLabel();

    return shortLabel;
  }

  private DefaultListModel createEditorsModel()
  {
    List editorAddins = this.getParentTabGroupState().getEditorAddins();
    DefaultListModel editorsModel = this.createEditorsModel(editorAddins);

    return editorsModel;
  }
  
  /**
   * Null add-ins are skipped, so model positions can differ from list positions. For example, the
   * list [A, null, B] puts A at position 0 and B at position 1.
   */
  private DefaultListModel createEditorsModel(List editorAddins)
  {
    DefaultListModel editorsModel = new DefaultListModel();
    int nbrEditors = editorAddins.size();
    for (int i = 0 ; i < nbrEditors ; i++)
    {
      EditorAddin editorAddin = (EditorAddin)editorAddins.get(i);
      if (editorAddin != null)
      {
        MenuSpec menuSpecification = editorAddin.getMenuSpecification();
        EditorState editorState = new EditorState(this, editorAddin);
        DefaultCustomTabPage page = 
          new DefaultCustomTabPage(
            menuSpecification.getIcon(),
            menuSpecification.label, 
            editorState);
        editorsModel.addElement(page);
      }  
    }
    return editorsModel;  
  }

  public SplitPane getSplitPane()
  {
    return _splitPane;
  }

  public void setSplitPane(SplitPane splitPane)
  {
    this._splitPane = splitPane;
  }


  public int getEditorStateCount()
  {
    return this._editorsModel.getSize();
  }

  /**
   * Unwraps the tab page at model position i. An index outside 0 to count-1 makes
   * DefaultListModel.get throw ArrayIndexOutOfBoundsException.
   */
  public EditorState getEditorState(int i)
  {
    DefaultCustomTabPage page = 
      (DefaultCustomTabPage)this._editorsModel.get(i);
    EditorState editorState = (EditorState)page.getUserObject();
    return editorState;
  }
  
  /**
   * Returns the first position whose add-in reports the given editor class, or -1 if no add-in
   * does.
   */
  public int searchEditorPos(Class editorClass)
  {
    int n = this.getEditorStateCount();
    for (int i = 0 ; i < n ; ++i)
    {
      EditorState editorState = this.getEditorState(i);
      EditorAddin editorAddin = editorState.getEditorAddin();
      if (hasSameEditorClass(editorClass, editorAddin))
        return i;
    }
    return -1;
  }

  /**
   * Matches add-ins with equals and returns the first hit. A null add-in or no match gives -1.
   */
  public int searchEditorPos(EditorAddin editorAddin)
  {
    if (editorAddin == null)
    {
      return -1;
    }

    int n = this.getEditorStateCount();
    for (int i = 0 ; i < n ; ++i)
    {
      EditorState editorState = this.getEditorState(i);
      EditorAddin candidateAddin = editorState.getEditorAddin();
      if (editorAddin.equals(candidateAddin))
        return i;
    }
    return -1;
  }

  /**
   * Searches an editor in this split pane whose addin class name
   * matches a specified addin name.
   * 
   * @param editorAddinClassName - the class name of an EditorAddin.
   * @return a non-negative index if an active addin whose class
   * name matches the specified one. Otherwise, -1 is returned.
   */
  private int searchEditorPos(String editorAddinClassName)
  {
    int n = this.getEditorStateCount();
    for (int i = 0 ; i < n ; ++i)
    {
      EditorState editorState = this.getEditorState(i);
      EditorAddin candidateAddin = editorState.getEditorAddin();
      String candidateClassName;
      // The key has to be built exactly as saveStateInfo builds it, or loadStateInfo cannot find
      // the saved entry.
      if ((candidateAddin instanceof DeclarativeEditorAddin) || 
          (candidateAddin instanceof DeclarativeDynamicEditorAddin)) 
      {
        candidateClassName = createDeclarativeEditorAddinUniqueID(candidateAddin);
      }
      else 
      {
        candidateClassName = candidateAddin.getClass().getName();     
      } 
       
      if (editorAddinClassName.equals(candidateClassName))
        return i;
    }
    return -1;
  }


  /**
   * Copies the current position into editorPath and returns true only when there is a current
   * editor.
   */
  boolean getCurrentEditorPath(EditorPathImpl editorPath)
  {
    boolean ret = false;
    
    editorPath._editorPos = this.getCurrentEditorStatePos();
    if (editorPath._editorPos != -1)
    {
      ret = true;
    }
    return ret;
  }
  
  public Editor getCurrentEditor()
  {
    Editor ret = null;
    EditorState currentEditorState = this.getCurrentEditorState();
    if (currentEditorState != null)
    {
      ret = currentEditorState.getEditor();
    }
    
    return ret;
  }
  
  /**
   * 
   * @return -1 if there is no current editor.
   * 
   */
  public int getCurrentEditorStatePos()
  {
    return this._currentEditorStatePos;
  }
  
  public EditorState getCurrentEditorState()
  {
    return (this._currentEditorStatePos == -1)? null: this.getEditorState(this._currentEditorStatePos);  
  }

  /**
   * Sets the position of the current active editor, if any.
   * @param currentEditorStatePos index of the active editor, -1 if
   * there is no active editor.
   * @return true if the current active editor could be set to
   * the specified editor state index; false otherwise.
   * The result is always true if the specified editor state index is -1.
   */
  public boolean setCurrentEditorStatePos(int currentEditorStatePos)
  {
    // Asking for the index that is already current returns true without any check or notification.
    boolean canChange = true;
    if (_currentEditorStatePos != currentEditorStatePos)
    {
      canChange = this.canSetEditorStatePos(currentEditorStatePos);
      if (canChange)
      {
        TabGroupState parentTabGroupState = this.getParentTabGroupState();
        // The old index is released before the field changes and the new one is reserved
        // afterwards, so the parent never holds both. Moving to -1 only releases.
        if (_currentEditorStatePos != -1 && parentTabGroupState != null)
        {
          parentTabGroupState.reserveEditorStates(this, _currentEditorStatePos, false);
        }
        this._currentEditorStatePos = currentEditorStatePos;
        if (_currentEditorStatePos != -1 && parentTabGroupState != null)
        {
          parentTabGroupState.reserveEditorStates(this, currentEditorStatePos, true);
          parentTabGroupState.whenCurrentEditorChanges(this);
        }
      }
    }
    return canChange;
  }
  
  /**
   * The check has a side effect: it creates the editor with the parent's context when none exists
   * yet. A null result means the index cannot become current.
   */
  boolean canSetEditorStatePos(int editorStatePos)
  {
    boolean canSetEditorState;
    if (editorStatePos == -1)
      canSetEditorState = true;
    else
    {
      EditorState editorState = this.getEditorState(editorStatePos);
      Editor newEditor = editorState.getEditor();
      if (newEditor == null)
      {
        TabGroupState parentTabGroupState = this.getParentTabGroupState();
        Context context = parentTabGroupState.getContext();
        newEditor = editorState.getOrCreateEditor(context);
      }
      canSetEditorState = (newEditor != null);
    }
    return canSetEditorState;
  }
  
  public Editor getOrCreateEditor(int editorStatePos)
  {
    EditorState editorState = this.getEditorState(editorStatePos);
    Context context = this.getParentTabGroupState().getContext();
    return editorState.getOrCreateEditor(context);
  }

  public DefaultListModel getEditorsModel()
  {
    return _editorsModel;
  }
  
  /**
   * Returns false whatever criteria are passed.
   */
  public static boolean match(EditorCriteria editorCriteria)
  {
    return false;
  }
  
  /**
   * Searches the first editor state of this split pane matching the
   * specified criteria.
   * 
   * @param editorPath receives the position of the matching editor state.
   * @param editorCriteria
   * @return true if a matching editor state was found; false otherwise.
   */
  public boolean searchEditor(EditorPathImpl editorPath, EditorCriteriaImpl editorCriteria)
  {
    boolean ret = false;

    int n = getEditorStateCount();
    // The loop stops at the first match and sets the status to 0 together with the position.
    for (int i = 0 ; !ret && i < n ; ++i)
    {
      EditorState editorState = this.getEditorState(i);
      if (editorState.match(editorCriteria))
      {
        editorPath._editorPos = i;
        editorPath._editorStatus = 0;
        ret = true;
      }
    }
    
    return ret;
  }
  
  
  public void whenEditorActivated()
  {
    this.getParentTabGroupState().whenEditorActivated(this);
  }
  
  /**
   * Forwards the change only when a split pane component is attached.
   */
  public void whenEditorStateChanges(EditorState editorState)
  {
    SplitPane splitPane = this.getSplitPane();
    if (splitPane != null)
    {
      splitPane.whenEditorStateChanges(editorState);
    }
  }

  /**
   * Prints this pane, marked with * when active, then each editor state one level deeper, marking
   * the current one as active.
   */
  void dump(String indent, boolean isActive)
  {
    System.out.println(indent + "SplitPaneState" + (isActive? "*":""));
    int nbrEditorStates = this.getEditorStateCount();
    for (int i = 0 ; i < nbrEditorStates ; i++)
    {
      EditorState editorState = this.getEditorState(i);
      boolean active = (i == this._currentEditorStatePos);
      editorState.dump(indent+"  ", active);
    }
  }
  
  /**
   * Activates an editor.
   * @param editorPath specified the editor to activate. The current
   * active editor is activated if editorPath._editorPos is -1.
   * @return true if the editor has been activated.
   */
  public boolean activateEditor(EditorPathImpl editorPath)
  {
    boolean ret = false;
    
    // An index of -1 resolves to the current position and returns true, even when that position is
    // itself -1.
    if (editorPath._editorPos == -1)
    {
      editorPath._editorPos = this.getCurrentEditorStatePos();
      ret = true;
    }
    else
    {
      SplitPane splitPane = this.getSplitPane();
      if (splitPane != null && editorPath != null)
      {
        // Activation by index goes through the split pane component rather than setting the
        // position here directly.
        ret = splitPane.setCurrentEditorStatePos(editorPath._editorPos);
      }
    }

    return ret;
  }
  
  /**
   * Writes nothing and returns false unless every add-in restores at startup. When it does write,
   * a current editor must exist, because its add-in key is stored under "currentEditor".
   */
  boolean saveStateInfo(StructuredPropertyAccess element)
  {
    boolean saveNode = this.isRestorableAtStartup(); 
      
    if (saveNode)
    {
      EditorState currentEditorState = this.getCurrentEditorState();
      EditorAddin editorAddin = currentEditorState.getEditorAddin();
      String currentEditorAddinClassName;
      if ((editorAddin instanceof DeclarativeEditorAddin) || 
          (editorAddin instanceof DeclarativeDynamicEditorAddin)) 
      {
        currentEditorAddinClassName = createDeclarativeEditorAddinUniqueID(editorAddin);
      }
      else 
      {
        currentEditorAddinClassName = editorAddin.getClass().getName();     
      } 
      element.setProperty("currentEditor", currentEditorAddinClassName);
  
      int editorStateCount = this.getEditorStateCount();
      for (int i = 0 ; i < editorStateCount ; i++)
      {
        EditorState editorState = this.getEditorState(i);
        EditorAddin candidateAddin = editorState.getEditorAddin();
        // nodeClass stays null when the editor has no context.
        String nodeClass = null;
        if (editorState.getEditor() != null && 
            editorState.getEditor().getContext() != null)
          nodeClass = editorState.getEditor().getContext().getNode().getClass().getName();
        if (editorState.getEditor() != null)
        {
          DefaultStructuredPropertyAccess editorStateElement =
            new DefaultStructuredPropertyAccess("editorState");
          // Uses the same key as searchEditorPos(String), so loadStateInfo can map the child back
          // to its position.
          String addinClassName = createDeclarativeEditorAddinUniqueID(candidateAddin);
          editorStateElement.setProperty("addin", addinClassName);
          editorStateElement.setProperty("nodeClass", nodeClass);
          editorState.saveStateInfo(editorStateElement);
          element.appendChild(editorStateElement);
        }
        else 
        {
          // A state with no editor contributes its previously loaded layout info, if any, so that
          // info is kept across a save.
          StructuredPropertyAccess layoutInfo = editorState.getStateInfo();
          if (layoutInfo != null)
            element.addAll(layoutInfo);
        }
      }
    }
    return saveNode;
  }
  
  /**
   * Returns false as soon as one add-in declines to restore at startup. An empty model returns
   * true.
   */
  boolean isRestorableAtStartup()
  {
    int editorStateCount = this.getEditorStateCount();
    for (int i = 0 ; i < editorStateCount ; i++)
    {
      EditorState editorState = this.getEditorState(i);
      EditorAddin candidateAddin = editorState.getEditorAddin();
      if (!candidateAddin.restoreAtStartup())
        return false;
    }
    return true;    
  }

  /**
   * Each "editorState" child is restored into the entry with the same add-in key; children with no
   * key, or an unknown key, are skipped. The current editor then falls back to position 0 when the
   * key is missing or unknown. The result is whatever setCurrentEditorStatePos returns.
   */
  boolean loadStateInfo(StructuredPropertyAccess element)
  {
    Iterator childNodes = element.getChildNodes("editorState");
    while (childNodes.hasNext())
    {
      StructuredPropertyAccess childNode = (StructuredPropertyAccess)childNodes.next();
      String addinName = childNode.getProperty("addin", null);
      if (addinName != null)
      {
        int editorPos = searchEditorPos(addinName);
        if (editorPos != -1)
        {
          EditorState editorState = this.getEditorState(editorPos);
          editorState.loadStateInfo(childNode);
        }
      }
    }
    
    String currentEditor = element.getProperty("currentEditor", null);
    int currentEditorStatePos = -1;
    if (currentEditor != null)
      currentEditorStatePos = this.searchEditorPos(currentEditor);
    if (currentEditorStatePos == -1) 
      currentEditorStatePos = 0;
    
    boolean ret = this.setCurrentEditorStatePos(currentEditorStatePos);
        
    return ret;
  }

  /**
   * Requires a current editor. A duplicable add-in can always split. Otherwise splitting is
   * allowed if at least one position has no reserving split pane. For example, with positions 0
   * and 2 reserved and 1 free, the result is true.
   */
  boolean isSplitable()
  {
    int currentEditorStatePos = this.getCurrentEditorStatePos();
    EditorState currentEditorState = this.getEditorState(currentEditorStatePos);
    EditorAddin currentEditorAddin = currentEditorState.getEditorAddin();
    boolean canSplit = true; 
    if (!currentEditorAddin.isDuplicable())
    {
      canSplit = false;
      TabGroupState tabGroupState = this.getParentTabGroupState();
      int nbrEditorStates = this.getEditorStateCount();
      for (int editorStatePos = 0 ; editorStatePos < nbrEditorStates ; editorStatePos++)
      {
        SplitPaneState reservedEditorState = tabGroupState.getReservedEditorState(editorStatePos);
        if (reservedEditorState == null)
          canSplit = true;
      }
    }
    return canSplit;
  }
  
  /**
   * editorClass must be non-null, because equals is called on it.
   */
  static boolean hasSameEditorClass(Class editorClass, EditorAddin editorAddin)
  {
    return editorClass.equals(editorAddin.getEditorClass());  
  }

  /**
   * Returns a unique name associated with a DeclarativeEditorAddin.
   * The name starts with a class name that belong to the hierarchy class
   * of DeclarativeEditorAddin and end with the EditorMetaClass name prefixed
   * by a hyphen.
   * 
   * @param editorAddin add-in which it is possible to obtain a unique name.
   * @return a unique name associated with a DeclarativeEditorAddin.
   */  
  static String createDeclarativeEditorAddinUniqueID(EditorAddin editorAddin)
  {
    // For a declarative add-in with class name C and meta class name M, the key is "C-M". For any
    // other add-in it is just C.
    String uniqueName = null;
    
    if (editorAddin instanceof DeclarativeEditorAddin)
    {
      DeclarativeEditorAddin dea = (DeclarativeEditorAddin)editorAddin;
      uniqueName = editorAddin.getClass().getName() + "-" + dea.getEditorMetaClass().getClassName();
    }
    else if (editorAddin instanceof DeclarativeDynamicEditorAddin)
    {
      DeclarativeDynamicEditorAddin dea = (DeclarativeDynamicEditorAddin)editorAddin;
      uniqueName = editorAddin.getClass().getName() + "-" + dea.getEditorMetaClass().getClassName();
    }
    else 
    {
      uniqueName = editorAddin.getClass().getName();     
    } 
    return uniqueName;
 }
  
  /**
   * Builds a new list on each call, skipping null states, so changes to the list do not affect the
   * model.
   */
  public List<EditorState> getEditorStates()
  {
    List<EditorState> editorStates = new ArrayList<EditorState>();
    
    for (int i = 0; i < this.getEditorStateCount(); i++)
    {
      EditorState editorState = this.getEditorState(i);
      if (editorState != null)
        editorStates.add(editorState);
    }
    
    return editorStates;
  }
}
