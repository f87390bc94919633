package com.oracle.jdeveloper.nbwindowsystem.editor;

import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorCriteria;
import oracle.ide.editor.EditorInfo;
import oracle.ide.model.Node;

/**
 * Adds match kinds 10 to 14 on top of the base criteria. A second criterion and an assigned key
 * are stored only for some of these kinds.
 */
public final class EditorCriteriaImpl extends EditorCriteria {
      /** Match using a Context and an editor class. */
      public static final int TYPE_CONTEXT_CLASS   = 10;
      /** Match using an EditorInfo. */
      public static final int TYPE_EDITOR_INFO = 11;
      /** Match using a TabGroupState. */
      public static final int TYPE_TABGROUPSTATE = 12;
      /** Match using a TabGroup. */
      public static final int TYPE_TABGROUP = 13;
      /** Match using an assigned key that identifies an editor. */
      public static final int TYPE_EDITOR_ACCESS_KEY = 14;



      /**
       * This is set only by the private constructor. The context and editor class form stores the
       * editor class here, and every other form leaves it null.
       */
      private Object _criteria2;
      /**
       * This is set only by the assigned key constructor. Every other form leaves it at 0, so a
       * key of 0 looks the same as no key.
       */
      private int _assignedKey;

    public EditorCriteriaImpl(Context context) {
        super(context);
    }

    public EditorCriteriaImpl(Node node) {
        super(node);
    }

    public EditorCriteriaImpl(Editor editor) {
        super(editor);
    }

    private EditorCriteriaImpl(int type, Object criteria1, Object criteria2) {
        super(type, criteria1);
        _criteria2 = criteria2;
    }

      public EditorCriteriaImpl(TabGroup tabGroup) {
          super(TYPE_TABGROUP, tabGroup);
      }

      public EditorCriteriaImpl(TabGroupState tabGroupState) {
          super(TYPE_TABGROUPSTATE, tabGroupState);
      }

      /**
       * Create a criteria using a context and an editorClass.
       *
       * @param context Context
       * @param editorClass Class
       */
      public EditorCriteriaImpl(Context context, Class editorClass) {
          // The context goes into criteria1 and the editor class into criteria2.
          this(TYPE_CONTEXT_CLASS, context, editorClass);
      }

      public EditorCriteriaImpl(EditorInfo editorInfo) {
          super(TYPE_EDITOR_INFO, editorInfo);
      }
      /**
       * Create a criteria using an assigned key
       *
       */
      public EditorCriteriaImpl(int assignedKey) {
          // Both criteria are null, so getContext, getNode, getEditor and getEditorInfo all return
          // null for this form.
          this(TYPE_EDITOR_ACCESS_KEY, null, null);
          _assignedKey = assignedKey;
      }



    public int getType() {
        return _type;
    }

    public Object getCriteria1() {
        return _criteria1;
    }

    public Object getCriteria2() {
        return _criteria2;
    }

    /**
     * Pick out the context criteria.
     * @return the Context used, or null if this is not a context criteria object.
     */
    public Context getContext() {
        // Each accessor checks the runtime type of criteria1, not getType, so whichever accessor
        // matches the stored object answers, and all the others return null.
        if (!(_criteria1 instanceof Context)) {
            return null;
        }
        return (Context)_criteria1;
    }

    /**
     * Pick out the node criteria.
     * @return the Node used, or null if this is not a node criteria object.
     */
    public Node getNode() {
        if (!(_criteria1 instanceof Node)) {
            return null;
        }
        return (Node)_criteria1;
    }

    /**
     * Pick out the editor criteria.
     * @return the Editor used, or null if this is not an editor criteria object.
     */
    public Editor getEditor() {
        if (!(_criteria1 instanceof Editor)) {
            return null;
        }
        return (Editor)_criteria1;
    }

    /**
     * Pick out the assigned key criteria.
     * @return the assigned key, or 0 if none was assigned.
     */
    public int getAssignedKey() {
        return _assignedKey;
    }
    /**
     * Pick out the editor class criteria.
     * @return the editor class used, or null if no editor class was given.
     */
    public Class getEditorClass() {
        // This returns non-null only for the context and editor class form, because no other
        // constructor sets criteria2.
        if (!(_criteria2 instanceof Class)) {
            return null;
        }
        return (Class)_criteria2;
    }

    /**
     * Pick out the EditorInfo criteria.
     * @return the EditorInfo used, or null if this is not an EditorInfo criteria
     * object.
     */
    public EditorInfo getEditorInfo() {
        if (!(_criteria1 instanceof EditorInfo)) {
            return null;
        }
        return (EditorInfo)_criteria1;
    }
}
