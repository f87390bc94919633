/*
 * Shared, stateless UI for the restore-group button in a sliding bar; one instance serves every
 * button. It makes the button transparent and 20 by 20, with 5-pixel side padding. Background and
 * border are painted through OracleSlidingButtonUI using an orientation that the button carries as
 * a client property. The inherited painting then draws the icon but never text.
 */
package com.oracle.jdeveloper.nbwindowsystem.plaf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * UI delegate for buttons in sliding group bound to the
 * Restore Group action.
 */
public class OracleRestoreGroupButtonUI extends BasicButtonUI {

    private static final OracleRestoreGroupButtonUI INSTANCE = new OracleRestoreGroupButtonUI();

    private OracleRestoreGroupButtonUI() {
        //NOP
    }

    public static ComponentUI createUI(JComponent c) {
        return INSTANCE;
    }

    @Override
    public void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        b.setOpaque(false);
        b.setMinimumSize(new Dimension(20, 20));
        b.setPreferredSize(new Dimension(20, 20));
        b.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        b.setIconTextGap(5);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        OracleSlidingButtonUI.setupAntialiasing(g);
        paintBackgroundAndBorder((Graphics2D) g, (JButton) c);
        super.paint(g, c);
    }

    @Override
    protected void paintButtonPressed(Graphics g, AbstractButton button) {
        // The pressed state repaints the same background, so pressing adds no separate look.
        paintBackgroundAndBorder((Graphics2D) g, (JButton) button);
    }

    @Override
    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
        // NOP - we don't want to paint text
    }

    private void paintBackgroundAndBorder(Graphics2D g2d, JButton b) {
        // The orientation client property must hold an Integer before painting; if it is missing,
        // unboxing null throws.
        int orientation = (Integer) b.getClientProperty("NbSlideBar.RestoreButton.Orientation");
        OracleSlidingButtonUI.paintBackgroundAndBorder(g2d, b, orientation);
    }
}
