/*
 * Swing UI delegate that paints NetBeans sliding buttons from bitmap slices: a left cap, a
 * stretched middle and a right cap. The shared instance paints each button in three steps. It sets
 * antialiasing hints, then paints the image background, then lets the superclass paint text and
 * icon on top. The background picks default, pressed or rollover slices and uses the bottom set
 * for orientation 3. It rounds the outer ends of the first and last sibling buttons. For
 * orientations 1 and 2 the Graphics2D is rotated a quarter turn while the slices are drawn, and
 * the transform is restored afterwards.
 */
package com.oracle.jdeveloper.nbwindowsystem.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.netbeans.swing.tabcontrol.SlidingButton;
import org.netbeans.swing.tabcontrol.SlidingButtonUI;
import org.openide.util.ImageUtilities;

/**
 * Keeps no per-button state: all fields are static, so one instance can serve every button.
 */
public class OracleSlidingButtonUI extends SlidingButtonUI {
    
    /**
     * Returned by createUI for every component.
     */
    private static final OracleSlidingButtonUI INSTANCE = new OracleSlidingButtonUI();
    
    private static final String IMG_PREFIX = "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/slides/"; //NOI18N
    
    /**
     * Each state has five slices: left, rounded left, middle, right and rounded right.
     */
    private static final Image imgLeft = ImageUtilities.loadImage(IMG_PREFIX + "default_left.png"); //NOI18N
    
    private static final Image imgLeftRounded = ImageUtilities.loadImage(IMG_PREFIX + "default_left_rounded.png"); //NOI18N
    
    private static final Image imgMiddle = ImageUtilities.loadImage(IMG_PREFIX + "default_middle.png"); //NOI18N
    
    private static final Image imgRight = ImageUtilities.loadImage(IMG_PREFIX + "default_right.png"); //NOI18N
    
    private static final Image imgRightRounded = ImageUtilities.loadImage(IMG_PREFIX + "default_right_rounded.png"); //NOI18N
    
    private static final Image imgPressedLeft = ImageUtilities.loadImage(IMG_PREFIX + "pressed_left.png"); //NOI18N
    
    private static final Image imgPressedLeftRounded = ImageUtilities.loadImage(IMG_PREFIX + "pressed_left_rounded.png"); //NOI18N
    
    private static final Image imgPressedMiddle = ImageUtilities.loadImage(IMG_PREFIX + "pressed_middle.png"); //NOI18N
    
    private static final Image imgPressedRight = ImageUtilities.loadImage(IMG_PREFIX + "pressed_right.png"); //NOI18N
    
    private static final Image imgPressedRightRounded = ImageUtilities.loadImage(IMG_PREFIX + "pressed_right_rounded.png"); //NOI18N
    
    private static final Image imgRollOverLeft = ImageUtilities.loadImage(IMG_PREFIX + "rollover_left.png"); //NOI18N
    
    private static final Image imgRollOverLeftRounded = ImageUtilities.loadImage(IMG_PREFIX + "rollover_left_rounded.png"); //NOI18N
    
    private static final Image imgRollOverMiddle = ImageUtilities.loadImage(IMG_PREFIX + "rollover_middle.png"); //NOI18N
    
    private static final Image imgRollOverRight = ImageUtilities.loadImage(IMG_PREFIX + "rollover_right.png"); //NOI18N
    
    private static final Image imgRollOverRightRounded = ImageUtilities.loadImage(IMG_PREFIX + "rollover_right_rounded.png"); //NOI18N
    
    /**
     * Same five-slice sets for orientation 3, kept in a separate folder.
     */
    private static final String IMG_BOTTOM_PREFIX = "com/oracle/jdeveloper/nbwindowsystem/plaf/resources/slides/bottom/"; //NOI18N

