package com.oracle.jdeveloper.nbwindowsystem.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

import oracle.javatools.ui.themes.Painter;
import oracle.javatools.ui.themes.Themes;

import org.netbeans.swing.tabcontrol.TabDisplayer;
import org.netbeans.swing.tabcontrol.WinsysInfoForTabbedContainer;
import org.netbeans.swing.tabcontrol.event.TabActionEvent;
import org.netbeans.swing.tabcontrol.plaf.AbstractViewTabDisplayerUI;
import org.netbeans.swing.tabcontrol.plaf.BusyTabsSupport;
import org.netbeans.swing.tabcontrol.plaf.TabControlButtonFactory;
import org.netbeans.swing.tabcontrol.plaf.TabLayoutModel;
import org.openide.awt.HtmlRenderer;
import org.openide.util.ImageUtilities;

/**
 * UI delegate for view tab displayer.
 */
public final class OracleViewTabDisplayerUI extends AbstractViewTabDisplayerUI {
    /** left and right text pad */
    private static final int TXT_X_PAD = 8;
    /** icon left and right padding */
    private static final int ICON_X_LEFT_PAD = 8;
    private static final int ICON_X_RIGHT_PAD = 4;
    private static final String IMAGE_PREFIX = "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/viewtabs/"; //NOI18N
    private static final Image[] normal = new Image[6];
    private static final Image[] normalRollover = new Image[6];
    private static final Image[] selected = new Image[6];
    private static final Image[] selectedRollover = new Image[6];
    private static final Image[] focused = new Image[6];
    static final int IMG_TOP = 0;
    static final int IMG_TOP_LEFT = 1;
    static final int IMG_TOP_RIGHT = 2;
    static final int IMG_LEFT = 3;
    static final int IMG_RIGHT = 4;
    static final int IMG_MIDDLE = 5;
    private static final Image separator =
            ImageUtilities.loadImage(IMAGE_PREFIX + "default_tab_seperator.png"); //NOI18N
    private static final Image selectedSeparator =
            ImageUtilities.loadImage(IMAGE_PREFIX + "selected_tab_separator.png"); //NOI18N

    // icons of the minimize button when only a single tab is shown
    private static final Icon iconMinimizeDefault =
            ImageUtilities.loadImageIcon("com/oracle/jdeveloper/nbwindowsystem/plaf/" //NOI18N
            + "resources/minimize_selected_default.png", true); //NOI18N
    private static final Icon iconMinimizeRollover =
            ImageUtilities.loadImageIcon("com/oracle/jdeveloper/nbwindowsystem/plaf/" //NOI18N
            + "resources/minimize_selected_rollover.png", true); //NOI18N
    private static final Icon iconMinimizePressed =
            ImageUtilities.loadImageIcon("com/oracle/jdeveloper/nbwindowsystem/plaf/" //NOI18N
            + "resources/minimize_selected_pressed.png", true); //NOI18N

    private static final int BORDER_SIZE = 3;

    static {
        initImages();
    }
    /** inactive BG color of TC */
    private static Color inactBgColor;
    /** active BG color of TC */
    private static Color actBgColor;

    /** Preferred size */
    private Dimension prefSize = new Dimension(100, 19);
    /** Font used in tabs */
    private Font txtFont;
    /** maps button id to icon */
    private static Map<Integer, String[]> buttonIconPaths;

    /** Constructor */
    private OracleViewTabDisplayerUI(TabDisplayer ttd) {
        super(ttd);
    }

    /** Factory method */
    public static ComponentUI createUI(JComponent c) {
        return new OracleViewTabDisplayerUI((TabDisplayer) c);
    }

    @Override
    protected TabLayoutModel createLayoutModel() {
        // slided-out containers use the default layout model
        WinsysInfoForTabbedContainer tc = displayer.getContainerWinsysInfo();
        if (null != tc && tc.isSlidedOutContainer()) {
            return super.createLayoutModel();
        }
        return new OracleViewTabLayoutModel(getDataModel(), displayer);
    }

    @Override
    protected Controller createController() {
        return new OwnController();
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // preferred height is derived from the font metrics plus insets
        FontMetrics fm = getTxtFontMetrics();
        // The fallback of 21 applies only when no font metrics are available; otherwise e.g.
        // ascent 11, descent 3 gives 11 + 6 + 4 = 21 before insets.
        int h = fm == null ? 21 : fm.getAscent() + 2 * fm.getDescent() + 4;

        // add insets
        Insets ins = c.getInsets();
        prefSize.height = h + ins.bottom + ins.top;
        // The same Dimension instance is returned on every call and its height is overwritten each
        // time, so callers must not keep or modify it.
        return prefSize;
    }

