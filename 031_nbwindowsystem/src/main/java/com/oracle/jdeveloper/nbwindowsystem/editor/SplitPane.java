/*
 * Hosts one editor at a time, chosen from a list of editor states, inside a Swing panel. The panel
 * has a tab strip for switching editors, a scroll pane wrapped in a JXLayer for scrollable
 * editors, optional fixed and scrollable margins, a mini toolbar, a bottom component, and two
 * splitter handles that ask the enclosing TabGroup to split. setSplitPaneState binds the state's
 * list model to the tabs. A tab selection then goes through setCurrentEditorStatePos, which
 * detaches the current editor (saving scroll models and the focused child) and attaches the new
 * one (registering the view and pulling its GUI pieces and attributes). The attach sets
 * _pendingEditorShown, so the next doLayout completes the attach, positions every child by hand in
 * one of two layouts (tabs on top or at the bottom), and fires editorShown. While an editor is
 * attached, its property change events are routed into the when* handlers, which update
 * scrollbars, colours and margins.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.JDevTopComponent;
import com.oracle.jdeveloper.nbwindowsystem.NbEditorContainer;
import com.oracle.jdeveloper.nbwindowsystem.NbEditorManager;
import com.oracle.jdeveloper.nbwindowsystem.NbMainWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultListModel;
import javax.swing.FocusManager;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeConstants;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.DoubleClickTrigger;
import oracle.ide.controls.customtab.CustomTab;
import oracle.ide.controls.customtab.DefaultCustomTabPage;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.util.JDK;
import oracle.ide.view.TitledContainer;
import oracle.ideimpl.controls.ScrollableCustomTab;
import oracle.javatools.ui.GraphicsUtils;
import oracle.javatools.ui.themes.Themes;

import org.jdesktop.jxlayer.JXLayer;
import org.netbeans.core.windows.ModeImpl;
import org.netbeans.core.windows.WindowManagerImpl;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;

/**
 * Listens to mouse events from its own splitters and tab strip, and to property changes from each
 * attached editor that EditorUtil does not report as an old editor.
 */
