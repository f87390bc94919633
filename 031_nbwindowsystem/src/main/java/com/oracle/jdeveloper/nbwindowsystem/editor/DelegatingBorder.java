/*
 * A Swing Border whose painting, insets and opacity all come from getDelegate(), so a subclass
 * chooses the real border by overriding that one method.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Border that forwards all calls to the border returned by getDelegate().
 */
class DelegatingBorder implements Border {
    /**
     * By default the delegate is an empty border: nothing is painted and the insets are zero.
     */
    protected Border getDelegate() {
        return BorderFactory.createEmptyBorder();
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        getDelegate().paintBorder(c, g, x, y, width, height);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return getDelegate().getBorderInsets(c);
    }

    @Override
    public boolean isBorderOpaque() {
        return getDelegate().isBorderOpaque();
    }
}