    /**
     * Draws the tab background from the given border and middle images.
     * 
     * @param g graphics to paint to
     * @param images Images array
     * @param x tab x
     * @param y tab y
     * @param w tab w
     * @param h tab h
     * @param borderSize size of the border images
     */
    static void drawTabBackground(final Graphics g, Image[] images, final int x, final int y, final int w, final int h, final int borderSize) {
        // shift graphics
        g.translate(x, y);
        // top-left
        g.drawImage(images[IMG_TOP_LEFT], 0, 0, null);
        // top-right
        g.drawImage(images[IMG_TOP_RIGHT], w - borderSize, 0, null);
        // top
        g.drawImage(images[IMG_TOP], borderSize, 0, w - 2 * borderSize, borderSize, null);
        // left
        g.drawImage(images[IMG_LEFT], 0, borderSize, borderSize, h - borderSize, null);
        // right
        g.drawImage(images[IMG_RIGHT], w - borderSize, borderSize, borderSize, h - borderSize, null);
        // middle
        g.drawImage(images[IMG_MIDDLE], borderSize, borderSize, w - 2 * borderSize, h - borderSize, null);
        // unshift graphics
        g.translate(-x, -y);
    }

    @Override
    protected void paintDisplayerBackground(Graphics g, JComponent c) {
        Painter painter = Themes.getActiveTheme().getStateProperties("mainwindow", "normal").getPainter("bg"); //NOI18N
        if (null != painter) {
            painter.paint(g, 0, 0, displayer.getWidth(), displayer.getHeight());
        }

        // paint the special background if this is the only tab
        int w = c.getWidth();
        int h = c.getHeight();
        Image[] images = normal;
        // With exactly one tab the whole displayer is painted as that tab, so the selected,
        // rollover or focused look is drawn here instead of in paintTabBackground.
        if (getDataModel().size() == 1) {
            // special painting with single tab ...
            boolean focused0 = isFocused(0);
            boolean mouseOver0 = isMouseOver(0);
            if (focused0) {
                images = focused;
            } else if (mouseOver0) {
                images = selectedRollover;
            } else {
                images = selected;
            }
        }
        drawTabBackground(g, images, 0, 0, w, h, BORDER_SIZE);
    }

