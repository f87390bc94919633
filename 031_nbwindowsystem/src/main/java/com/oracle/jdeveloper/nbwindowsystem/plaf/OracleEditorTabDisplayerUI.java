/*
 * Look-and-feel delegate for the editor tab strip, built on a scrolling tab displayer. Tabs are
 * laid out by a DefaultTabLayoutModel wrapped in a scrolling model. The inner model is kept so
 * mustShowScrollButtons can compare the full width of the tabs with the displayer width. That
 * single test drives three things that must agree: the right inset reserved in getTabAreaInsets,
 * where WCLayout places the scroll buttons, and the resetting of the scroll offset. Button icons
 * come from a lazily built static table of resource paths. The background comes from the active
 * theme's painter when the theme provides one.
 */
package com.oracle.jdeveloper.nbwindowsystem.plaf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

import oracle.javatools.ui.themes.Painter;
import oracle.javatools.ui.themes.Themes;

import org.netbeans.swing.tabcontrol.TabDataModel;
import org.netbeans.swing.tabcontrol.TabDisplayer;
import org.netbeans.swing.tabcontrol.plaf.BasicScrollingTabDisplayerUI;
import org.netbeans.swing.tabcontrol.plaf.DefaultTabLayoutModel;
import org.netbeans.swing.tabcontrol.plaf.ScrollingTabLayoutModel;
import org.netbeans.swing.tabcontrol.plaf.TabCellRenderer;
import org.netbeans.swing.tabcontrol.plaf.TabControlButton;
import org.netbeans.swing.tabcontrol.plaf.TabControlButtonFactory;
import org.netbeans.swing.tabcontrol.plaf.TabLayoutModel;

/**
 * UI for editor-like tabs displayer.
 */
public final class OracleEditorTabDisplayerUI extends BasicScrollingTabDisplayerUI {
    