final public class SplitPane
  extends JPanel
  implements TitledContainer, MouseListener, MouseMotionListener, PropertyChangeListener {
  /**
   * Smallest width the horizontal scrollbar gets in the bottom-tab layout; the tab strip absorbs
   * any shortfall, so when space is tight it is the tabs that shrink.
   */
  private static final int MIN_HORZSB_WIDTH = 75;
  /**
   * A released splitter drag must land at least this many pixels inside the editor's bounds on
   * both sides. A double click splits only when the editor is at least twice this size along the
   * split axis.
   */
  private static final int SPLIT_DRAG_BOUNDS_THRESHHOLD = 25;

  /**
   * Shared counter that gives each instance its _id; within this class _id only appears in
   * toString.
   */
  private static int _splitPaneID = 0;
  private final int _id;

  /**
   * Null until setSplitPaneState is called. getCurrentEditor, savePaneState, loadPaneState and the
   * tab handlers dereference it directly, so they require a state to be bound.
   */
  private SplitPaneState _splitPaneState;
  
  private final JScrollPane _scrollPane;
  /**
   * This layer, not the scroll pane, is added to the panel, and it becomes _editorComponent
   * whenever a scrollable editor is attached.
   */
  private final JXLayer<JScrollPane> _scrollLayer;

  /**
   * Taken from the scroll pane and added to this panel in the constructor, which reparents it, so
   * doLayout positions it next to the margins rather than the scroll pane doing so.
   */
  private final JScrollBar _nativeVertScrollBar;
  /**
   * Holds either the native bar or an editor-supplied custom component, and is null after a
   * detach. Comparing it against the native bar decides whether scroll models are saved and
   * restored and whether increments are applied.
   */
  private Component _installedVertScrollBar;
  /**
   * Set only through setVertSplitterVisible; decides whether layout reserves the splitter's
   * preferred height. The splitter's own visibility is set separately in setEditorComponent.
   */
  private boolean _vertSplitterVisible;
  private final Splitter _vertSplitter;
  
  private final JScrollBar _nativeHorzScrollBar;
  private Component _installedHorzScrollBar;
  private boolean _horzSplitterVisible;
  private final Splitter _horzSplitter;
  
  final CustomTab _editorTabs;
  private final ScrollableCustomTab _scrollableCustomTab;
  
  private final JPanel _bottomPanel;
  
  /**
   * -1 means nothing is selected yet. Because setCurrentEditorStatePos skips requests equal to
   * this value, resetting it to -1 forces the next switch to run.
   */
  private int _currentEditorStatePos = -1;
  
  private Component _leftMargin;
  private Component _rightMargin;
  private Component _topMargin;
  private Component _bottomMargin;
  private Component _editorComponent;
  private Component _editorButtons;
  
  /**
   * Last drag position in this panel's coordinates; the XOR line drawn at this point is redrawn to
   * erase it before a new one is drawn.
   */
  private Point _ptDragSplitter;
  private DoubleClickTrigger _splitTrigger = new DoubleClickTrigger();
  /**
   * Set by attachCurrentEditor. The next doLayout attaches the GUI if it is still missing, updates
   * actions, and fires editorShown once after bounds are set, then clears the flag.
   */
  private boolean _pendingEditorShown;

  private Component _bottomComponent;
  /**
   * Guards riseEditorShown and riseEditorHidden so their calls alternate; it is one flag per pane,
   * not one per editor.
   */
  private boolean editorShown;

  
  public SplitPane() {
    // Post-increment gives the first pane id 0, the next 1, and so on.
    _id = _splitPaneID++;
    
    setOpaque(false);
  
    // Editor manager option 1 selects tabs on top. The same option picks doLayoutTopTabs and the
    // polyline border in paintBorder, so all three stay consistent.
    if (NbEditorManager.getEditorManagerOption(1)) {
      _scrollableCustomTab = new ScrollableCustomTab(SwingConstants.TOP);
    } else {
      _scrollableCustomTab = new ScrollableCustomTab(SwingConstants.BOTTOM);
    }
    _editorTabs = _scrollableCustomTab.getCustomTab();
    _editorTabs.setOffsetSelected(0);
    _editorTabs.setMinTabWidth(30);
    _editorTabs.setOpaque(false);
    _editorTabs.setShowIcons(false);
    final boolean gradientHighlight = NbEditorManager.getEditorManagerOption(4);
    _editorTabs.setGradientHighlight(gradientHighlight);
    // If the selected page refuses the switch, tries every other page in index order and selects
    // the first that accepts. For example, with pages 0..2 and page 1 refused, it tries 0 and then
    // 2. The nested setSelectedPage fires this listener again, but by then
    // setCurrentEditorStatePos has stored that index, so the re-entry returns true at once. If no
    // page accepts, the selection stays on the refused page.
    _editorTabs.addSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          int selectedPage = _editorTabs.getSelectedPage();
          boolean canSwitch = setCurrentEditorStatePos(selectedPage);
          if (!canSwitch) {
            int pageCount = _editorTabs.getPageCount();
            for (int i = 0; i < pageCount; i++) {
              if (selectedPage != i) {
                boolean ret = setCurrentEditorStatePos(i);
                if (ret) {
                  _editorTabs.setSelectedPage(i);
                  break;
                }
              }
            }
          }
        }
      });
    // Presses on the tab strip focus the current editor through the manager; clicks reach
    // mouseClicked.
    _editorTabs.addMouseListener(this);
    add(_scrollableCustomTab);

    // Both splitters report to this panel's mouse handlers, which draw the XOR drag line and
    // request the split.
    _vertSplitter = new Splitter(0);
    add(_vertSplitter);
    _vertSplitter.addMouseListener(this);
    _vertSplitter.addMouseMotionListener(this);

    _horzSplitter = new Splitter(1);
    add(_horzSplitter);
    _horzSplitter.addMouseListener(this);
    _horzSplitter.addMouseMotionListener(this);

    _scrollPane = new JScrollPane();
    // An empty border, so only the lines drawn by paintBorder and the bottom panel frame the
    // content.
    _scrollPane.setBorder(BorderFactory.createEmptyBorder());
    
    _scrollLayer = new JXLayer<JScrollPane>(_scrollPane, new CustomMouseScrollableUI());
    add(_scrollLayer);    

    _nativeVertScrollBar = _scrollPane.getVerticalScrollBar();
    add(_nativeVertScrollBar);

    _nativeHorzScrollBar = _scrollPane.getHorizontalScrollBar();
    add(_nativeHorzScrollBar);

    // Whenever the scroll pane is resized, re-reads unit and block increments from the current
    // editor's attributes by passing null. Each handler acts only while the native bar is the
    // installed one, so before any editor is attached this does nothing.
    _scrollPane.addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
          whenHorizontalBlockIncrementChanges(null);
          whenVerticalBlockIncrementChanges(null);
          
          whenHorizontalUnitChanges(null);
          whenVerticalUnitChanges(null);
        }
      });

    _bottomPanel = new JPanel();
    _bottomPanel.setOpaque(false);
    final Border normalBottomBorder = BorderFactory.createLineBorder(IdeConstants.COLOR_IDE_LINES);
    // The border is chosen on every query. Unthemed panes use a plain line border. Themed panes
    // use a line in the focus-dependent border colour when the tab group is focused, and otherwise
    // an empty 1-pixel border, which keeps the same 1-pixel insets so the layout does not shift on
    // focus changes.
    _bottomPanel.setBorder(new DelegatingBorder() {
        @Override
        protected Border getDelegate() {
          Border ret;
          if (!Themes.isThemed()) {
            ret = normalBottomBorder;
          } else {
            // getTabGroup assumes the grandparent is a TabGroup, so this border needs the pane to
            // be mounted.
            TabGroup tabGroup = SplitPane.this.getTabGroup();
            if (tabGroup.isFocused()) {
              ret = BorderFactory.createLineBorder(SplitPane.this.getBorderColor());
            } else {
              ret = BorderFactory.createEmptyBorder(1, 1, 1, 1);
            }
          }
          return ret;
        }
      });
    add(_bottomPanel);

    // Once the viewport grows beyond the primary screen in either dimension, switches it to simple
    // scroll mode and removes the listener, so the switch happens at most once per viewport.
    if (JDK.HAS_BUG_4699831) {
      final Dimension primaryScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
      final JViewport viewport = _scrollPane.getViewport();
      viewport.addComponentListener(new ComponentAdapter() {
          public void componentResized(ComponentEvent e) {
            Dimension viewportSize = viewport.getSize();
            if ((viewportSize.getWidth() > primaryScreenSize.getWidth()) ||
                (viewportSize.getHeight() > primaryScreenSize.getHeight())) {
              viewport.removeComponentListener(this);
              viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
            }
          }
        });
    }
  }

  public String toString() {
    return "SplitPane[" + _id + ";" + _splitPaneState + "]";
  }
  
  public CustomTab getEditorTabs() {
    return _editorTabs;
  }

  /**
   * Package-private accessor used by the layout and attach code; returns null until a state is
   * bound.
   */
  SplitPaneState getSplitPaneState() {
    return _splitPaneState;
  }

  /**
   * Rebinding first detaches the current editor and resets the position to -1, so the switch that
   * follows is not skipped as unchanged. The model is set before the switch because
   * setCurrentEditorStatePos ends by selecting that page in the tab strip. Each page is then
   * enabled from its state, and the tab strip is hidden when there is exactly one editor and
   * manager option 2 is on.
   */
  void setSplitPaneState(SplitPaneState splitPaneState) {
    if (_splitPaneState != null) {
      detachCurrentEditor();
      _editorTabs.setModel(null);
      _currentEditorStatePos = -1;
    }
    
    _splitPaneState = splitPaneState;
    if (_splitPaneState != null) {
      DefaultListModel editorsModel = _splitPaneState.getEditorsModel();
      _editorTabs.setModel(editorsModel);

      int currentEditorStatePos = _splitPaneState.getCurrentEditorStatePos();
      setCurrentEditorStatePos(currentEditorStatePos);

      int nbrEditorStates = _splitPaneState.getEditorStateCount();
      for (int i = 0; i < nbrEditorStates; i++) {
        EditorState editorState = _splitPaneState.getEditorState(i);

        // Assumes page i of the tab model corresponds to editor state i and is a
        // DefaultCustomTabPage.
        DefaultCustomTabPage page = (DefaultCustomTabPage) _editorTabs.getPage(i);
        page.setEnabled(editorState.isEnabled());
      }
      
      boolean showEditorsTab = true;
      if ((nbrEditorStates == 1) && NbEditorManager.getEditorManagerOption(2))
        showEditorsTab = false;
      _scrollableCustomTab.setVisible(showEditorsTab);
    }
  }

  /**
   * The row header scrolls vertically together with the view; null removes it.
   */
  private void setScrollableLeftMargin(Component margin) {
    if (margin == null)
      _scrollPane.setRowHeader(null);
    else 
      _scrollPane.setRowHeaderView(margin);
  }

  /**
   * The column header scrolls horizontally together with the view; null removes it.
   */
  private void setScrollableTopMargin(Component margin) {
    if (margin == null)
      _scrollPane.setColumnHeader(null);
    else 
      _scrollPane.setColumnHeaderView(margin);
  }
  
  /**
   * Fixed margins are direct children of this panel outside the scroll pane. The old margin is
   * removed before the new one is added, so at most one child per side exists.
   */
  private void setFixedLeftMargin(Component margin) {
    if (_leftMargin != null) 
      remove(_leftMargin);
    _leftMargin = margin;
    if (_leftMargin != null) 
      add(_leftMargin);
  }
  
  private void setFixedRightMargin(Component margin) {
    if (_rightMargin != null) 
      remove(_rightMargin);
    _rightMargin = margin;
    if (_rightMargin != null) 
      add(_rightMargin);
  }

  private void setFixedTopMargin(Component margin) {
    if (_topMargin != null)
      remove(_topMargin);
    _topMargin = margin;
    if (_topMargin != null)
      add(_topMargin);
  }

  private void setFixedBottomMargin(Component margin) {
    if (_bottomMargin != null) 
      remove(_bottomMargin);
    _bottomMargin = margin;
    if (_bottomMargin != null) 
      add(_bottomMargin);
  }

  private void setEditorButtons(Component editorButtons) {
    if (_editorButtons != null)
      remove(_editorButtons);
    _editorButtons = editorButtons;
    if (_editorButtons != null)
      add(_editorButtons);
  }
  
  /**
   * _bottomPanel is removed and re-added after the new component so it stays last in child order.
   * Because Swing paints later children beneath earlier ones, the bottom panel stays behind the
   * component it overlaps in the bottom row.
   */
  private void setBottomComponent(Component bottomComponent) {
    if (_bottomComponent != null)
      remove(_bottomComponent);
    _bottomComponent = bottomComponent;
    if (_bottomComponent != null) {
      remove(_bottomPanel);
      add(_bottomComponent);
      add(_bottomPanel);
    }
  }
  
  /**
   * A scrollable editor becomes the viewport's view, and the layer becomes _editorComponent. The
   * native bars are shown unless the editor supplies custom ones, which are added as children
   * (re-adding _bottomPanel after a custom horizontal bar keeps it underneath). A non-scrollable
   * editor is added directly and the native bars are hidden. In that case _installed* only changes
   * when a custom bar is given; otherwise it keeps the null set by detachCurrentEditor.
   */
  private void setEditorComponent(Component component, 
                                  boolean inScrollPane,
                                  Component customHorzScrollbar,
                                  Component customVertScrollbar) {
    if (inScrollPane) {
      JViewport viewport = _scrollPane.getViewport();
      if (component != null) {
        Dimension componentSize = component.getSize();
        component.setSize(componentSize.width - 1, componentSize.height);
      }
      viewport.setView(component);
      _scrollLayer.setVisible(true);
      _editorComponent = _scrollLayer;

      if (customHorzScrollbar == null) {
        _installedHorzScrollBar = getNativeHorzScrollBar();
        _installedHorzScrollBar.setVisible(true);
      } else {
        _installedHorzScrollBar = customHorzScrollbar;
        remove(_bottomPanel);
        add(customHorzScrollbar);
        add(_bottomPanel);
      }
      if (customVertScrollbar == null) {
        _installedVertScrollBar = getNativeVertScrollBar();
        _installedVertScrollBar.setVisible(true);
      } else {
        _installedVertScrollBar = customVertScrollbar;
        add(customVertScrollbar);
      }
    } else {
      _scrollLayer.setVisible(false);
      getNativeHorzScrollBar().setVisible(false);
      if (customHorzScrollbar != null) {
        remove(_bottomPanel);
        _installedHorzScrollBar = customHorzScrollbar;
        add(customHorzScrollbar);
        add(_bottomPanel);
      }
      
      getNativeVertScrollBar().setVisible(false);
      if (customVertScrollbar != null) {
        _installedVertScrollBar = customVertScrollbar;
        add(_installedVertScrollBar);
      }
      _editorComponent = component;
      add(_editorComponent);
    }

    // Each splitter is visible only while a visible scrollbar is installed next to it, since the
    // layouts place them in that scrollbar's row or column.
    _horzSplitter.setVisible(_installedHorzScrollBar != null && _installedHorzScrollBar.isVisible());
    _vertSplitter.setVisible(_installedVertScrollBar != null && _installedVertScrollBar.isVisible());
  }
  
  /**
   * Only stores the flag; no relayout is triggered here, so the change shows on the next doLayout.
   */
  public void setVertSplitterVisible(boolean vertSplitterVisible) {
    this._vertSplitterVisible = vertSplitterVisible;
  }
  
  public void setHorzSplitterVisible(boolean horzSplitterVisible) {
    this._horzSplitterVisible = horzSplitterVisible;
  }
  
  /**
   * Returns null when the bound state has no current editor state; it requires a state to be
   * bound.
   */
  public Editor getCurrentEditor() {
    Editor ret = null;
    SplitPaneState splitPaneState = getSplitPaneState();
    EditorState currentEditorState = splitPaneState.getCurrentEditorState();
    if (currentEditorState != null) {
      ret = currentEditorState.getEditor();
    }
    return ret;
  }

  /**
   * AS_NEEDED throws, and values other than the three listed do nothing; only NEVER and ALWAYS
   * change visibility.
   */
  private void setHorizontalScrollBarPolicy(int horizontalScrollBarPolicy) {
    switch (horizontalScrollBarPolicy) {
    case ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED:
      throw new UnsupportedOperationException("Not supported");
    case ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER:
      _nativeHorzScrollBar.setVisible(false);
      break;
    case ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS:
      _nativeHorzScrollBar.setVisible(true);
      break;
    }
  }

  /**
   * Unlike the horizontal variant, every value other than NEVER and ALWAYS, including AS_NEEDED,
   * throws.
   */
  private void setVerticalScrollBarPolicy(int verticalScrollBarPolicy) {
    switch (verticalScrollBarPolicy) {
    case ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER:
      _nativeVertScrollBar.setVisible(false);
      break;
    case ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS:
      _nativeVertScrollBar.setVisible(true);
      break;
    default:
      throw new UnsupportedOperationException("Not supported");
    }
  }

  /**
   * Computed only while no minimum size is set. super.setMinimumSize then marks it as set, so
   * later calls return the stored value even if the tab strip's visibility changes. Height is the
   * smaller of the splitter height and the tab height: with a splitter of 10 and tabs of 22 it is
   * 10, and with hidden tabs it is 0. Width covers only the insets.
   */
  public Dimension getMinimumSize() {
    if (!isMinimumSizeSet()) {
      Insets insets = getInsets();
      int minHeight = _horzSplitter.getPreferredSize().height;
      int tabPrefHeight;
      if (_scrollableCustomTab.isVisible()) {
        tabPrefHeight = _scrollableCustomTab.getPreferredSize().height;
      } else {
        tabPrefHeight = 0;
      }
      minHeight = Math.min(minHeight, tabPrefHeight);
    
      Dimension minimumSize = new Dimension(insets.left + insets.right, 
                                            insets.top + minHeight + insets.bottom);
      super.setMinimumSize(minimumSize);
    }
    return super.getMinimumSize();
  }


  /**
   * Opens the current editor state. When an attach is pending, it attaches the GUI if
   * attachCurrentEditor deferred that, refreshes visible actions, and schedules a repaint after
   * this layout pass. It then delegates to the layout variant for the tab position.
   */
  public void doLayout() {
    SplitPaneState splitPaneState = getSplitPaneState();
    EditorState currentEditorState = null;
    if (splitPaneState != null) {
      currentEditorState = splitPaneState.getCurrentEditorState();
    }
    if (currentEditorState != null) {
      currentEditorState.openEditor(false);

      if (_pendingEditorShown) {
        if (_editorComponent == null)
          attachNewEditor(currentEditorState.getEditor());
        currentEditorState.getEditor().updateVisibleActions();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              repaint();
            }
          });
      }
    }
    
    if (NbEditorManager.getEditorManagerOption(1)) {
      doLayoutTopTabs();
    } else {
      doLayoutBottomTabs();
    }
  }

  /**
   * Lays out a content area framed by margins, with the vertical scrollbar column on the right and
   * one bottom row holding tabs, then the bottom panel with the horizontal scrollbar or bottom
   * component, the splitter, and the toolbar. Example with width 500, zero insets, a 15-pixel
   * vertical bar, a 5-pixel splitter, no toolbar and tabs preferring 200: the buttons start at
   * 484, the splitter at 479, the scrollbar gets max(75, 279) = 279 starting at 200, and the tabs
   * get 200.
   */
  private void doLayoutBottomTabs() {
      int x, y, w, h;

      Dimension size = getSize();
      int height = size.height;
      int width = size.width;

      Insets insets = getInsets();

      int leftMarginWidth =
        _leftMargin != null && _leftMargin.isVisible()
        ? _leftMargin.getPreferredSize().width
        : 0;

      int rightMarginWidth =
        _rightMargin != null && _rightMargin.isVisible()
        ? _rightMargin.getPreferredSize().width
        : 0;

      int topMarginHeight =
        _topMargin != null && _topMargin.isVisible()
        ? _topMargin.getPreferredSize().height
        : 0;

      int bottomMarginHeight =
        _bottomMargin != null && _bottomMargin.isVisible()
        ? _bottomMargin.getPreferredSize().height
        : 0;

      int bottomComponentHeight =
        _bottomComponent != null && _bottomComponent.isVisible()
          ? _bottomComponent.getPreferredSize().height
          : 0;          
      
      int vertScrollWidth =
        _installedVertScrollBar != null && _installedVertScrollBar.isVisible()
        ? _installedVertScrollBar.getPreferredSize().width
        : 0;

      int vertSplitterHeight =
        _vertSplitterVisible
        ? _vertSplitter.getPreferredSize().height
        : 0;
      
      boolean horzScrollbarVisible =
        _installedHorzScrollBar != null && _installedHorzScrollBar.isVisible();

      int horzScrollHeight = horzScrollbarVisible
        ? _installedHorzScrollBar.getPreferredSize().height
        : 0;

      Dimension editorTabPreferredSize = _scrollableCustomTab.getPreferredSize();

      // The bottom row is tall enough for the tabs and for the scrollbar or bottom component plus
      // one pixel; with a 15-pixel bar and 22-pixel tabs it is 22.
      int bottomHeight = Math.max(bottomComponentHeight + 1,
                                      Math.max(horzScrollHeight + 1, 
                                               editorTabPreferredSize.height));

      // One pixel is left for the side border lines. The top line is only reserved when unthemed,
      // matching paintBorder, which draws a top line only in that case.
      int borderLeft = insets.left + 1;
      int borderRight = width - insets.right - 1;
      int borderTop = insets.top;
      if (!Themes.isThemed()) {
        borderTop++;
      }
      int borderBottom = height - insets.bottom;
      
      int contentsTop = borderTop + topMarginHeight;
      int contentsLeft = borderLeft + leftMarginWidth;
      int contentsRight = borderRight - rightMarginWidth - vertScrollWidth;
      int contentsWidth = contentsRight - contentsLeft;
      // Whatever remains after the top margin, the bottom row and the bottom margin becomes editor
      // height; it can go negative when the pane is very short.
      int contentsHeight = borderBottom - (contentsTop + bottomHeight + bottomMarginHeight);
      int contentsBottom = contentsTop + contentsHeight;

      int tabLeft = insets.left;

      // The toolbar area is at least as wide as the scrollbar column plus the right margin, so the
      // bottom row lines up under the vertical bar.
      int editorButtonsMinWidth = vertScrollWidth + rightMarginWidth;
      int editorButtonsWidth;
      if (_editorButtons != null && _editorButtons.isVisible()) {
        editorButtonsWidth = Math.max(_editorButtons.getPreferredSize().width, editorButtonsMinWidth);
      } else {
        editorButtonsWidth = editorButtonsMinWidth;
      }
      int editorButtonsLeft = borderRight - editorButtonsWidth;

      int horzSplitterWidth =
        _horzSplitterVisible && _horzSplitter != null && _horzSplitter.isVisible()
        ? _horzSplitter.getPreferredSize().width
        : 0;
      int horzSplitterLeft = editorButtonsLeft - horzSplitterWidth;

      // the horizontal scrollbar gets at least MIN_HORZSB_WIDTH, the tabs get the rest
      int horzSpaceAvailable = horzSplitterLeft - tabLeft;
      // For width 250 in the earlier example, the space is 229 and 229 - 200 = 29 is raised to 75,
      // so the tabs drop to 154.
      int horzScrollWidth = Math.max(MIN_HORZSB_WIDTH, horzSpaceAvailable - editorTabPreferredSize.width);
      int horzScrollLeft = horzSplitterLeft - horzScrollWidth;
      // Since tabLeft is added back, this equals the tab strip's right edge minus tabLeft plus
      // tabLeft; with zero insets it is the tab width.
      int tabWidth = tabLeft + horzSpaceAvailable - horzScrollWidth;

      // The right edge of the content, where the vertical scrollbar column begins.
      x = contentsLeft + contentsWidth;
      h = borderBottom - borderTop - bottomHeight;
      if (_leftMargin != null && _leftMargin.isVisible()) {
        _leftMargin.setBounds(borderLeft, borderTop, leftMarginWidth, h);
      }
      if (_rightMargin != null && _rightMargin.isVisible()) {
        _rightMargin.setBounds(x + vertScrollWidth, borderTop, rightMarginWidth, h);
      }
      if (_topMargin != null && _topMargin.isVisible()) {
        _topMargin.setBounds(contentsLeft, borderTop, contentsWidth, topMarginHeight);
      }
      if (_bottomMargin != null && _bottomMargin.isVisible()) {
        _bottomMargin.setBounds(contentsLeft, contentsBottom, contentsWidth, bottomMarginHeight);
      }
      if (_editorComponent != null) {
        _editorComponent.setBounds(contentsLeft, contentsTop, contentsWidth, contentsHeight);
      }


      x = contentsLeft + contentsWidth;
      y = borderTop;
      w = vertScrollWidth;
      h = vertSplitterHeight;
      // Set even when the reserved height is 0, which gives the splitter an empty rectangle.
      _vertSplitter.setBounds(x, y, w, h);
      
      if (_installedVertScrollBar != null) {
        x = contentsLeft + contentsWidth;
        y = borderTop + vertSplitterHeight;
        w = vertScrollWidth;
        h = borderBottom - borderTop - bottomHeight - vertSplitterHeight;
        _installedVertScrollBar.setBounds(x, y, w, h);
      }

      x = tabLeft;
      y = contentsBottom + bottomMarginHeight;
      w = tabWidth;
      h = bottomHeight;
      _scrollableCustomTab.setBounds(x, y, w, h);

      /* bottom panel */
      x = tabLeft + tabWidth - 1;
      y = contentsBottom + bottomMarginHeight;
      w = horzScrollWidth + horzSplitterWidth + vertScrollWidth + rightMarginWidth + 2;
      h = bottomHeight;
      _bottomPanel.setBounds(x, y, w, h);
      
      // The horizontal scrollbar and the bottom component share one slot; the bottom component is
      // placed only when no horizontal scrollbar is visible.
      if (horzScrollbarVisible) {
        x = horzScrollLeft;
        y = contentsBottom + bottomMarginHeight;
        w = horzScrollWidth;
        h = horzScrollHeight;
        _installedHorzScrollBar.setBounds(x, y, w, h);
      } else if (_bottomComponent != null) {
        x = horzScrollLeft;
        y = contentsBottom + bottomMarginHeight;
        w = horzScrollWidth;
        h = bottomComponentHeight;
        _bottomComponent.setBounds(x, y, w, h);
      }

      x = horzSplitterLeft;
      y = contentsBottom + bottomMarginHeight;
      w = horzSplitterWidth;
      h = horzScrollHeight;
      _horzSplitter.setBounds(x, y, w, h);

      if (_editorButtons != null) {
        x = editorButtonsLeft;
        y = contentsBottom + bottomMarginHeight;
        w = editorButtonsWidth;
        h = bottomHeight - 1;
        _editorButtons.setBounds(x, y, w, h);
      }

      // editorShown fires only after every child has bounds, and at most once per attach because
      // the flag is cleared first.
      if (_pendingEditorShown) {
        _pendingEditorShown = false;
        Editor currentEditor = getCurrentEditor();
        riseEditorShown(currentEditor);
      }
    }

  /**
   * Lays out tabs across the top, the content below them with margins, the vertical scrollbar
   * column on the right, and a bottom row with the horizontal bar (or bottom component), the
   * splitter and the toolbar. Example with width 400, no border insets, no margins and a 15-pixel
   * vertical bar: the widened insets are 1 and 1, so the editor gets x = 1 and width 400 - 1 - 15
   * - 1 = 383.
   */
  private void doLayoutTopTabs() {
    int x, y, w, h;
    
    Dimension size = getSize();
    int height = size.height;
    int width = size.width;

    // Cloned so widening each side by one pixel cannot alter an Insets object that getInsets may
    // share.
    Insets insets = (Insets)getInsets().clone();
    insets.left ++;
    insets.right ++;

    Component vertScrollBar = _installedVertScrollBar;
    Component horzScrollBar = _installedHorzScrollBar;
    
    // When no horizontal scrollbar is installed, the bottom component takes its place and height
    // in the bottom row.
    Component horzBar;
    if (horzScrollBar != null) {
      horzBar = horzScrollBar;
    } else {
      horzBar = _bottomComponent;
    }

    int editorTabHeight;
    if (_scrollableCustomTab.isVisible()) {
      Dimension editorTabPreferredSize = _scrollableCustomTab.getPreferredSize();
      editorTabHeight = editorTabPreferredSize.height;
    } else {
      editorTabHeight = 0;
    }

    boolean hasLeftMargin = _leftMargin != null && _leftMargin.isVisible();
    boolean hasRightMargin = _rightMargin != null && _rightMargin.isVisible();
    boolean hasTopMargin = _topMargin != null && _topMargin.isVisible();
    boolean hasBottomMargin = _bottomMargin != null && _bottomMargin.isVisible();
    boolean hasMiniToolbar = _editorButtons != null && _editorButtons.isVisible();
    boolean hasVertScrollbar = vertScrollBar != null && vertScrollBar.isVisible();
    boolean hasHorzScrollbar = horzBar != null && horzBar.isVisible();
      
    int leftMarginWidth =
      hasLeftMargin
      ? _leftMargin.getPreferredSize().width
      : 0;

    int rightMarginWidth =
      hasRightMargin
      ? _rightMargin.getPreferredSize().width
      : 0;

    int topMarginHeight =
      hasTopMargin
      ? _topMargin.getPreferredSize().height
      : 0;

    int bottomMarginHeight =
      hasBottomMargin
      ? _bottomMargin.getPreferredSize().height
      : 0;

    int miniToolbarHeight =
      hasMiniToolbar
      ? _editorButtons.getPreferredSize().height
      : 0;

    int vertScrollWidth =
      hasVertScrollbar
      ? vertScrollBar.getPreferredSize().width
      : 0;

    int vertSplitterHeight =
      _vertSplitterVisible
      ? _vertSplitter.getPreferredSize().height
      : 0;
    
    int horzScrollHeight =
      hasHorzScrollbar
      ? horzBar.getPreferredSize().height
      : 0;

    int horzSplitterWidth =
      _horzSplitterVisible
      ? _horzSplitter.getPreferredSize().width
      : 0;

    int editorButtonsMinWidth = vertScrollWidth + rightMarginWidth;
    int bottomComponentWidth;
    if (hasMiniToolbar) {
      bottomComponentWidth = Math.max(_editorButtons.getPreferredSize().width,
                                      editorButtonsMinWidth);
    } else {
      bottomComponentWidth = editorButtonsMinWidth;
    }
    
    // Unlike the bottom-tab layout, tabs are not in this row, so only the toolbar and the bar
    // decide its height.
    int bottomHeight = Math.max(miniToolbarHeight + 1, horzScrollHeight + 1);

    /* Tab */
    x = insets.left - 1;
    y = insets.top;
    w = width - insets.left - insets.right + 1;
    h = editorTabHeight;
    _scrollableCustomTab.setBounds(new Rectangle(x, y, w, h));

    /* lower top margin */
    if (hasTopMargin) {
      x = insets.left;
      y = insets.top + editorTabHeight;
      w = width - insets.right - rightMarginWidth - vertScrollWidth;
      h = topMarginHeight;
      _topMargin.setBounds(x, y, w, h);
    }

    /* upper right part */
    if (vertSplitterHeight > 0) {
      x = width - insets.right - rightMarginWidth - vertScrollWidth;
      y = insets.top + editorTabHeight;
      w = vertScrollWidth;
      h = vertSplitterHeight;
      _vertSplitter.setBounds(x, y, w, h);
    }
      
    if (vertScrollWidth > 0) {
      x = width - insets.right - rightMarginWidth - vertScrollWidth;
      y = insets.top + editorTabHeight + vertSplitterHeight;
      w = vertScrollWidth;
      h = height - y - bottomHeight;
      vertScrollBar.setBounds(x, y, w, h);
    }
    
    if (hasRightMargin) {
      x = width - insets.right - rightMarginWidth;
      y = insets.top + editorTabHeight;
      w = rightMarginWidth;
      h = height - y - bottomHeight;
      _rightMargin.setBounds(x, y, w, h);
    }

    /* lower left part */    
    if (hasLeftMargin) {
      x = insets.left;
      y = insets.top + editorTabHeight + topMarginHeight;
      w = leftMarginWidth;
      h = height - insets.top 
        - editorTabHeight 
        - topMarginHeight 
        - bottomMarginHeight 
        - bottomHeight 
        - insets.bottom;
      _leftMargin.setBounds(x, y, w, h);
    }

    // the editor component itself
    if (_editorComponent != null) {
      x = insets.left + leftMarginWidth;
      y = insets.top + editorTabHeight + topMarginHeight;
      w = width -  
        insets.left - 
        leftMarginWidth - 
        vertScrollWidth - 
        rightMarginWidth - 
        insets.right;
      h = height - 
        insets.top - 
        editorTabHeight - 
        topMarginHeight - 
        bottomMarginHeight - 
        bottomHeight - 
        insets.bottom;
      _editorComponent.setBounds(x, y, w, h);
    }
      
    if (hasBottomMargin) {
      x = insets.left;
      y = height - insets.bottom - bottomHeight - bottomMarginHeight;
      w = width - insets.right - rightMarginWidth - vertScrollWidth;
      h = bottomMarginHeight;
      _bottomMargin.setBounds(x, y, w, h);
    }

    // bottom part
    if (hasHorzScrollbar) {
      x = insets.left - 1;
      y = height - insets.bottom - bottomHeight;
      // The horizontal bar fills the row except for the splitter and the toolbar area at the
      // right.
      w = width - insets.left + 1 - horzSplitterWidth - bottomComponentWidth - insets.right;
      h = bottomHeight;
      horzBar.setBounds(x, y, w, h);
    }
        
    if (horzSplitterWidth > 0) {
      x = width - insets.right - bottomComponentWidth - horzSplitterWidth;
      y = height - insets.bottom - bottomHeight;
      w = horzSplitterWidth;
      h = bottomHeight;
      _horzSplitter.setBounds(x, y, w, h);
    }
    
    if (hasMiniToolbar) {
      x = width - insets.right - bottomComponentWidth;
      // The toolbar is aligned to the bottom by its own height, which can be less than
      // bottomHeight.
      y = height - insets.bottom - miniToolbarHeight;
      w = bottomComponentWidth;
      h = miniToolbarHeight;
      _editorButtons.setBounds(x, y, w, h);
    }

    // As in the bottom-tab layout, editorShown fires once, after all bounds are set.
    if (_pendingEditorShown) {
      _pendingEditorShown = false;
      Editor currentEditor = getCurrentEditor();
      riseEditorShown(currentEditor);
    }
  }

  
  /**
   * With tabs on top, draws a polyline from the left edge at the tab strip's bottom, across the
   * bottom and up the right side, leaving the top open for the tabs. With tabs at the bottom,
   * draws a top line only when unthemed, then both side lines in the focus-dependent colour,
   * stopping above the tab strip.
   */
  protected void paintBorder(Graphics g) {
    int editorTabHeight;
    if (_scrollableCustomTab.isVisible()) {
      editorTabHeight = _scrollableCustomTab.getHeight();
    } else {
      editorTabHeight = 0;
    }
  
    Dimension mySize = getSize();

    // draw border
    g.setColor(IdeConstants.COLOR_IDE_LINES);
    if (NbEditorManager.getEditorManagerOption(1)) {
      int[] xPoints = new int[] {0, 0, mySize.width - 1, mySize.width - 1};
      int[] yPoints = new int[] {editorTabHeight, mySize.height - 1, mySize.height - 1, 0};
      g.drawPolyline(xPoints, yPoints, xPoints.length);
    } else {
      if (!Themes.isThemed()) {
        g.drawLine(0, 0, mySize.width - 1, 0);
      }
      g.setColor(getBorderColor());
      g.drawLine(0, 0, 0, (mySize.height - editorTabHeight) - 1);
      g.drawLine(mySize.width - 1, 0, mySize.width - 1, (mySize.height - editorTabHeight) - 1);
    }

  }


  /**
   * Themed panes take the view border colour for the active or inactive state from the tab group's
   * focus flag; unthemed panes always use the IDE line colour.
   */
  private Color getBorderColor() {
    Color ret;
    if (Themes.isThemed()) {
      if (getTabGroup().isFocused()) {
        ret = Themes.getActiveTheme().getStateProperties("view", "active").getColor("bordercolor");
      } else {
        ret = Themes.getActiveTheme().getStateProperties("view", "inactive").getColor("bordercolor");
      }
    } else {
      ret = IdeConstants.COLOR_IDE_LINES;
    }
    return ret;
  }

  /**
   * Runs only while something is attached. Scroll models are saved first, while the native bars
   * still reflect this editor. The listener is then removed and editorHidden fires, and the
   * focused child is remembered in the state for focusCurrentEditor. Finally the view is cleared,
   * custom scrollbars are removed (native ones stay as permanent children), margins, toolbar and
   * bottom component are cleared, and the view is unregistered from the main window.
   */
  private void detachCurrentEditor() {
    if (_editorComponent != null) {
      savePaneState();

      SplitPaneState splitPaneState = getSplitPaneState();
      Editor currentEditor = splitPaneState.getCurrentEditor();
      
      if (currentEditor != null) {
        if (!EditorUtil.isOldEditor(currentEditor)) {
          currentEditor.removePropertyChangeListener(this);
        }
        riseEditorHidden(currentEditor);
        Component editorGUI = currentEditor.getGUI();
        // find the focused component
        Component focusedChildComponent = GraphicsUtils.getFocusedChildComponent(editorGUI);
        if (focusedChildComponent != null) {
          EditorState currentEditorState = splitPaneState.getCurrentEditorState();
          currentEditorState.setFocusedComponent(focusedChildComponent);
        }
      }

      // A scrollable editor lives inside the viewport, so clearing the view releases it; a
      // non-scrollable one is a direct child and is removed.
      if (_editorComponent == _scrollLayer) {
        JViewport viewport = _scrollPane.getViewport();
        viewport.setView(null);
      } else {
        remove(_editorComponent);
      }
      _editorComponent = null;

      if (_installedHorzScrollBar != null) {
        if (_installedHorzScrollBar != getNativeHorzScrollBar()) {
          remove(_installedHorzScrollBar);
        }
        _installedHorzScrollBar = null;
      }

      if (_installedVertScrollBar != null) {
        if (_installedVertScrollBar != getNativeVertScrollBar()) {
          remove(_installedVertScrollBar);
        }
        _installedVertScrollBar = null;
      }

      setScrollableLeftMargin(null);
      setScrollableTopMargin(null);

      setFixedLeftMargin(null);
      setFixedTopMargin(null);
      setFixedRightMargin(null);
      setFixedBottomMargin(null);
      setEditorButtons(null);
      setBottomComponent(null);

      NbMainWindow mainWindow = (NbMainWindow)Ide.getMainWindow();
      mainWindow.unregisterView(currentEditor);

      revalidate();
      repaint();
    }
  }

  /**
   * Creates the editor on demand using the parent tab group's context; if that yields null, a
   * blank panel is attached instead. With openAndAttach false, only the view is registered and the
   * GUI is attached later by doLayout through _pendingEditorShown. setCurrentEditorStatePos passes
   * true only when focus was inside the pane, so focusCurrentEditor has components to focus.
   */
  private void attachCurrentEditor(boolean openAndAttach) {
    SplitPaneState splitPaneState = getSplitPaneState();
    int currentEditorStatePos = splitPaneState.getCurrentEditorStatePos();
    EditorState currentEditorState = splitPaneState.getEditorState(currentEditorStatePos);
    
    Editor newEditor = currentEditorState.getEditor();
    if (newEditor == null) {
      TabGroupState parentTabGroupState = splitPaneState.getParentTabGroupState();
      Context context = parentTabGroupState.getContext();
      newEditor = currentEditorState.createEditor(context);
    }
        
    if (newEditor == null) {
      attachNullEditor();
    } else {
      NbMainWindow mainWindow = (NbMainWindow)Ide.getMainWindow();
      mainWindow.registerView(newEditor, this);      
      
      if (openAndAttach) {
        currentEditorState.openEditor();
        attachNewEditor(newEditor);
      }
    }
    _pendingEditorShown = true;
    revalidate();
    repaint();
  }

  /**
   * Editors that EditorUtil reports as old get a plain, non-scrollable attach with no margins,
   * attributes or property listener.
   */
  private void attachNewEditor(Editor newEditor) {
    if (EditorUtil.isOldEditor(newEditor)) {
      attachOldEditor(newEditor);
    } else {
      attachEditor(newEditor);
    }
  }

  /**
   * Any "scrollable" attribute other than Boolean.FALSE, including none, means scrollable.
   * setEditorComponent runs first so the installed bars are known before loadPaneState and the
   * increment handlers, which act only on native bars. Non-scrollable editors force NEVER
   * policies. Scrollable ones pass null, so the policy comes from the editor's attribute and falls
   * back to NEVER when that attribute is absent.
   */
  private void attachEditor(Editor editor) {
    Component editorComponent = editor.getGUI();
    Component fixedLeftMargin = editor.getFixedLeftMargin();
    Component fixedRightMargin = editor.getFixedRightMargin();
    Component fixedTopMargin = editor.getFixedTopMargin();
    Component fixedBottomMargin = editor.getFixedBottomMargin();

    Component scrollableLeftMargin = editor.getScrollableLeftMargin();
    Component scrollableTopMargin = editor.getScrollableTopMargin();

    Component toolbar = editor.getMiniToolbar();
    Component bottomComponent = editor.getBottomComponent();
    
    final Object scrollableAttribute = editor.getEditorAttribute("scrollable");
    boolean isScrollable = (!Boolean.FALSE.equals(scrollableAttribute));

    Component customHorzScrollbar = (Component) editor.getEditorAttribute("custom_horizontal_scrollbar");
    Component customVertScrollbar = (Component) editor.getEditorAttribute("custom_vertical_scrollbar");
    setEditorComponent(editorComponent, isScrollable, customHorzScrollbar, customVertScrollbar);
    loadPaneState();

    whenHorizontalScrollbarPolicyChanges(isScrollable ? null : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    whenHorizontalUnitChanges(null);
    whenHorizontalBlockIncrementChanges(null);

    whenVerticalScrollbarPolicyChanges(isScrollable ? null : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    whenVerticalUnitChanges(null);
    whenVerticalBlockIncrementChanges(null);
    
    whenBackgroundColorChanges(null);

    // Registered after the initial values are applied, so later changes arrive through
    // propertyChange.
    editor.addPropertyChangeListener(this);
    
    setScrollableLeftMargin(scrollableLeftMargin);
    setScrollableTopMargin(scrollableTopMargin);
    
    setFixedLeftMargin(fixedLeftMargin);
    setFixedRightMargin(fixedRightMargin);
    setFixedTopMargin(fixedTopMargin);
    setFixedBottomMargin(fixedBottomMargin);
    setEditorButtons(toolbar);

    setBottomComponent(bottomComponent);
  }

    /**
     * Copies the whole range model of each native bar into the current EditorState; custom bars
     * keep their own state. It requires a bound state with a current editor state.
     */
    void savePaneState() {
    SplitPaneState splitPaneState = getSplitPaneState();
    EditorState currentEditorState = splitPaneState.getCurrentEditorState();

    JScrollBar nativeHorzScrollBar = getNativeHorzScrollBar();
    if (_installedHorzScrollBar == nativeHorzScrollBar) {
      BoundedRangeModel model = nativeHorzScrollBar.getModel();
      int minimum = model.getMinimum();
      int maximum = model.getMaximum();
      int extent = model.getExtent();
      int value = model.getValue();

      currentEditorState.setXScrollMin(minimum);
      currentEditorState.setXScrollMax(maximum);
      currentEditorState.setXScrollExtent(extent);
      currentEditorState.setXScrollPos(value);
    }

    JScrollBar nativeVertScrollBar = getNativeVertScrollBar();
    if (_installedVertScrollBar == nativeVertScrollBar) {
      BoundedRangeModel model = nativeVertScrollBar.getModel();

      int minimum = model.getMinimum();
      int maximum = model.getMaximum();
      int extent = model.getExtent();
      int value = model.getValue();

      currentEditorState.setYScrollMin(minimum);
      currentEditorState.setYScrollMax(maximum);
      currentEditorState.setYScrollExtent(extent);
      currentEditorState.setYScrollPos(value);
    }
  }

  /**
   * Restores minimum, maximum, extent and value in that order. Each setter keeps the model
   * consistent, so setting value last clamps it against the restored range; for example, min 0,
   * max 1000 and extent 200 allow a value up to 800.
   */
  void loadPaneState() {
    SplitPaneState splitPaneState = getSplitPaneState();
    EditorState currentEditorState = splitPaneState.getCurrentEditorState();

    JScrollBar nativeHorzScrollBar = getNativeHorzScrollBar();
    if (_installedHorzScrollBar == nativeHorzScrollBar) {
      BoundedRangeModel model = nativeHorzScrollBar.getModel();

      int minimum = currentEditorState.getXScrollMin();
      int maximum = currentEditorState.getXScrollMax();
      int extent = currentEditorState.getXScrollExtent();
      int value = currentEditorState.getXScrollPos();

      model.setMinimum(minimum);
      model.setMaximum(maximum);
      model.setExtent(extent);
      model.setValue(value);
    }

    JScrollBar nativeVertScrollBar = getNativeVertScrollBar();
    if (_installedVertScrollBar == nativeVertScrollBar) {
      BoundedRangeModel model = nativeVertScrollBar.getModel();

      int minimum = currentEditorState.getYScrollMin();
      int maximum = currentEditorState.getYScrollMax();
      int extent = currentEditorState.getYScrollExtent();
      int value = currentEditorState.getYScrollPos();

      model.setMinimum(minimum);
      model.setMaximum(maximum);
      model.setExtent(extent);
      model.setValue(value);
    }
  }

  private void attachOldEditor(Editor newEditor) {
    Component editorComponent = newEditor.getGUI();
    setEditorComponent(editorComponent, false, null, null);
  }

  /**
   * A plain JPanel placeholder keeps _editorComponent non-null when no editor could be created.
   */
  private void attachNullEditor() {
    Component editorComponent = new JPanel();
    setEditorComponent(editorComponent, false, null, null);
  }
  
  /**
   * Focuses the component remembered at detach, or else the editor's default focus component,
   * naming an unnamed one "Editor<n>_MAIN". If the pane is not attached yet, it lays out first.
   * When the editor's TopComponent is already active, it requests focus (forcing it later when the
   * container asks). Otherwise it focuses the component and activates the TopComponent. With
   * neither available, it focuses the first focusable part of the editor and, failing that,
   * requests activation.
   */
  void focusCurrentEditor() {
    SplitPaneState splitPaneState = getSplitPaneState();
    if (splitPaneState == null)
      return;
    
    EditorState currentEditorState = splitPaneState.getCurrentEditorState();
    if (currentEditorState != null) {
      Component focusedComponent = currentEditorState.getFocusedComponent();
  
      if (focusedComponent == null) {
        Editor editor = currentEditorState.getEditor();
        if (editor != null) {
          focusedComponent = editor.getDefaultFocusComponent();          
          if (focusedComponent != null) {
            String familyName = focusedComponent.getName();
            if (familyName == null) {
              String mainComponentName = "Editor" + getSplitPaneId() + "_MAIN";
              focusedComponent.setName(mainComponentName);
            }
          }
        }
      }
      
      if (_editorComponent == null) {
        doLayout();
        validate();
      }
  
      NbEditorManager.getInstance();
      TopComponent tc = NbEditorManager.toTopComponent(currentEditorState.getEditor());
  
      if ((TopComponent.getRegistry().getActivated() == tc) && (null != focusedComponent)) {
        if (tc instanceof NbEditorContainer) {
          if (((NbEditorContainer)tc).forceFocusWhenFirstOpen()) {
            forceFocus(tc, focusedComponent);
          }        
        }
        focusedComponent.requestFocusInWindow();
      } else {
        if ((tc != null) && (focusedComponent != null)) {
          focusedComponent.requestFocusInWindow();
          JDevTopComponent.activateTCWithoutFocusIfPossible(tc);
          tc.requestActive();
        } else {
          // focus the first focusable or parent with focus
          Component c = GraphicsUtils.focusComponentOrChild(_editorComponent);
          // if neither the editor nor any child can take focus
          if (c == null) {
            TopComponent currentTC = NbEditorManager.toTopComponent(currentEditorState.getEditor());
            if (tc instanceof JDevTopComponent) {
              currentTC.requestActive();
            }
          }
        }
      }
    }
  }

  /**
   * The number depends only on how many modes report kind 1, never less than 1: zero such modes
   * give 1 and three give 3. It does not depend on this pane.
   */
  private int getSplitPaneId() {
    int id = 0;
    for (Mode mode: WindowManagerImpl.getInstance().getModes()) {
      ModeImpl modeImpl = (ModeImpl) mode;
      // count the editor modes
      if (modeImpl.getKind() == 1) {
        id ++;
      }
    }
    return Math.max(1, id);
  }
  
  /**
   * Returns the first page whose EditorState's addin matches the class, or -1 when none does.
   */
  public int searchEditorClassPos(Class editorClass) {
    int pageCount = _editorTabs.getPageCount();
    for (int i = 0; i < pageCount; i++) {
      DefaultCustomTabPage page = (DefaultCustomTabPage) _editorTabs.getPage(i);
      EditorState editorState = (EditorState) page.getUserObject();
      EditorAddin editorAddin = editorState.getEditorAddin();
      if (SplitPaneState.hasSameEditorClass(editorClass, editorAddin))
        return i;
    }
    return -1;
  }
 
  private int getCurrentEditorStatePos() {
    return _currentEditorStatePos;
  }
  
  /**
   * Returns true when the position is already current or the state allows the switch, and false
   * when the state refuses. Focus is captured before detaching, because detaching removes the
   * focused component. The new position is stored before attaching, since the attach code reads
   * the current editor from the state. Selecting the page last re-fires the tab listener, which
   * finds the position unchanged and returns.
   */
  public boolean setCurrentEditorStatePos(int editorStatePos) {
    boolean ret = false;
    if (editorStatePos != _currentEditorStatePos) {
      SplitPaneState splitPaneState = getSplitPaneState();
      boolean canSetEditorState = splitPaneState.canSetEditorStatePos(editorStatePos);
      if (canSetEditorState) {
        Component focusedChildComponent = GraphicsUtils.getFocusedChildComponent(this);
        boolean shouldRestoreFocus = (focusedChildComponent != null);
  
        detachCurrentEditor();
  
        _currentEditorStatePos = editorStatePos;
        splitPaneState.setCurrentEditorStatePos(_currentEditorStatePos);
  
        attachCurrentEditor(shouldRestoreFocus);
        if (shouldRestoreFocus) {
          focusCurrentEditor();
        }
  
        _editorTabs.setSelectedPage(editorStatePos);
        ret = true;
      }
    } else {
      ret = true;
    }
    return ret;
  }

  /**
   * Notifies the tab strip even when the enabled flag did not change.
   */
  private void setEditorEnabled(int editorPos, boolean enabled) {
    DefaultCustomTabPage page = (DefaultCustomTabPage)_editorTabs.getPage(editorPos);
    if (page.isEnabled() != enabled) {
      page.setEnabled(enabled);
    }
    _editorTabs.whenTabChanged();
  }
  
  
  /**
   * Switches only when the editor at the first page of the same class is this exact instance;
   * getOrCreateEditor may create an editor for that page first.
   */
  public boolean activateEditor(Editor editor) {
    boolean ret = false;
    int editorClassPos = searchEditorClassPos(editor.getClass());
    Editor editor_i = getEditor(editorClassPos);
    if (editor_i == editor) {
      setCurrentEditorStatePos(editorClassPos);
      ret = true;
    }
    return ret;
  }

  private Editor getEditor(int index) {
    SplitPaneState splitPaneState = getSplitPaneState();
    Editor editor = splitPaneState.getOrCreateEditor(index);
    return editor;
  }

  public void whenEditorStateChanges(EditorState editorState) {
    boolean enabled = editorState.isEnabled();
    int editorStatePos = searchEditorStatePos(editorState);
    setEditorEnabled(editorStatePos, enabled);
  }
  
  /**
   * Matches by identity and returns -1 when the state is not in the bound list.
   */
  private int searchEditorStatePos(EditorState editorState) {
    SplitPaneState splitPaneState = getSplitPaneState();
    int pageCount = splitPaneState.getEditorStateCount();
    for (int i = 0; i < pageCount; i++) {
      EditorState editorState_i = splitPaneState.getEditorState(i);
      if (editorState == editorState_i)
        return i;
    }
    return -1;
  }

  /**
   * Closes only the current editor, through the editor manager; it does nothing when there is
   * none.
   */
  public void closeAll() {
    Editor editor = getSplitPaneState().getCurrentEditor();
    if (editor != null) {
      NbEditorManager.getInstance().closeEditors(Collections.singletonList(editor));
    }
  }


  /**
   * Does nothing until a state is bound. Activation is passed on to the state, the tab group's
   * focus flag is updated, and the pane repaints so themed border colours follow focus.
   */
  public void containerActivated(boolean isActive) {
    SplitPaneState splitPaneState = getSplitPaneState();
    if (splitPaneState != null) {
      if (isActive) {
        splitPaneState.whenEditorActivated();
      }
      getTabGroup().setFocused(isActive);
      repaint();
    }
  }

  /**
   * Draws the drag line in XOR mode, so drawing the same line again erases it; mouseDragged and
   * mouseReleased rely on this.
   */
  public void mousePressed(MouseEvent e) {
    Component component = e.getComponent();
    if (component == _vertSplitter) {
      Graphics g = getGraphics();
      g.setXORMode(getBackground());

      _ptDragSplitter = SwingUtilities.convertPoint(_vertSplitter, e.getPoint(), this);
      g.drawLine(0, _ptDragSplitter.y, getWidth(), _ptDragSplitter.y);
      g.dispose();
    } else if (component == _horzSplitter) {
      Graphics g = getGraphics();
      g.setXORMode(getBackground());
      
      _ptDragSplitter = SwingUtilities.convertPoint(_horzSplitter, e.getPoint(), this);
      g.drawLine(_ptDragSplitter.x, 0, _ptDragSplitter.x, getHeight());
      g.dispose();
    } else if (component == _editorTabs) {
      whenEditorTabMousePressed();
    }
  }


    /**
     * Looks up the current editor's path through the manager and focuses it only if the search
     * succeeds.
     */
    private void whenEditorTabMousePressed() {
        NbEditorManager editorManager = NbEditorManager.getInstance();
        SplitPaneState splitPaneState = getSplitPaneState();
        Editor currentEditor = splitPaneState.getCurrentEditor();
        EditorPathImpl editorPath = new EditorPathImpl();
        boolean found = editorManager.searchEditor(editorPath, new EditorCriteriaImpl(currentEditor));
        if (found) {
            editorManager.focusEditor(editorPath);
        }
    }

  /**
   * Erases the previous XOR line at the old point, then draws one at the new point.
   */
  public void mouseDragged(MouseEvent e) {
    if (e.getComponent() == _vertSplitter) {
        Graphics g = getGraphics();
        g.setXORMode(getBackground());
        g.drawLine(0, _ptDragSplitter.y, getWidth(), _ptDragSplitter.y);

        _ptDragSplitter = SwingUtilities.convertPoint(_vertSplitter, e.getPoint(), this);
        g.drawLine(0, _ptDragSplitter.y, getWidth(), _ptDragSplitter.y);
        g.dispose();
    }
    else if (e.getComponent() == _horzSplitter) {
        Graphics g = getGraphics();
        g.setXORMode(getBackground());
        g.drawLine(_ptDragSplitter.x, 0, _ptDragSplitter.x, getHeight());
        
        _ptDragSplitter = SwingUtilities.convertPoint(_horzSplitter, e.getPoint(), this);
        g.drawLine(_ptDragSplitter.x, 0, _ptDragSplitter.x, getHeight());
        g.dispose();
    }
  }

  /**
   * Erases the last line, then splits only if the position lies within the editor's bounds shrunk
   * by the threshold. For an editor at y 30 with height 400, accepted y is 55 to 405, and the
   * split happens at the drop point.
   */
  public void mouseReleased(MouseEvent e) {
    if (e.getComponent() == _vertSplitter) {
      Graphics g = getGraphics();
      int ySplitPos = _ptDragSplitter.y;
      g.setXORMode(getBackground());
      g.drawLine(0, ySplitPos, getWidth(), ySplitPos);
      g.dispose();
      
      Rectangle editorBounds = _editorComponent.getBounds();
      if (ySplitPos >= editorBounds.y + SPLIT_DRAG_BOUNDS_THRESHHOLD && 
          ySplitPos <= editorBounds.y + editorBounds.height - SPLIT_DRAG_BOUNDS_THRESHHOLD) {
        getTabGroup().split(this, ySplitPos, SwingConstants.VERTICAL);
      }
    } else if (e.getComponent() == _horzSplitter) {
        Graphics g = getGraphics();
        int xSplitPos = _ptDragSplitter.x;
        g.setXORMode(getBackground());
        g.drawLine(xSplitPos, 0, xSplitPos, getHeight());
        g.dispose();
        
        Rectangle editorBounds = _editorComponent.getBounds();
        if (xSplitPos >= editorBounds.x + SPLIT_DRAG_BOUNDS_THRESHHOLD && 
            xSplitPos <= editorBounds.x + editorBounds.width - SPLIT_DRAG_BOUNDS_THRESHHOLD) {
          getTabGroup().split(this, xSplitPos, SwingConstants.HORIZONTAL);
        }
     }
  }

  /**
   * Assumes the grandparent container is a TabGroup; otherwise the cast fails.
   */
  private TabGroup getTabGroup() {
    return (TabGroup) getParent().getParent();
  }
  
  /**
   * When the trigger reports a double click on a splitter, splits at the editor's midpoint if the
   * editor is at least 50 pixels along that axis; for a height of 300 at y 0, the split is at 150.
   * Any other click from the tabs or splitters activates the current editor frame.
   */
  public void mouseClicked(MouseEvent e) {
    if (_splitTrigger.isDoubleClick(e)) {
      Component component = e.getComponent();
      TabGroup tabGroup = getTabGroup();
      if (_editorComponent == null)
        return;

      Rectangle editorBounds = _editorComponent.getBounds();
      if (component == _vertSplitter) {
        if (editorBounds.height >= SPLIT_DRAG_BOUNDS_THRESHHOLD * 2)
          tabGroup.split(this, editorBounds.y + editorBounds.height / 2, SwingConstants.VERTICAL);
      } else if (component == _horzSplitter) {
        if (editorBounds.width >= SPLIT_DRAG_BOUNDS_THRESHHOLD * 2)
          tabGroup.split(this, editorBounds.x + editorBounds.width / 2, SwingConstants.HORIZONTAL);
      }
    } else {
      EditorManager.getEditorManager().activateCurrentEditorFrame();
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
  }

  /**
   * Routes each known editor property to its handler and ignores unknown names. A null new value
   * makes the integer and colour handlers re-read the editor's attribute.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    String propertyName = evt.getPropertyName();
    if (propertyName.equals("horizontal_scrollbar_policy")) {
      whenHorizontalScrollbarPolicyChanges((Integer) evt.getNewValue());
    } else if (propertyName.equals("horizontal_unit_increment")) {
      whenHorizontalUnitChanges((Integer) evt.getNewValue());
    } else if (propertyName.equals("horizontal_block_increment")) {
      whenHorizontalBlockIncrementChanges((Integer) evt.getNewValue());
    } else if (propertyName.equals("vertical_scrollbar_policy")) {
      whenVerticalScrollbarPolicyChanges((Integer) evt.getNewValue());
    } else if (propertyName.equals("vertical_unit_increment")) {
      whenVerticalUnitChanges((Integer) evt.getNewValue());
    } else if (propertyName.equals("vertical_block_increment")) {
      whenVerticalBlockIncrementChanges((Integer) evt.getNewValue());
    } else if (propertyName.equals("background_color")) {
      whenBackgroundColorChanges((Color) evt.getNewValue());
    } else if (propertyName.equals("fixed_bottom_margin")) {
      whenFixedBottomMarginChanges((Component) evt.getNewValue());
    } else if (propertyName.equals("fixed_top_margin")) {
      whenFixedTopMarginChanges((Component) evt.getNewValue());
    } else if (propertyName.equals("fixed_left_margin")) {
      whenFixedLeftMarginChanges((Component) evt.getNewValue());
    } else if (propertyName.equals("fixed_right_margin")) {
      whenFixedRightMarginChanges((Component) evt.getNewValue());
    } else if (propertyName.equals("scrollable_left_margin")) {
      whenScrollableLeftMarginChanges((Component) evt.getNewValue());
    } else if (propertyName.equals("scrollable_top_margin")) {
      whenScrollableTopMarginChanges((Component) evt.getNewValue());
    }
  }

  /**
   * A null policy is resolved from the editor attribute; if that is still null, NEVER applies.
   */
  private void whenHorizontalScrollbarPolicyChanges(Integer policy) {
    policy = getWhenPropertyChangeValue(policy, "horizontal_scrollbar_policy");
    setHorizontalScrollBarPolicy(policy != null ? policy : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  }

  /**
   * Applies only while the native bar is installed; the default unit increment is 13.
   */
  private void whenHorizontalUnitChanges(Integer unit) {
    JScrollBar nativeHorzScrollBar = getNativeHorzScrollBar();
    if (_installedHorzScrollBar == nativeHorzScrollBar) {
      unit = getWhenPropertyChangeValue(unit, "horizontal_unit_increment");
      nativeHorzScrollBar.setUnitIncrement(unit != null ? unit : 13);
    }
  }

  /**
   * Applies only while the native bar is installed; the default block increment is 1.
   */
  private void whenHorizontalBlockIncrementChanges(Integer horizontalBlockIncrement) {
    JScrollBar nativeHorzScrollBar = getNativeHorzScrollBar();
    if (_installedHorzScrollBar == nativeHorzScrollBar) {
      horizontalBlockIncrement = getWhenPropertyChangeValue(horizontalBlockIncrement, "horizontal_block_increment");
      nativeHorzScrollBar.setBlockIncrement(horizontalBlockIncrement != null ? horizontalBlockIncrement : 1);
    }
  }

  private void whenVerticalScrollbarPolicyChanges(Integer policy) {
    policy = getWhenPropertyChangeValue(policy, "vertical_scrollbar_policy");
    setVerticalScrollBarPolicy(policy == null ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER : policy);
  }

  private void whenVerticalUnitChanges(Integer unit) {
    JScrollBar nativeVertScrollBar = getNativeVertScrollBar();
    if (nativeVertScrollBar == _installedVertScrollBar) {
      unit = getWhenPropertyChangeValue(unit, "vertical_unit_increment");
      nativeVertScrollBar.setUnitIncrement(unit != null ? unit : 13);
    }
  }


  private void whenVerticalBlockIncrementChanges(Integer verticallBlockIncrement) {
    JScrollBar nativeVertScrollBar = getNativeVertScrollBar();
    if (_installedVertScrollBar == nativeVertScrollBar) {
      verticallBlockIncrement = getWhenPropertyChangeValue(verticallBlockIncrement, "vertical_block_increment");
      nativeVertScrollBar.setBlockIncrement(verticallBlockIncrement != null ? verticallBlockIncrement : 1);
    }
  }


  /**
   * There is no default, so a null result leaves the viewport background null.
   */
  private void whenBackgroundColorChanges(Color backgroundColor) {
    backgroundColor = getWhenPropertyChangeValue(backgroundColor, "background_color");
    JViewport viewport = _scrollPane.getViewport();
    viewport.setBackground(backgroundColor);
  }

  /**
   * validate re-runs doLayout so the new margin gets bounds; the other margin handlers below do
   * the same.
   */
  private void whenFixedBottomMarginChanges(Component margin) {
    setFixedBottomMargin(margin);
    validate();
  }


  private void whenFixedTopMarginChanges(Component margin) {
    setFixedTopMargin(margin);
    validate();
  }

  private void whenFixedLeftMarginChanges(Component margin) {
    setFixedLeftMargin(margin);
    validate();
  }

  private void whenFixedRightMarginChanges(Component margin) {
    setFixedRightMargin(margin);
    validate();
  }

  private void whenScrollableTopMarginChanges(Component margin) {
    setScrollableTopMargin(margin);
    validate();
  }

  private void whenScrollableLeftMarginChanges(Component margin) {
    setScrollableLeftMargin(margin);
    validate();
  }
  
  /**
   * A non-null value is returned as is. Otherwise the current editor's attribute is read, and null
   * is returned with a warning when no state or editor is bound.
   */
  private Integer getWhenPropertyChangeValue(Integer integerProperty, String propertyName) {
    if (integerProperty == null) {
      SplitPaneState splitPaneState = getSplitPaneState();
      if (splitPaneState == null || splitPaneState.getCurrentEditor() == null) {
        Logger.getAnonymousLogger().log(Level.WARNING, "Object splitPaneState or currentEditor is null");
        return null;
      }
      Editor currentEditor = splitPaneState.getCurrentEditor();
      integerProperty = (Integer) currentEditor.getEditorAttribute(propertyName);
    }
    return integerProperty;
  }

  /**
   * Unlike the integer variant, this requires a bound state with a current editor.
   */
  private Color getWhenPropertyChangeValue(Color colorProperty, String propertyName) {
    if (colorProperty == null) {
      Editor currentEditor = getSplitPaneState().getCurrentEditor();
      colorProperty = (Color) currentEditor.getEditorAttribute(propertyName);
    }
    return colorProperty;
  }

  // 40: next enabled editor page, 41: previous enabled editor page
  public void handleEvent(int commandId) {
    // Scans forward without wrapping and tries only the first enabled page; if the state refuses
    // it, the search stops anyway. For example, from page 2 of 5 with page 3 disabled, it moves to
    // page 4.
    if (commandId == 40) {
      int currentEditorStatePos = getCurrentEditorStatePos();
      int pageCount = _editorTabs.getPageCount();
      for (int editorPage = currentEditorStatePos + 1; editorPage < pageCount; editorPage++) {
        DefaultCustomTabPage page = (DefaultCustomTabPage) _editorTabs.getPage(editorPage);
        boolean enabled = page.isEnabled();
        if (enabled) {
          setCurrentEditorStatePos(editorPage);
          break;
        }
      }
    } else if (commandId == 41) {
      int currentEditorStatePos = getCurrentEditorStatePos();
      for (int editor = currentEditorStatePos - 1; editor >= 0; editor--) {
        DefaultCustomTabPage page = (DefaultCustomTabPage) _editorTabs.getPage(editor);
        boolean enabled = page.isEnabled();
        if (enabled) {
          setCurrentEditorStatePos(editor);
          break;
        }
      }
    }
  }
  
  /**
   * Uses the same search as handleEvent without switching; command ids other than 40 and 41 return
   * false.
   */
  public boolean canDo(IdeAction action) {
    boolean ret = false;
    int commandId = action.getCommandId();
    if (commandId == 40) {
      int currentEditorStatePos = getCurrentEditorStatePos();
      int pageCount = _editorTabs.getPageCount();
      for (int editorPage = currentEditorStatePos + 1; editorPage < pageCount; editorPage++) {
        DefaultCustomTabPage page = (DefaultCustomTabPage) _editorTabs.getPage(editorPage);
        boolean enabled = page.isEnabled();
        if (enabled) {
          ret = true;
          break;
        }
      }
    } else if (commandId == 41) {
      int currentEditorStatePos = getCurrentEditorStatePos();
      for (int editor = currentEditorStatePos - 1; editor >= 0; editor--) {
        DefaultCustomTabPage page = (DefaultCustomTabPage) _editorTabs.getPage(editor);
        boolean enabled = page.isEnabled();
        if (enabled) {
          ret = true;
          break;
        }
      }
    }
    return ret;
  }

  void highlight(boolean highlight) {
    
  }
  
  private JScrollBar getNativeVertScrollBar() {
    return _nativeVertScrollBar;
  }


  private JScrollBar getNativeHorzScrollBar() {
    return _nativeHorzScrollBar;
  }
  
  /**
   * Fires editorShown only if the pane has not already fired it without a matching hide.
   */
  public void riseEditorShown(Editor editor) {
    if (!editorShown) {
      editor.editorShown();
      editorShown = true;
    }    
  }
  
  public void riseEditorHidden(Editor editor) {
    if (editorShown) {
      editor.editorHidden();
      editorShown = false;
    }
  }

  /**
   * Runs after pending events. It does nothing if the focus owner is already inside the
   * TopComponent, and otherwise re-requests focus only if that TopComponent is still the activated
   * one.
   */
  private void forceFocus(final TopComponent tc, final Component focusedComponent) {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        Component currentFocusedComponent = FocusManager.getCurrentManager().getFocusOwner();
        boolean tcAlreadyHasFocus = 
          currentFocusedComponent != null &&
          tc.isAncestorOf(currentFocusedComponent);
        if (!tcAlreadyHasFocus) {
          TopComponent component = tc;
          if ((TopComponent.getRegistry().getActivated() == tc) && (null != focusedComponent)) {
            focusedComponent.requestFocusInWindow();
            JDevTopComponent.activateTCWithoutFocusIfPossible(tc);
          }
        }
      }
    };
    SwingUtilities.invokeLater(r);
  }

}