    @Override
    protected void paintTabContent(Graphics g, int index, String txt, int x, int y, int w, int h) {
        Graphics2D g2d = (Graphics2D) g;
        Shape originalClip = g2d.getClip();
        // Clipping to w - 2 keeps the text and busy icon off the 2 pixel separator drawn at the
        // right edge of the tab.
        g2d.clip(new Rectangle(x, y, w - 2, h));

        // prepare metrics for computing positions
        FontMetrics fm = getTxtFontMetrics();
        g.setFont(getTxtFont());

        // paint the busy icon if the tab is busy
        if (isTabBusy(index)) {
            Icon busyIcon = BusyTabsSupport.getDefault().getBusyIcon(isSelected(index));
            if (null != busyIcon) {
                // The 4 pixel gap before the icon is subtracted from w together with the icon
                // width so the text starts after it.
                x += 4;
                // center the icon vertically if there is enough room
                int ypad = y + 3;
                // Centering needs at least 3 pixels above and below the icon; otherwise the icon
                // sits 3 pixels below the top.
                if (h > busyIcon.getIconHeight() + 3 + 3) {
                    ypad = (h - busyIcon.getIconHeight()) / 2;
                }
                busyIcon.paintIcon(displayer, g, x, ypad);
                x += busyIcon.getIconWidth();
                int iconAreaW = 4 + busyIcon.getIconWidth();
                w = Math.max(0, w - iconAreaW);
            }
        }
        // now paint label and controls if selected
        int fw = w;

        if (isSelected(index)) {
            // the control buttons
            Component controls = getControlButtons();
            int lefover = 0;
            if (null != controls) {
                Dimension buttonsSize = controls.getPreferredSize();
                // Controls need their own width plus both paddings; e.g. buttons 30 wide need w of
                // at least 30 + 8 + 4 = 42, else the controls are hidden and no text is drawn.
                if (w < (buttonsSize.width + TXT_X_PAD + ICON_X_RIGHT_PAD)) {
                    // not enough space to display the controls,
                    // display no text and hide the controls
                    controls.setVisible(false);
                    fw = 0;
                } else {
                    controls.setVisible(true);
                    lefover = buttonsSize.width + TXT_X_PAD + ICON_X_RIGHT_PAD;
                    // The text width loses the controls area and another text pad; e.g. w 120 with
                    // 30 wide buttons leaves fw = 120 - 42 - 8 = 70.
                    fw -= lefover + TXT_X_PAD;
                    // place the control buttons right of the text space
                    controls.setLocation(x + fw + TXT_X_PAD + ICON_X_LEFT_PAD, y + (h - buttonsSize.height) / 2);
                }
            }
        } else { // not selected
            // Unselected tabs have no controls, so only the left and right text pads are taken
            // from the width.
            fw = w - 2 * TXT_X_PAD;
        }
        // determine how much space we need to render the whole text
        int preferedWidth = (int) HtmlRenderer.renderString(txt, g, 0, h - fm.getDescent() - 4, // dummy, not painting
                Integer.MAX_VALUE, Integer.MAX_VALUE, getTxtFont(), UIManager.getColor("textText"),
                HtmlRenderer.STYLE_TRUNCATE, false);
        // full text didn't fit
        if (preferedWidth > fw) {
            if (isSelected(index)) {
                fw += 5; // move the ... a bit to the right ...
            }
        }
        int preferedWidth1 = (int) HtmlRenderer.renderString(txt, g, 0, h - fm.getDescent() - 4, // dummy, not painting
                Integer.MAX_VALUE, Integer.MAX_VALUE, getTxtFont(), UIManager.getColor("textText"),
                HtmlRenderer.STYLE_TRUNCATE, false);
        // The measurement is repeated with the same arguments, so preferedWidth1 equals
        // preferedWidth; only fw may have grown by 5 in between.
        if (preferedWidth1 > fw) {
            // special rendering - try to find the right string to fit the 'fw' parameter
            txt = getShortText(txt, fw, preferedWidth1);
        }

        HtmlRenderer.renderString(txt, g, x + TXT_X_PAD, h - fm.getDescent() - 4, fw, h,
                getTxtFont(), UIManager.getColor("textText"),
                HtmlRenderer.STYLE_TRUNCATE, true);
        g2d.setClip(originalClip);
    }

    /**
     * Shortens text by assuming equally wide characters: the kept length is the text length scaled
     * by fw over the full width. Returns null for null text.
     */
    protected String getShortText(String txt, int fw, int preferedWidth1) {
        if (txt == null) {
            return null;
        }

        // avoid division by zero
        if (preferedWidth1 <= 0) {
            preferedWidth1 = 1;
        }
        // For example 40 characters measuring 200 pixels with fw 100 keep 40 * 100 / 200 = 20
        // characters before the ellipsis.
        int shortText = (txt.length() * fw) / preferedWidth1; // clip text proportionally


        // Only a strictly larger count returns the text unchanged; an equal count still gets the
        // ellipsis appended.
        if (shortText > txt.length()) {
            return txt;
        } else if (shortText < 4) {
            txt = txt.substring(0, 1) + ".";      // NOI18N
        } else if (shortText < 6) {
            txt = txt.substring(0, 2);
            txt = txt + "..";     // NOI18N
        } else {
            txt = txt.substring(0, shortText);
            txt = txt + "...";                    // NOI18N
        }
        return txt;

    }

    protected void paintTabBorder(Graphics g, int index, int x, int y, int w, int h) {
        // implemented in background
    }

    protected void paintTabBackground(
            Graphics g, int index, int x, int y, int w, int h) {
        boolean tabSelected = isSelected(index);
        boolean tabFocused = isFocused(index);
        boolean mouseOver = isMouseOver(index);
        // The last tab always gets a separator when it is not highlighted.
        boolean lastTab = index == (getDataModel().size() - 1);

        if (getDataModel().size() == 1) {
            // special painting with single tab ...
            WinsysInfoForTabbedContainer tc = displayer.getContainerWinsysInfo();
            // A single tab only draws its 2 pixel right separator, except in a slided-out
            // container; its background comes from paintDisplayerBackground.
            if (null == tc || !tc.isSlidedOutContainer()) {
                // draw a vertical line, 2 pixels wide
                g.drawImage(selectedSeparator, x + w - 2, y + 3, 2, h - 6, displayer);
            }
            return;
        } else if (tabFocused) {
            drawTabBackground(g, focused, x, y, w, h, BORDER_SIZE);
            // no separator needed
        } else if (tabSelected) {
            if (mouseOver) {
                drawTabBackground(g, selectedRollover, x, y, w, h, BORDER_SIZE);
            } else {
                drawTabBackground(g, selected, x, y, w, h, BORDER_SIZE);
            }
            // no separator needed
        } else {
            if (mouseOver) {
                // N-rollover tab
                drawTabBackground(g, normalRollover, x, y, w, h, BORDER_SIZE);
                // no separator needed
            } else if (lastTab || (!lastTab && !isSelected(index + 1) && !isFocused(index + 1) && !isMouseOver(index + 1))) {
                // draw a vertical line, 1 pixel wide
                g.drawImage(separator, x + w - 1, y + 3, 1, h - 6, displayer);
            }
        }

        // Attention is painted on top of whichever background was chosen, but is skipped for a
        // single tab because of the early return.
        if (isAttention(index)) {
            AttentionSupport.paintAttention(g, x, y, w, h);
        }
    }