    /**
     * Maps a button id to four icon paths indexed by button state: 0 enabled, 1 pressed, 2
     * disabled, 3 rollover. It is built once by initIcons and shared by all instances.
     */
    private static Map<Integer, String[]> buttonIconPaths;
    static final String IMAGE_PREFIX = "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/";
    private TabControlButton btnScrollLeft;
    private TabControlButton btnScrollRight;
    private TabControlButton btnDropDown;
    private DefaultTabLayoutModel wrappedModel;
    /**
     * Any change in the tab data can alter the total tab width, and so whether the scroll buttons
     * show, hence the full invalidate, revalidate and repaint.
     */
    private final ChangeListener modelListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            displayer.invalidate();
            displayer.revalidate();
            displayer.repaint();
        }
    };

    public OracleEditorTabDisplayerUI(TabDisplayer displayer) {
        super(displayer);
    }

    @Override
    protected void install() {
        super.install();
        // Paired with the removal in uninstall; without that, the listener would stay attached to
        // the model after the UI is replaced.
        displayer.getModel().addChangeListener(modelListener);
    }

    @Override
    protected void uninstall() {
        displayer.getModel().removeChangeListener(modelListener);
        super.uninstall();
    }

    protected TabLayoutModel createLayoutModel() {
        // Kept so mustShowScrollButtons can read tab x and width from the inner model rather than
        // from the scrolling wrapper returned here.
        wrappedModel = new DefaultTabLayoutModel(displayer.getModel(), displayer);
        return new ScrollingTabLayoutModel(wrappedModel, selectionModel, displayer.getModel());
    }

    protected TabCellRenderer createDefaultRenderer() {
        return new OracleEditorTabCellRenderer();
    }

    public static ComponentUI createUI(JComponent c) {
        return new OracleEditorTabDisplayerUI((TabDisplayer) c);
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        return new Dimension(80, 24);
    }

    protected LayoutManager createLayout() {
        return new WCLayout();
    }

    /**
     * True when the right edge of the last tab comes within 22 pixels of the displayer's width.
     * Example: displayer width 500 and a last tab at x 400 with width 80 give 480 >= 478, so the
     * buttons show; with width 70 it is 470 and they do not. No tabs, or a width of 0 before
     * layout, gives false.
     */
    private boolean mustShowScrollButtons() {
        TabDataModel dataModel = displayer.getModel();
        if (dataModel.size() == 0) {
            return false;
        }
        int realWidth = wrappedModel.getX(dataModel.size() - 1)
                + wrappedModel.getW(dataModel.size() - 1);

        int displayerWidth = displayer.getWidth();

        return displayerWidth > 0
                && realWidth >= displayerWidth - 6 - 16;
    }

    @Override
    public void makeTabVisible(int index) {
        super.makeTabVisible(index);
        if (!mustShowScrollButtons()) {
            // Reset the scroll offset when no scrolling is needed anymore.
            scroll().setOffset(-1);
        }
    }

    /**
     * Reserves 22 pixels per button on the right: 22 for the drop-down alone, or 66 when both
     * scroll buttons also show. This matches the padding WCLayout passes to the scroller.
     */
    public Insets getTabAreaInsets() {
        int buttonCount = 1;
        if (mustShowScrollButtons()) {
            buttonCount = 3;
        }
        return new Insets(0, 0, 0, buttonCount * 22);
    }

    protected void installControlButtons() {
        // Each button is created once and reused, but all three are added again on every call, so
        // a reinstall puts them back into the displayer.
        if (null == btnScrollLeft) {
            Action a = scroll().getBackwardAction();
            a.putValue("control", displayer);
            btnScrollLeft = TabControlButtonFactory.createScrollLeftButton(displayer, a, false);
        }
        displayer.add(btnScrollLeft);

        if (null == btnScrollRight) {
            Action a = scroll().getForwardAction();
            a.putValue("control", displayer);
            btnScrollRight = TabControlButtonFactory.createScrollRightButton(displayer, a, false);
        }
        displayer.add(btnScrollRight);

        if (null == btnDropDown) {
            btnDropDown = TabControlButtonFactory.createDropDownButton(displayer, false);
        }
        displayer.add(btnDropDown);

        // The layout is set only after all three buttons exist, because WCLayout calls setBounds
        // on these fields.
        displayer.setLayout(createLayout());
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Height is the font height plus 6, at least 22, plus the vertical insets, which are
        // always 0 here; 24 is used when no offscreen graphics exist. Example: a 15-pixel font
        // gives max(21, 22) = 22, and an 18-pixel font gives 24.
        int prefHeight = 24;
        Graphics g = BasicScrollingTabDisplayerUI.getOffscreenGraphics();
        if (g != null) {
            FontMetrics fm = g.getFontMetrics(displayer.getFont());
            Insets ins = getTabAreaInsets();
            prefHeight = Math.max(fm.getHeight() + 6, 22)
                    + ins.top + ins.bottom;
        }
        // The width echoes the current displayer width, so in effect only the height is preferred.
        return new Dimension(displayer.getWidth(), prefHeight);
    }

    protected int createRepaintPolicy() {
        return 429;
    }

    protected void paintAfterTabs(Graphics g) {
        // nop
    }

    /**
     * There is no separate button panel; the buttons are added straight to the displayer and
     * placed by WCLayout.
     */
    protected Component getControlButtons() {
        return null;
    }

    /**
     * Keys are the button ids passed to getButtonIcon. Maximize and restore have no disabled image
     * and reuse the enabled path at index 2.
     */
    private static void initIcons() {
        if (null == buttonIconPaths) {
            buttonIconPaths = new HashMap(7);

            String[] iconPaths = new String[4];
            iconPaths[0] = IMAGE_PREFIX + "scroll_left_enabled.png";
            iconPaths[2] = IMAGE_PREFIX + "scroll_left_disabled.png";
            iconPaths[1] = IMAGE_PREFIX + "scroll_left_pressed.png";
            iconPaths[3] = IMAGE_PREFIX + "scroll_left_rollover.png";
            buttonIconPaths.put(9, iconPaths);

            iconPaths = new String[4];
            iconPaths[0] = IMAGE_PREFIX + "scroll_right_enabled.png";
            iconPaths[2] = IMAGE_PREFIX + "scroll_right_disabled.png";
            iconPaths[1] = IMAGE_PREFIX + "scroll_right_pressed.png";
            iconPaths[3] = IMAGE_PREFIX + "scroll_right_rollover.png";
            buttonIconPaths.put(10, iconPaths);

            iconPaths = new String[4];
            iconPaths[0] = IMAGE_PREFIX + "popup_enabled.png";
            iconPaths[2] = IMAGE_PREFIX + "popup_disabled.png";
            iconPaths[1] = IMAGE_PREFIX + "popup_pressed.png";
            iconPaths[3] = IMAGE_PREFIX + "popup_rollover.png";
            buttonIconPaths.put(8, iconPaths);

            iconPaths = new String[4];
            iconPaths[0] = IMAGE_PREFIX + "maximize_enabled.png";
            iconPaths[2] = iconPaths[0];
            iconPaths[1] = IMAGE_PREFIX + "maximize_pressed.png";
            iconPaths[3] = IMAGE_PREFIX + "maximize_rollover.png";
            buttonIconPaths.put(3, iconPaths);

            iconPaths = new String[4];
            iconPaths[0] = IMAGE_PREFIX + "restore_enabled.png";
            iconPaths[2] = iconPaths[0];
            iconPaths[1] = IMAGE_PREFIX + "restore_pressed.png";
            iconPaths[3] = IMAGE_PREFIX + "restore_rollover.png";
            buttonIconPaths.put(4, iconPaths);
        }
    }

    /**
     * Returns null for an unknown id or for a state outside 0 to 3; otherwise it returns the
     * factory's icon for that path.
     */
    public Icon getButtonIcon(int buttonId, int buttonState) {
        Icon res = null;
        initIcons();
        String[] paths = buttonIconPaths.get(buttonId);
        if (null != paths && buttonState >= 0 && buttonState < paths.length) {
            res = TabControlButtonFactory.getIcon(paths[buttonState]);
        }
        return res;
    }

    protected Rectangle getControlButtonsRectangle(Container parent) {
        // An empty rectangle, because WCLayout positions the buttons itself.
        return new Rectangle();
    }

    @Override
    public void paintBackground(Graphics g) {
        // Uses the theme's main-window painter for the normal state and falls back to the
        // inherited background when the theme has none.
        Painter p = Themes.getActiveTheme().getStateProperties("mainwindow", "normal").getPainter("bg");
        if (null != p) {
            p.paint(g, 0, 0, displayer.getWidth(), displayer.getHeight());
        } else {
            super.paintBackground(g);
        }
    }

    /**
     * Places only the three control buttons along the right edge and tells the scroller how much
     * width the tabs may use.
     */
    private class WCLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
            //NOP
        }

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            // Buttons are 16 pixels square, with their top 19 pixels above the bottom edge,
            // leaving 3 below.
            int buttonY = height - 16 - 3;
            
            btnDropDown.setBounds(width - 16, buttonY,
                16, 16);

            // Width kept free for the buttons: 22 for the drop-down, plus 44 with the scroll
            // buttons, the same totals getTabAreaInsets reserves.
            int padding = 22;

            boolean showButtons = mustShowScrollButtons();
            if (showButtons) {
                // Example: at width 500 the left scroll button sits at x 440, the right one at 462
                // and the drop-down at 484, each 16 wide with 6-pixel gaps.
                btnScrollLeft.setBounds(
                        width - 16 - 22 - 22,
                        buttonY,
                        16, 16);
                btnScrollRight.setBounds(
                        width - 22 - 16,
                        buttonY,
                        16, 16);
                padding += 44;
            } else {
                // Hidden by moving them off to the left rather than removing them, so they stay
                // children of the displayer.
                btnScrollLeft.setBounds(-100, buttonY, 16, 16);
                btnScrollRight.setBounds(-100, buttonY, 16, 16);
            }

            // Example: width 500 leaves 478 pixels for tabs, or 434 when the scroll buttons show.
            scroll().setWidth(width - padding);
            if (!showButtons) {
                // Reset the scroll offset when no scrolling is needed anymore.
                scroll().setOffset(-1);
            }
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // Both sizes delegate to the UI, so the layout and the UI report the same dimensions.
            return getMinimumSize((JComponent) parent);
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return getPreferredSize((JComponent) parent);
        }

        @Override
        public void removeLayoutComponent(Component comp) {
            //NOP
        }
    } // end of WCLayout
}
