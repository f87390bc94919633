package oracle.ewt.dTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

import oracle.bali.share.util.IntegerUtils;
import oracle.ewt.lwAWT.lwText.LWTextField;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.PaintContextProxy;
import oracle.ewt.plaf.TreeUI;
import oracle.ewt.util.ImmInsets;
import oracle.ewt.util.InputEventUtils;
import oracle.ewt.util.LocaleUtils;

/**
 * Base class that provides support for an item in a <code>DTree</code>.
 */

public abstract class DTreeBaseItem implements DTreeItem, Accessible
{
  /**
   *@undocumented
   */
  public void activate()
  {
    getTree().itemActivate(this);
  }

  /**
   *@undocumented
   */
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  /**
   *@undocumented
   */
  public AccessibleContext getAccessibleContext()
  {
    if (_accessibleContext == null)
    {
      _accessibleContext = createAccessibleContext();
    }

    return _accessibleContext;
  }

  /**
   *@undocumented
   */
  protected AccessibleContext createAccessibleContext()
  {
    return new AccessibleItem();
  }

  /**
   *@undocumented
   */
  public String getAccessibleType()
  {
    return _accessibleType;
  }

  /**
   *@undocumented
   */
  public void setAccessibleType(String type)
  {
    // Compares by reference, so an equal but distinct string still fires the name change event.
    if (_accessibleType != type)
    {
      // The old name is captured before the type changes, because the generated accessible name
      // includes the type.
      String oldName = ((_accessibleContext == null) ?
                         null : _accessibleContext.getAccessibleName());

      _accessibleType = type;

      if (_accessibleContext != null)
        _accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY,
                                              oldName,
                                              _accessibleContext.getAccessibleName());
    }
  }

  /**
   *@undocumented
   */
  public DTreeDragSource getDragSource()
  {
    return ((this instanceof DTreeDragSource) ?
              (DTreeDragSource)this : null);
  }

  /**
   *@undocumented
   */
  public DTreeDropTarget getDropTarget()
  {
    return ((this instanceof DTreeDropTarget) ?
             (DTreeDropTarget)this : null);
  }

  //////////////////////////////////////////////////////////////////////////
  //
  // DTreeItem methods
  //
  //////////////////////////////////////////////////////////////////////////

  /**
   *@undocumented
   */
  public Rectangle getEditBounds()
  {
    DTree tree = getTree();
    return ((TreeUI)tree.getUI()).getEditBounds(tree, getPaintContext(), this);
  }

  /**
   *@undocumented
   */
  public Dimension getSize()
  {
    // A detached item has no tree to ask for a painter, so it reports an empty size.
    if(getParent() == null)
      return new Dimension(0,0);

    DTree tree = getTree();
    return (((TreeUI)tree.getUI()).getItemPainter(tree, this).
              getPreferredSize(getPaintContext()));
  }

  /**
   *@undocumented
   */
  public final int getHeight()
  {
    Dimension dim = getSize();
    return dim.height;
  }

  /**
   *@undocumented
   */
  public int getIndex()
  {
    return _index;
  }

  /**
   *@undocumented
   */
  public DTreeItem getItem(int index)
  {
    return null;
  }

  /**
   *@undocumented
   */
  public DTreeItem getItemAt(int x, int y)
  {
    Dimension dim = getSize();
    // Only y is tested: the caller is expected to pass y relative to this item's top, and a leaf
    // covers the full row width.
    return ((y < dim.height) ?  this : null);
  }

  /**
   *@undocumented
   */
  public int getItemCount()
  {
    return 0;
  }

  /**
   *@undocumented
   */
  public DTreeItem getNextExpandedChild(DTreeItem item)
  {
    return null;
  }

  /**
   *@undocumented
   */
  public DTreeItem getParent()
  {
    return _parent;
  }

  /**
   *@undocumented
   */
  public int getSubTreeHeight()
  {
    return getSize().height;
  }

  /**
   *@undocumented
   */
  public int getSubTreeWidth()
  {
    return getSize().width;
  }

  /**
   *@undocumented
   */
  public int getSubTreeX()
  {
    return getX();
  }

  /**
   *@undocumented
   */
  public int getSubTreeY()
  {
    return getY();
  }

  /**
   *@undocumented
   */
  public DTree getTree()
  {
    DTreeItem parent = getParent();

    return ((parent == null) ?
             (DTree)null : parent.getTree());
  }

  /**
   *@undocumented
   */
  public int getX()
  {
    // Get depth
    int depth = 0;
    // Walks up the parent chain; getTree is only non-null when this chain ends at an item that
    // supplies the tree, so getX assumes the item is attached.
    for (DTreeItem parent = getParent();
         parent != null;
         parent = parent.getParent())
      depth++;

    // Get the indent widths
    DTree tree = getTree();
    int indentWidth = tree.getIndentWidth();
    int rootIndentWidth = _getRootIndentWidth(tree, indentWidth);

    // Depth counts ancestors, so a top-level child of the root has depth 1 and sits at the root
    // indent; e.g. root indent 4 and indent width 16 put a depth-3 item at 4 + 2*16 = 36.
    int x = rootIndentWidth + (depth - 1) * indentWidth;

    // We actually need to position the items differently for RTL:
    int readingDirection = tree.getActualReadingDirection();
    // Reading direction 2 is handled as right-to-left here: x is mirrored against the canvas width
    // so the item's right edge lands where its left edge would be in left-to-right.
    if (readingDirection == 2)
    {
      Dimension canvasSize = tree.getCanvasSize();
      // A depth-0 item has no parent, so the formula above would subtract one indent; it is pinned
      // to the root indent instead.
      if (depth == 0)
      {
        x = canvasSize.width - rootIndentWidth;
      }
      else
      {
        Dimension dim = getSize();
        // With canvas width 300, computed x 36 and item width 80, the mirrored x is 300 - 36 - 80
        // = 184.
        x = canvasSize.width - x - dim.width;
      }
    }
    else
    {
      // For left-to-right, root items should start at root insets
      if (depth == 0)
        x = rootIndentWidth;
    }

    return x;
  }

  /**
   *@undocumented
   */
  public final int getWidth()
  {
    Dimension dim = getSize();
    return dim.width;
  }

  /**
   *@undocumented
   */
  public boolean isExpandable()
  {
    return (getItemCount() > 0);
  }

  /**
   *@undocumented
   */
  public boolean isExpanded()
  {
    return false;
  }

  /**
   *@undocumented
   */
  public void itemAdded(DTreeItem parent, int index)
  {
    // Parent must be set before getTree is called, since the tree is found through the parent.
    _parent = parent;
    _index  = index;

    DTree tree = getTree();
    if (tree != null)
      tree.__fireAccessibleEvent(AccessibleContext.ACCESSIBLE_CHILD_PROPERTY, null, this);
  }

  /**
   *@undocumented
   */
  public void itemRemoved()
  {
    // The removal event fires while the parent is still set; clearing it first would make getTree
    // return null and drop the event.
    DTree tree = getTree();
    if (tree != null)
      tree.__fireAccessibleEvent(AccessibleContext.ACCESSIBLE_CHILD_PROPERTY, this, null);

    _parent = null;
  }

  /**
   *@undocumented
   */
  public void paint(Graphics g, boolean itemSelected, boolean hasFocus,
                    int width, int height)
  {
    DTree tree = getTree();
    ((TreeUI)tree.getUI()).getItemPainter(tree, this).
      paint(getPaintContext(itemSelected, hasFocus),
            g, 0, 0, width, height);
  }

  /**
   *@undocumented
   */
  public void processKeyEvent(KeyEvent e)
  {
    switch(e.getID())
    {
      case KeyEvent.KEY_PRESSED:
        keyPressed(e);
        break;

      case KeyEvent.KEY_RELEASED:
        keyReleased(e);
        break;
    }
  }

  /**
   *@undocumented
   */
  public void processMouseEvent(MouseEvent e)
  {
    switch(e.getID())
    {
      case MouseEvent.MOUSE_PRESSED:
        mousePressed(e);
        break;
    }
  }

  /**
   *@undocumented
   */
  public void setExpanded(boolean expanded)
  {
  }

  /**
   *@undocumented
   */
  public void setIndex(int index)
  {
    _index = index;
  }

  /**
   *@undocumented
   */
  public Component startEdit()
  {
    DTree tree = getTree();

    if (isEditable() && (tree != null))
    {
      // Grab an editor from the client property
      LWTextField editor =
        (LWTextField)tree.getClientProperty(_CLIENTPROP_EDITOR_KEY);

      if (editor == null)
      {
        editor = new LWTextField();
        // the editor is drawn without a border
        editor.setBorderPainter(null);
        tree.putClientProperty(_CLIENTPROP_EDITOR_KEY, editor);
      }

      editor.setText(getLabel());
      editor.setCanvasOrigin(0, 0);
      editor.selectAll();

      return editor;
    }

    return null;
  }

  /**
   *@undocumented
   */
  public String toString()
  {
    return (getClass().getName() +
            "[label=" + getLabel() +
            ",index=" + getIndex() + "]"); //NOTRANS
  }

  /**
   * Get the icon for this item.
   */
  abstract protected Image getIcon();

  /**
    * Get the label for this item.
    */
  abstract protected String getLabel();

  /**
   * Returns true if this item is editable.
   */
  protected boolean isEditable()
  {
    DTree tree = getTree();
    return ((tree != null) && tree.isEditable());
  }

  /**
   * Gets the PaintContext the Painter will use to paint this item.
   */
  protected final PaintContext getPaintContext()
  {
    return getPaintContext(false, false);
  }

  /**
   * This PaintContext will use DTreeBaseItem.getIcon() to return the
   * image, and getLabel() to return the text.
   */
  protected PaintContext getPaintContext(boolean selected, boolean focused)
  {
    // Selected or focused painting gets a fresh context each call; only the plain state is cached,
    // since its flags never change.
    if (selected || focused)
      return new ProxyContext(selected, focused);

    if (_defaultContext == null)
      _defaultContext = new ProxyContext(false, false);

    return _defaultContext;
  }

  /**
   *@undocumented
   */
  protected int getPaintState()
  {
    return 0;
  }

  /**
   *@undocumented
   */
  protected void keyPressed(KeyEvent e)
  {
    switch(e.getKeyCode())
    {
      // Enter without modifiers is consumed on press so the tree does not act on it; the action
      // happens on release.
      case KeyEvent.VK_ENTER:
        if (InputEventUtils.getMods(e) == 0)
          e.consume();
        break;
    }

    // Left collapses and Right expands in left-to-right trees; the keys swap when the reading
    // direction is 2.
    if (_isCollapseKey(e))
    {
      if (isExpandable())
      {
        if (isExpanded())
        {
          setExpanded(false);
          e.consume();
        }
      }
    }
    else
    if (_isExpandKey(e))
    {
      if (isExpandable())
      {
        if (!isExpanded())
        {
          setExpanded(true);
          e.consume();
        }
      }
    }

    switch(e.getKeyCode())
    {
      case KeyEvent.VK_ENTER:
        break;

      case KeyEvent.VK_MULTIPLY:
        break;

      default:
        break;
    }
  }

  //
  // Determines if the key collapses the item for the tree's
  // reading direction
  //
  private boolean _isCollapseKey(KeyEvent e)
  {
    DTree tree = getTree();
    int   code = e.getKeyCode();

    if(tree.getActualReadingDirection() == 2)
      return (code == KeyEvent.VK_RIGHT);

    return (code == KeyEvent.VK_LEFT);
  }

  //
  // Determines if the key expands the item for the tree's
  // reading direction
  //
  private boolean _isExpandKey(KeyEvent e)
  {
    DTree tree = getTree();
    int   code = e.getKeyCode();

    if(tree.getActualReadingDirection() == 2)
      return (code == KeyEvent.VK_LEFT);

    return (code == KeyEvent.VK_RIGHT);
  }

  /**
   *@undocumented
   */
  protected void keyReleased(KeyEvent e)
  {
    switch(e.getKeyCode())
    {
      case KeyEvent.VK_ENTER:
        if (InputEventUtils.getMods(e) == 0)
        {
          e.consume();
          // Activation runs before the expand toggle, so listeners see the item in its pre-toggle
          // state.
          activate();

          if (isExpandable())
            setExpanded(!isExpanded());
        }
        break;
    }
  }

  /**
   *@undocumented
   */
  protected void mousePressed(MouseEvent e)
  {
    DTree tree  = getTree();
    int   x     = e.getX();

    // Dont pass any events NOT INSIDE of the items
    if(InputEventUtils.isLeftMouseButton(e) &&
       (e.getClickCount() % 2 == 0) &&
       (x > 0 && x < getSize().width))
    {
      activate();

      if (isExpandable())
        setExpanded(!isExpanded());

      e.consume();
    }
  }

  /**
   * For internal use only.
   * @undocumented
   */
  protected AccessibleContext accessAccessibleContext()
  {
    return _accessibleContext;
  }



  private int _getRootIndentWidth(final DTree tree,
                                  final int   indentWidth)
  {
    int retVal = 0;
    ImmInsets insets = tree.getDecoration().getDecorationInsets(tree);

    if (insets != null)
      retVal = insets.left;

    return retVal;
  }

  // returns the "depth" of this item, i.e. how nested it is within the tree.
  private int _getDepth()
  {
    if (getTree() == null)
      return 0;

    DTreeRootItem root = getTree().getRoot();
    if (root == null)
      return 0;

    // Starts at 0 so the root itself has depth 0 and its direct children depth 1. If the root is
    // not an ancestor, the loop ends at null and counts the whole chain.
    int depth = 0;
    DTreeItem item = this;
    while ((item != root) && (item != null))
    {
      item = item.getParent();
      ++depth;
    }

    return depth;
  }

  private class AccessibleItem extends AccessibleContext
                               implements AccessibleAction,
                                          AccessibleSelection,
                                          AccessibleComponent
  {

    // JavaDoc: none
    public String getAccessibleName()
    {
      String name = this.accessibleName;
      // An explicitly set name wins; otherwise one is built from depth, optional type and label. A
      // null label gives a null name.
      if ((name == null) || "".equals(name))
      {
        String type = DTreeBaseItem.this.getAccessibleType();
        String depth = IntegerUtils.getString(_getDepth());
        String label = DTreeBaseItem.this.getLabel();

        if (label == null)
        {
          name = null;
        }
        else
        {
          if (type == null)
          {
            name = _getTranslatedString(_LEVEL_LABEL);
            // The bundle pattern takes the depth as argument 0 and the label as argument 1; with a
            // type, the type becomes argument 1 and the label argument 2.
            name = new MessageFormat(name).format(new Object[] {depth, label});
          }
          else
          {
            name = _getTranslatedString(_LEVEL_TYPE_LABEL);
            name = new MessageFormat(name).format(new Object[] {depth, type, label});
          }
        }
      }

      return name;
    }

    // JavaDoc: none
    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.LABEL;
    }

    // JavaDoc: none
    public AccessibleStateSet getAccessibleStateSet()
    {
      AccessibleStateSet set = new AccessibleStateSet();
      DTree tree = DTreeBaseItem.this.getTree();
      DTreeItem thisItem = DTreeBaseItem.this;
      DTreeItem focusedItem = (tree == null) ? null : tree.getFocusedItem();

      set.add(AccessibleState.TRANSIENT);
      set.add(AccessibleState.VISIBLE);


      if (isShowing())
        set.add(AccessibleState.SHOWING);
      if ((tree != null) && tree.isEnabled())
        set.add(AccessibleState.ENABLED);
      set.add(AccessibleState.FOCUSABLE);
      if ((tree != null) && (focusedItem == thisItem))
        set.add(AccessibleState.FOCUSED);
      set.add(AccessibleState.SELECTABLE);
      if ((tree != null) && tree.getSelection().isSelected(thisItem))
        set.add(AccessibleState.SELECTED);
      if (DTreeBaseItem.this.isExpandable())
        set.add(AccessibleState.EXPANDABLE);
      if (DTreeBaseItem.this.isExpanded())
        set.add(AccessibleState.EXPANDED);
      else if (DTreeBaseItem.this.isExpandable())
        set.add(AccessibleState.COLLAPSED);
      if (thisItem == focusedItem)
        set.add(AccessibleState.ACTIVE);
      // no RESIZABLE nor MOVABLE

      return set;
    }

    // JavaDoc: none
    public Accessible getAccessibleParent()
    {
      DTreeItem parent = DTreeBaseItem.this.getParent();
      if (parent instanceof Accessible)
        return (Accessible) parent;

      return DTreeBaseItem.this.getTree();
    }

    // JavaDoc: none
    public int getAccessibleIndexInParent()
    {
      return DTreeBaseItem.this.getIndex();
    }

    // JavaDoc: none
    public int getAccessibleChildrenCount()
    {
      return DTreeBaseItem.this.getItemCount();
    }

    // JavaDoc: none
    public Accessible getAccessibleChild(int i)
    {
      if ((i < 0) || (i >= DTreeBaseItem.this.getItemCount()))
        return null;

      DTreeItem item = DTreeBaseItem.this.getItem(i);
      if (item instanceof Accessible)
        return (Accessible) item;

      return null;
    }

    // JavaDoc: none
    public Locale getLocale()
    {
      return DTreeBaseItem.this.getTree().getLocale();
    }

    // JavaDoc: none
    public AccessibleAction getAccessibleAction()
    {
      return this;
    }

    // JavaDoc: none
    public AccessibleComponent getAccessibleComponent()
    {
      return this;
    }

    // JavaDoc: none
    public AccessibleSelection getAccessibleSelection()
    {
      return this;
    }

    // AccessibleAction methods


    // JavaDoc: none
    public int getAccessibleActionCount()
    {
      return _ACTION_COUNT;
    }

    // JavaDoc: none
    public String getAccessibleActionDescription(int i)
    {
      String desc = null;
      switch (i)
      {
        case _ACTION_ACTIVATE:
          desc = "ACTIVATE";
          break;
        case _ACTION_TOGGLE_EXPAND:
          desc = "TOGGLE_EXPAND";
          break;
        case _ACTION_TOGGLE_SELECTED:
          desc = "TOGGLE_SELECTED";
          break;
        case _ACTION_EDIT:
          desc = "EDIT";
          break;
        case _ACTION_COMMIT_EDIT:
          desc = "COMMIT_EDIT";
          break;
        case _ACTION_CANCEL_EDIT:
          desc = "CANCEL_EDIT";
          break;
      }
      // Indices outside 0 to 5 give null rather than a bundle lookup.
      return (desc == null) ? null : _getTranslatedString(desc);
    }

    // JavaDoc: none
    public boolean doAccessibleAction(int i)
    {
      boolean success = false;

      DTree tree = DTreeBaseItem.this.getTree();
      DTreeItem thisItem = DTreeBaseItem.this;

      switch (i)
      {
        case _ACTION_ACTIVATE:
          DTreeBaseItem.this.activate();
          success = true;
          break;
        case _ACTION_TOGGLE_EXPAND:
          if (DTreeBaseItem.this.isExpandable())
          {
            boolean wasExpanded = DTreeBaseItem.this.isExpanded();
            DTreeBaseItem.this.setExpanded(!wasExpanded);
            // Success is reported only if the state really changed, since a subclass may ignore
            // setExpanded.
            if (DTreeBaseItem.this.isExpanded() != wasExpanded)
              success = true;
          }
          break;
        case _ACTION_TOGGLE_SELECTED:
          // Toggling selection always reports success.
          tree.getSelection().toggleItem(thisItem);
          success = true;
          break;
        case _ACTION_EDIT:
          if (tree.isEditable())
            success = tree.startEdit(thisItem);
          break;
        case _ACTION_COMMIT_EDIT:
          if (tree.isEditing())
          {
            tree.commitEdit();
            success = true;
          }
          break;
        case _ACTION_CANCEL_EDIT:
          if (tree.isEditing())
          {
            tree.cancelEdit();
            success = true;
          }
          break;
      }

      return success;
    }

    // AccessibleSelection methods


    // JavaDoc: none
    public int getAccessibleSelectionCount()
    {
      DTree tree = DTreeBaseItem.this.getTree();
      DTreeItem thisItem = DTreeBaseItem.this;

      int count = 0;

      // Do not require the set to be sorted or coalesced.
      // In that case, every range must be examined.
      DTreeRangeSet ranges = tree.getSelection().getSelectionRanges();
      int last = ranges.getCount();
      for (int i = 0; i < last; i++)
      {
        DTreeRange range = ranges.getRange(i);
        if (range.getParent() == thisItem)
          count += range.getCount();
      }

      return count;
    }

    // JavaDoc: none
    public Accessible getAccessibleSelection(int i)
    {
      DTree tree = DTreeBaseItem.this.getTree();
      DTreeItem thisItem = DTreeBaseItem.this;

      // Do not require the set to be sorted or coalesced.
      DTreeRangeSet ranges = tree.getSelection().getSelectionRanges();
      int last = ranges.getCount();
      for (int j = 0; j < last; j++)
      {
        DTreeRange range = ranges.getRange(j);
        if (range.getParent() == thisItem)
        {
          int count = range.getCount();
          // i is an index across this item's selected children; each range's count is subtracted
          // until i falls inside a range. E.g. ranges of 3 and 2 with i = 4 give the second
          // range's start + 1.
          if (i < count)
          {
            DTreeItem selItem = DTreeBaseItem.this.getItem(range.getStartIndex() + i);
            if (selItem instanceof Accessible)
              return (Accessible) selItem;

            return null;
          }
          i -= count;
        }
      }

      return null;
    }

    // JavaDoc: none
    public boolean isAccessibleChildSelected(int i)
    {
      DTree tree = DTreeBaseItem.this.getTree();
      DTreeItem thisItem = DTreeBaseItem.this;

      return tree.getSelection().isSelected(DTreeBaseItem.this.getItem(i));
    }

    // JavaDoc: none
    public void addAccessibleSelection(int i)
    {
      DTreeSelection selection = DTreeBaseItem.this.getTree().getSelection();

      DTreeItem childItem = DTreeBaseItem.this.getItem(i);
      if (!selection.isSelected(childItem))
        selection.toggleItem(childItem);
    }

    // JavaDoc: none
    public void removeAccessibleSelection(int i)
    {
      DTreeSelection selection = DTreeBaseItem.this.getTree().getSelection();

      DTreeItem childItem = DTreeBaseItem.this.getItem(i);
      if (selection.isSelected(childItem))
        selection.toggleItem(childItem);
    }

    // JavaDoc: none
    public void clearAccessibleSelection()
    {
      DTree tree = DTreeBaseItem.this.getTree();
      DTreeItem thisItem = DTreeBaseItem.this;
      DTreeSelection selection = tree.getSelection();

      // Keep every selected range that does not belong to this item.
      DTreeRangeSet selRanges = selection.getSelectionRanges();
      int last = selRanges.getCount();
      DTreeRangeSet newRanges = new DTreeRangeSet();
      for (int i = 0; i < last; i++)
      {
        DTreeRange range = selRanges.getRange(i);
        if (range.getParent() != thisItem)
          newRanges.addRange(range);
      }
      selection.setSelectionRanges(newRanges);
    }

    // JavaDoc: none
    public void selectAllAccessibleSelection()
    {
      DTreeSelection selection = DTreeBaseItem.this.getTree().getSelection();

      // Adds one range covering every child on top of the current selection, without removing
      // overlapping ranges.
      DTreeRangeSet newRanges = selection.getSelectionRanges();
      DTreeRange range = new DTreeRange(DTreeBaseItem.this,
                                        0,
                                        DTreeBaseItem.this.getItemCount());
      newRanges.addRange(range);
      selection.setSelectionRanges(newRanges);
    }

    // AccessibleComponent methods


    // JavaDoc: none
    public Color getBackground()
    {
      return DTreeBaseItem.this.getPaintContext().getPaintBackground();
    }

    // JavaDoc: none
    public void setBackground(Color c)
    {
      // doesn't make sense to set background for an item
    }

    // JavaDoc: none
    public Color getForeground()
    {
      return DTreeBaseItem.this.getPaintContext().getPaintForeground();
    }

    // JavaDoc: none
    public void setForeground(Color c)
    {
      // doesn't make sense to set foreground for an item
    }

    // JavaDoc: none
    public Cursor getCursor()
    {
      Cursor cursor = DTreeBaseItem.this.getTree().getCursor();
      return ((cursor == null) ? Cursor.getDefaultCursor() : cursor);
    }

    // JavaDoc: none
    public void setCursor(Cursor cursor)
    {
      // doesn't make sense to set cursor for an item
    }

    // JavaDoc: none
    public Font getFont()
    {
      return DTreeBaseItem.this.getPaintContext().getPaintFont();
    }

    // JavaDoc: none
    public void setFont(Font f)
    {
      // doesn't make sense to set font for an item
    }

    // JavaDoc: none
    public FontMetrics getFontMetrics(Font f)
    {
      return DTreeBaseItem.this.getPaintContext().getFontMetrics(f);
    }

    // JavaDoc: none
    public boolean isEnabled()
    {
      // bit 1 of the paint state marks a disabled item
      return ((DTreeBaseItem.this.getPaintState() & 1) == 0);
    }

    // JavaDoc: none
    public void setEnabled(boolean b)
    {
      // doesn't make sense to set enabled for an item
    }

    // JavaDoc: none
    public boolean isVisible()
    {
      return true;
    }

    // JavaDoc: none
    public void setVisible(boolean b)
    {
      // doesn't make sense to set visible for an item
    }

    // JavaDoc: none
    public boolean isShowing()
    {
      DTree tree = DTreeBaseItem.this.getTree();
      if (tree == null)
        return false;

      return (tree.isShowing() && DTree.isItemVisible(DTreeBaseItem.this));
    }

    // JavaDoc: none
    public boolean contains(Point p)
    {
      // no need to check isShowing, b/c a call with an invalid point would return false anyway
      Dimension size = getSize();
      if (size == null)
        return false;

      return ((p.x >= 0) && (p.x < size.width) && (p.y >= 0) && (p.y < size.height));
    }

    // For accessibility purposes, it is treated as though the tree itself is not scrollable.
    // Thus, all locations and bounds are calculated in the tree's view (canvas) coords rather
    // than in its original (non-scrolled) coords.


    // JavaDoc: none
    public Point getLocationOnScreen()
    {
      if (!isShowing())
        return null;

      DTree tree = DTreeBaseItem.this.getTree();
      // The item's x and y are added to the tree's screen location, then shifted by the canvas
      // origin so the result is in scrolled view coordinates.
      Point loc = tree.getLocationOnScreen();
      loc.x += DTreeBaseItem.this.getX();
      loc.y += DTreeBaseItem.this.getY();
      loc.translate(tree.getCanvasOriginX(), tree.getCanvasOriginY());

      return loc;
    }

    // JavaDoc: none
    public Point getLocation()
    {
      DTreeItem ancestor = DTreeBaseItem.this.getParent();
      if (ancestor == null)
        return new Point(0, 0);

      // The location is relative to the parent item; with no parent it is the origin.
      return new Point(DTreeBaseItem.this.getX() - ancestor.getX(),
                       DTreeBaseItem.this.getY() - ancestor.getY());
    }

    // JavaDoc: none
    public void setLocation(Point p)
    {
      // doesn't make sense to set a position for an item
    }

    // JavaDoc: none
    public Rectangle getBounds()
    {
      if (!isShowing())
        return null;

      Dimension size = getSize();

      DTreeItem ancestor = DTreeBaseItem.this.getParent();
      int ax = (ancestor == null) ? 0 : ancestor.getX();
      int ay = (ancestor == null) ? 0 : ancestor.getY();

      return new Rectangle(DTreeBaseItem.this.getX() - ax,
                           DTreeBaseItem.this.getY() - ay,
                           size.width, size.height);
    }

    // JavaDoc: none
    public void setBounds(Rectangle r)
    {
      // doesn't make sense to set bounds for an item
    }


    // Without a parent, returns the tree's inner size.
    // JavaDoc: none
    public Dimension getSize()
    {
      // A parentless item, the root, stands for the whole tree area, so it reports the tree's
      // inner size.
      if (DTreeBaseItem.this.getParent() == null)
        return DTreeBaseItem.this.getTree().getInnerSize();
      else
        return DTreeBaseItem.this.getSize();
    }

    // JavaDoc: none
    public void setSize(Dimension d)
    {
      // doesn't make sense to set a size for an item
    }

    // JavaDoc: none
    public Accessible getAccessibleAt(Point p)
    {
      // The point is relative to this item's location.
      DTree tree = DTreeBaseItem.this.getTree();

      // p is relative to this item; adding this item's parent-relative location gives the point
      // passed to the tree's hit test, and only hits within this item's subtree are returned.
      Point pos = getLocation();
      DTreeItem item = tree.getItemAt(pos.x + p.x, pos.y + p.y);
      if (DTree.isItemDescendent(item, DTreeBaseItem.this))
      {
        if (item instanceof Accessible)
          return (Accessible) item;
      }

      return null;
    }

    // JavaDoc: none
    public boolean isFocusTraversable()
    {
      return true;
    }

    // JavaDoc: none
    public void requestFocus()
    {
      if (isFocusTraversable())
      {
        DTree tree = DTreeBaseItem.this.getTree();
        // Focus goes to the tree first, then the focused item is set, so the item becomes the
        // tree's focused item.
        tree.requestFocus();
        tree.setFocusedItem(DTreeBaseItem.this);
      }
    }

    // JavaDoc: none
    public void addFocusListener(FocusListener l)
    {
      // doesn't make sense for an item
    }

    // JavaDoc: none
    public void removeFocusListener(FocusListener l)
    {
      // doesn't make sense for an item
    }


    // Returns a translated string for the specified key.
    private String _getTranslatedString(String key)
    {
      // The bundle is looked up on every call, using the translation locale derived from the
      // tree's locale or a default.
      return ResourceBundle.getBundle(_ACCESSIBILITY_BUNDLE,
                                      LocaleUtils.getTranslationLocale(
                                        LocaleUtils.getDefaultableLocale(DTreeBaseItem.this.getTree())
                                      )).getString(key);
    }

  } // End AccessibleItem


  //////////////////////////////////////////////////////////////////////////
  //
  // Our own class to proxy the callbacks back to this object.
  //
  //////////////////////////////////////////////////////////////////////////

  private class ProxyContext extends PaintContextProxy
  {
    public ProxyContext(boolean selected, boolean focused)
    {
      _selected = selected;
      _focused = focused;
    }

    public float getInteriorAlignmentX()
    {
      return 0.0f;
    }

    public float getInteriorAlignmentY()
    {
      return 0.5f;
    }

    public Object getPaintData(Object key)
    {
      if ((key == null) || (key == PaintContext.LABEL_KEY))
      {
        return DTreeBaseItem.this.getLabel();
      }
      else
      if (key == PaintContext.IMAGE_KEY)
      {
        return DTreeBaseItem.this.getIcon();
      }

      return super.getPaintData(key);
    }

    public int getPaintState()
    {
      // Combines the proxied context's state with this item's own state, then forces the selection
      // and focus bits from the flags this proxy was built with, so a cached unselected context
      // never reports focus even if the tree's context does.
      int state = super.getPaintState() | DTreeBaseItem.this.getPaintState();

      // 0x80 marks selection, 0x20 marks focus
      if (_selected)
        state |= 0x80;
      if (_focused)
        state |= 0x20;
      else
        state &= ~0x20;
      return state;
    }

    protected PaintContext getPaintContext()
    {
      return DTreeBaseItem.this.getTree().getPaintContext();
    }

    private boolean _selected;
    private boolean _focused;
  }


  /**
   * Parent and index are transient and set again by itemAdded when the item is attached to a tree.
   */
  private transient DTreeItem      _parent;
  private transient int            _index;

  private transient ProxyContext   _defaultContext;

  private static final String _CLIENTPROP_EDITOR_KEY = "dTreeBaseItemEditor";

  /**
   * Must match the number of action indices below, which run from 0 to 5.
   */
  static final int _ACTION_COUNT           = 6;

  // action indices
  static final int _ACTION_ACTIVATE        = 0;
  static final int _ACTION_TOGGLE_EXPAND   = 1;
  static final int _ACTION_TOGGLE_SELECTED = 2;
  static final int _ACTION_EDIT            = 3;
  static final int _ACTION_COMMIT_EDIT     = 4;
  static final int _ACTION_CANCEL_EDIT     = 5;


  // pattern keys for the accessible name of an item
  static final String _LEVEL_LABEL = "DTREEITEM_LEVEL_LABEL"; //NOTRANS
  static final String _LEVEL_TYPE_LABEL = "DTREEITEM_LEVEL_TYPE_LABEL"; //NOTRANS

  static final String _ACCESSIBILITY_BUNDLE =
    "oracle.ewt.access.resource.AccessibilityBundle"; //NOTRANS

  private transient AccessibleContext   _accessibleContext;
  private String                        _accessibleType;
}