    private boolean isMouseOver(int index) {
        if (index < 0) {
            return false;
        }
        // A negative index never matches, even though the controller stores -1 when no tab is
        // under the mouse.
        return ((OwnController) getController()).getMouseIndex() == index;
    }

    static Color getInactBgColor() {
        // compute inactive background color
        if (inactBgColor == null) {
            inactBgColor = (Color) UIManager.get("inactiveCaption"); //NOI18N
            if (inactBgColor == null) {
                inactBgColor = new Color(204, 204, 204);
            }
        }
        return inactBgColor;
    }

    static Color getActBgColor() {
        // compute active background color
        if (actBgColor == null) {
            actBgColor = (Color) UIManager.get("activeCaption"); //NOI18N
            if (actBgColor == null) {
                actBgColor = new Color(204, 204, 255);
            }
        }
        return actBgColor;
    }

    /**
     * Builds the shared id-to-icon map lazily on first use. Each array is indexed by the button
     * kind passed to getButtonIcon.
     */
    private static void initIcons() {
        if (null == buttonIconPaths) {
            buttonIconPaths = new HashMap<Integer, String[]>(7);
            String[] icons = {
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/bigclose_enabled.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/bigclose_pressed.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/bigclose_enabled.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/bigclose_rollover.png" //NOI18N
                    };
            // close button
            buttonIconPaths.put(1, icons);

            // buttons sharing the minimize icons
            icons = new String[]{
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/minimize_enabled.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/minimize_pressed.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/minimize_enabled.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/minimize_rollover.png" //NOI18N
                    };
            // Several button ids share one path array, so the array must not be modified for one
            // id alone.
            buttonIconPaths.put(12, icons);
            buttonIconPaths.put(6, icons);
            buttonIconPaths.put(5, icons);
            buttonIconPaths.put(7, icons);

            // restore button
            icons = new String[]{
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/restore_enabled.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/restore_pressed.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/restore_enabled.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/restore_rollover.png"}; //NOI18N
            buttonIconPaths.put(2, icons);

            // restore group button
            icons = new String[]{
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/restore_group_enabled.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/restore_group_pressed.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/restore_group_enabled.png", //NOI18N
                        "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/restore_group_rollover.png"}; //NOI18N
            buttonIconPaths.put(11, icons);
        }
    }

    public Icon getButtonIcon(int id, int kind) {
        // minimize button of a single tab uses special icons
        if ((id == 12) && (getDataModel().size() == 1)) {
            switch (kind) {
                case 1: // pressed
                    return iconMinimizePressed;
                case 3: // rollover
                    return iconMinimizeRollover;
                default:
                    return iconMinimizeDefault;
            }
        }
        Icon res = null;

        initIcons();

        // now acquire icon if any
        String[] pnames = buttonIconPaths.get(id);
        // Unknown ids or kinds outside the path array give a null icon.
        if (null != pnames && kind >= 0 && kind < pnames.length) {
            res = TabControlButtonFactory.getIcon(pnames[kind]);
        }

        return res;
    }

    @Override
    public void postTabAction(TabActionEvent event) {
        super.postTabAction(event);
        String cmd = event.getActionCommand();
        if ("maximize".equals(cmd)) { //NOI18N
            // when maximizing turn off highlight
            ((OwnController) getController()).updateHighlight(-1);
        }
    }

    /** @return the font used for text rendering */
    protected Font getTxtFont() {

        // The font is resolved once per UI instance; a bold title font is replaced by its plain
        // variant with the same name and size.
        if (txtFont == null) {
            // first try standard "windowTitleFont"
            txtFont = (Font) UIManager.get("windowTitleFont");
            if (txtFont == null) {
                Integer size = (Integer) UIManager.get("windowTitleFontSize");
                if (size == null) {
                    size = 11;
                }
                txtFont = new Font("Dialog", Font.PLAIN, size);
            } else {
                if (txtFont.isBold()) {
                    // create plain font derived from windowTitleFont
                    txtFont = new Font(txtFont.getName(), Font.PLAIN, txtFont.getSize());
                }
            }

        }
        return txtFont;
    }

    /** Mouse listener which displays/undisplays highlight of ViewTabs */
    private class OwnController extends Controller {

        /** The index of the tab last under the mouse */
        private int lastIndex = -1;

        public int getMouseIndex() {
            return lastIndex;
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
            Point loc = e.getPoint();
            // With one tab every point maps to tab 0, since the whole displayer represents that
            // tab.
            int index = (getDataModel().size() == 1) ? 0 : getLayoutModel().indexOfPoint(loc.x, loc.y);
            updateHighlight(index);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
            Point loc = e.getPoint();
            // ignore exit if on control buttons rectangle
            if (!inControlButtonsRect(loc)) {
                updateHighlight(-1);
            }
        }

        /** Checks which tab should be highlighted, and updates it */
        private void updateHighlight(int currIndex) {
            // Nothing is repainted when the highlighted tab does not change.
            if (currIndex == lastIndex) {
                return;
            }

            TabLayoutModel tlm = getLayoutModel();

            // accumulate the actual repaint rect
            Rectangle repaintRect = null;
            if (currIndex != -1) {
                // paint highlight on newly highlighted tab - note:
                // add few pixels borders around the tab in case the
                // shadows exceed tab borders
                int x = tlm.getX(currIndex) - 1;
                int y = tlm.getY(currIndex);
                int w = tlm.getW(currIndex) + 2;
                int h = tlm.getH(currIndex);
                repaintRect = new Rectangle(x, y, w, h);
            }

            // The previous index is checked against the model size because the tab may have been
            // removed since it was highlighted.
            if (lastIndex != -1 && lastIndex < getDataModel().size()) {
                // clear highlight on then previously highlighted tab
                // note: add few pixels borders around the tab in case the
                // shadows exceed tab borders
                int x = tlm.getX(lastIndex) - 1;
                int y = tlm.getY(lastIndex);
                int w = tlm.getW(lastIndex) + 2;
                int h = tlm.getH(lastIndex);
                if (repaintRect != null) {
                    repaintRect = repaintRect.union(new Rectangle(x, y, w, h));
                } else {
                    repaintRect = new Rectangle(x, y, w, h);
                }
            }

            // a single tab repaints the whole displayer
            if (getDataModel().size() == 1) {
                // A single tab's look is part of the displayer background, so the whole component
                // must repaint rather than just the tab rectangle.
                getDisplayer().repaint();
            } else if (repaintRect != null) {
                getDisplayer().repaint(repaintRect);
            }

            // highlight current tab
            lastIndex = currIndex;

        }
    } // end of Controller

    private static void initImages() {
        initImages(normal, IMAGE_PREFIX + "normal/"); //NOI18N
        initImages(selected, IMAGE_PREFIX + "selected/"); //NOI18N
        initImages(normalRollover, IMAGE_PREFIX + "normal-rollover/"); //NOI18N
        initImages(selectedRollover, IMAGE_PREFIX + "selected-rollover/"); //NOI18N
        initImages(focused, IMAGE_PREFIX + "focused/"); //NOI18N
    }

    /**
     * Fills all six IMG_* slots from files with fixed names under the prefix; the array must have
     * at least 6 entries.
     */
    static void initImages(final Image[] images, final String prefix) {
        images[IMG_TOP] = ImageUtilities.loadImage(prefix + "top.png"); //NOI18N
        images[IMG_TOP_LEFT] = ImageUtilities.loadImage(prefix + "top-left.png"); //NOI18N
        images[IMG_TOP_RIGHT] = ImageUtilities.loadImage(prefix + "top-right.png"); //NOI18N
        images[IMG_LEFT] = ImageUtilities.loadImage(prefix + "left.png"); //NOI18N
        images[IMG_RIGHT] = ImageUtilities.loadImage(prefix + "right.png"); //NOI18N
        images[IMG_MIDDLE] = ImageUtilities.loadImage(prefix + "middle.png"); //NOI18N
    }
}