    private static final Image imgBottomLeft = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "default_left.png"); //NOI18N

    private static final Image imgBottomLeftRounded = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "default_left_rounded.png"); //NOI18N

    private static final Image imgBottomMiddle = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "default_middle.png"); //NOI18N

    private static final Image imgBottomRight = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "default_right.png"); //NOI18N

    private static final Image imgBottomRightRounded = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "default_right_rounded.png"); //NOI18N

    private static final Image imgBottomPressedLeft = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "pressed_left.png"); //NOI18N

    private static final Image imgBottomPressedLeftRounded = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "pressed_left_rounded.png"); //NOI18N

    private static final Image imgBottomPressedMiddle = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "pressed_middle.png"); //NOI18N

    private static final Image imgBottomPressedRight = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "pressed_right.png"); //NOI18N

    private static final Image imgBottomPressedRightRounded = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "pressed_right_rounded.png"); //NOI18N

    private static final Image imgBottomRollOverLeft = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "rollover_left.png"); //NOI18N

    private static final Image imgBottomRollOverLeftRounded = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "rollover_left_rounded.png"); //NOI18N

    private static final Image imgBottomRollOverMiddle = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "rollover_middle.png"); //NOI18N

    private static final Image imgBottomRollOverRight = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "rollover_right.png"); //NOI18N

    private static final Image imgBottomRollOverRightRounded = ImageUtilities.loadImage(IMG_BOTTOM_PREFIX + "rollover_right_rounded.png"); //NOI18N
    
    
    /**
     * Private so that only INSTANCE exists.
     */
    private OracleSlidingButtonUI () {
    }
    
    /**
     * The component argument is ignored; each button shares the one stateless delegate.
     */
    public static ComponentUI createUI(JComponent c) {
        return (INSTANCE);
    }
    
    @Override
    public void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // Not opaque, so Swing does not fill the background and the parent shows wherever the
        // slices are transparent.
        b.setOpaque(false);
        // Insets of 2 top and bottom and 6 left and right keep the text clear of the caps.
        b.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
    }
    
    /**
     * Lazily filled cache shared by every paint call; null means not computed yet.
     */
    private static Map<RenderingHints.Key, Object> hintsMap = null;
    
    /**
     * Starts from the desktop font hints and falls back to a map that turns text antialiasing on.
     * Either way it adds general antialiasing, and the result is reused on later calls.
     */
    private static Map getHints () {
        if (hintsMap == null) {
            hintsMap = (Map) Toolkit.getDefaultToolkit().getDesktopProperty(
                    "awt.font.desktophints"); //NOI18N
            
            // The desktop property can be absent, for example on platforms that publish no font
            // hints.
            if (hintsMap == null) {
                hintsMap = new HashMap<RenderingHints.Key, Object>();
                hintsMap.put(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            }
            hintsMap.put(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }
        
        
        
        return hintsMap;
    }
    
    /**
     * Casts to Graphics2D, so a plain Graphics that is not a Graphics2D would throw
     * ClassCastException.
     */
    public static void setupAntialiasing(Graphics g) {
        ((Graphics2D) g).addRenderingHints(getHints());
    }
    
    @Override
    public void paint(Graphics g, javax.swing.JComponent c) {
        setupAntialiasing(g);
        SlidingButton sb = (SlidingButton) c;
        
        // Drawn before super.paint so that the text and icon land on top of the images.
        paintBackgroundAndBorder((Graphics2D) g, sb, sb.getOrientation());
        super.paint(g, c);
    }
    
    /**
     * Empty; the image background comes from paintBackgroundAndBorder in paint.
     */
    protected void paintBackground(Graphics2D g, javax.swing.AbstractButton b) {
    }
    
    /**
     * Paints the same image background that paint uses, with the button's own orientation.
     */
    protected void paintButtonPressed(Graphics g, AbstractButton button) {
        SlidingButton sb = (SlidingButton) button;
        int orientation = sb.getOrientation ();
        paintBackgroundAndBorder((Graphics2D) g, (SlidingButton) button, orientation);
    }
    
    @Override
    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect,
            String text) {
        // Writes the colour into the button itself, so the foreground persists after painting:
        // white while selected, black otherwise.
        if (b.getModel().isSelected()) {
            b.setForeground(Color.white);
        } else {
            b.setForeground(Color.black);
        }
        
        super.paintText(g, b, textRect, text);
    }
    
    /** Painting SlidingButton in appropriate state
     * @param g2d delegated Graphics2D
     * @param b SlidingButton
     * @param orientation Button orientation
     */
    static void paintBackgroundAndBorder(Graphics2D g2d, AbstractButton b, int orientation) {
        
        // Saved because getButtonRect rotates and translates g2d; without restoring it,
        // super.paint would draw the text rotated too.
        AffineTransform trans = g2d.getTransform();
        
        Image right = null;
        Image left = null;
        Image mid = null;
        
        // A button that is the only button in its parent is both first and last, so both of its
        // ends are rounded.
        boolean firstButton = isFirst(b);
        boolean lastButton = isLast(b);
        // True only when the mouse hovers over an idle, unselected button. Any other active state
        // (armed, pressed or selected) falls to the pressed slices below.
        boolean rollover = b.getModel().isRollover() &&
                !b.getModel().isArmed() && !b.getModel().isPressed() &&
                !b.getModel().isSelected();
        
        ButtonModel model = b.getModel();
        
        // Must run before the slices are drawn, since it sets up the rotation the drawing relies
        // on.
        Rectangle rect = getButtonRect(g2d, b, orientation);
        
        // orientations 4 and 1 keep the image order, 3 uses the bottom images,
        // any other orientation swaps the rounded ends
        if (!model.isArmed() && !model.isPressed() && !model.isRollover() &&
                !model.isSelected()) {
            mid = imgMiddle;
            
            if (orientation == 4 || orientation == 1) {
                left = firstButton ? imgLeftRounded : imgLeft;
                right = lastButton ? imgRightRounded : imgRight;
                
            } else if (orientation == 3) {
                left = firstButton ? imgBottomLeftRounded : imgBottomLeft;
                right = lastButton ? imgBottomRightRounded : imgBottomRight;
                mid = imgBottomMiddle;
            } else {
                // With rotate(-π/2) the image's left edge ends up at the bottom of the button. So
                // the last button rounds the left slice and the first button rounds the right one.
                left = lastButton ? imgLeftRounded : imgLeft;
                right = firstButton ? imgRightRounded : imgRight;
            }
        } else {
            // Selected buttons reach this branch with rollover false, so they show the pressed
            // slices.
            mid = (rollover) ? imgRollOverMiddle : imgPressedMiddle;
            
            if (orientation == 4 || orientation == 1) {
                left = firstButton ?
                    (rollover ? imgRollOverLeftRounded : imgPressedLeftRounded) :
                    (rollover ? imgRollOverLeft : imgPressedLeft);
                right = lastButton ?
                    (rollover ? imgRollOverRightRounded : imgPressedRightRounded) :
                    (rollover ? imgRollOverRight : imgPressedRight);
            } else if (orientation == 3) {
                left = firstButton ?
                    (rollover ? imgBottomRollOverLeftRounded : imgBottomPressedLeftRounded) :
                    (rollover ? imgBottomRollOverLeft : imgBottomPressedLeft);
                right = lastButton ?
                    (rollover ? imgBottomRollOverRightRounded : imgBottomPressedRightRounded) :
                    (rollover ? imgBottomRollOverRight : imgBottomPressedRight);
                mid = (rollover) ? imgBottomRollOverMiddle : imgBottomPressedMiddle;
            } else {
                left = lastButton ?
                    (rollover ? imgRollOverLeftRounded : imgPressedLeftRounded) :
                    (rollover ? imgRollOverLeft : imgPressedLeft);
                right = firstButton ?
                    (rollover ? imgRollOverRightRounded : imgPressedRightRounded) :
                    (rollover ? imgRollOverRight : imgPressedRight);
            }
            
        }
        // Calls the private static overload that takes a rectangle and three images, not the empty
        // protected method.
        paintBackground(g2d, rect, left, mid, right);
        g2d.setTransform(trans);
    }
    
    private static void paintBackground(Graphics g, Rectangle rect,
            Image left, Image mid, Image right) {
        
        int width = rect.width;
        int height = rect.height;
        int x = rect.x;
        int y = rect.y;
        
        // Cap widths come from the images themselves, and only the middle slice is stretched.
        int leftWidth = left.getWidth(null);
        int rightWidth = right.getWidth(null);
        
        
        g.drawImage(left, x, y, leftWidth, height, null);
        // The middle fills the remaining length. Example: width 80 with 5-pixel caps draws the
        // middle 70 wide, starting at x = 5.
        g.drawImage(mid, x + leftWidth, y, width - leftWidth -
                rightWidth, height, null);
        // Placed at the top of the right edge; getButtonRect always returns a rectangle at the
        // origin, so this matches x and y.
        g.drawImage(right, width - rightWidth, 0, rightWidth, height, null);
    }
    
    
    /** Gets translated and transformed rectangle for SlidingButton and updates
     * Graphics2D
     * @param g2d Graphics2D
     * @param b SlidingButton
     * @param orientation Button orientation
     * @return Translated and transformed rectangle for SlidingButton
     */
    private static Rectangle getButtonRect(Graphics2D g2d, AbstractButton b,
            int orientation) {
        // Starts in unrotated button coordinates; only the two rotated cases change it.
        Rectangle rect = new Rectangle(0, 0, b.getWidth(), b.getHeight());
        
        // orientations 1 and 2 are painted rotated by a quarter turn
        switch (orientation) {
            case 1:
                // With rotate(π/2) and then translate(0, -w), an image point (x, y) lands on the
                // screen at (w - y, x). So image length runs down the button, and its left edge is
                // at the top.
                g2d.rotate(Math.PI / 2);
                g2d.translate(0, -b.getWidth());
                
                // Width and height swap so that the slices are laid along the button's long
                // vertical axis. Example: a 20×80 button gives an 80×20 rectangle.
                rect.width = b.getHeight();
                rect.height = b.getWidth();
                break;
            case 2:
                // With rotate(-π/2) and then translate(-h, 0), an image point (x, y) lands on the
                // screen at (y, h - x). So the image's left edge is at the bottom.
                g2d.rotate(-Math.PI / 2);
                g2d.translate(-b.getHeight(), 0);
                rect.width = b.getHeight();
                rect.height = b.getWidth();
                break;
        }
        
        return rect;
    }
    
    
    /** Checks if the button is first in tab control
     * @param b Button for checking.
     * @return <code>true</code> is button is first otherwise <code>false</code>.
     */
    private static boolean isFirst(AbstractButton b) {
        Component parent = b.getParent();
        
        // getParent returns a Container or null, so in effect this check only rejects a button
        // with no parent.
        if (!(parent instanceof Container)) {
            return (false);
        }
        
        Component[] children = ((Container) parent).getComponents();
        
        // Only the first AbstractButton child counts; non-button components before it are skipped.
        for (Component c : children) {
            if (c instanceof AbstractButton) {
                return (c.equals(b));
            }
        }
        
        // Reached when the parent holds no buttons at all.
        return (false);
    }
    
    /** Checks if the button is last in tab control
     * @param b Button for checking.
     * @return <code>true</code> is button is last otherwise <code>false</code>.
     */
    private static boolean isLast(AbstractButton b) {
        Component parent = b.getParent();
        
        if (!(parent instanceof Container)) {
            return (false);
        }
        
        Component[] children = ((Container) parent).getComponents();
        
        // Scans backwards so that the last AbstractButton child is found, ignoring any trailing
        // non-button components.
        for (int i = children.length - 1; i >= 0; i--) {
            if (children[i] instanceof AbstractButton) {
                return (children[i].equals(b));
            }
        }
        
        return (false);
    }
}
