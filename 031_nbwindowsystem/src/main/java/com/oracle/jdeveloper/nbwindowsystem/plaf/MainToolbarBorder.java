/*
 * Border for the main toolbar whose bottom inset and painting depend on the default theme. Under
 * that theme it reserves six pixels and stretches a shadow image across them; otherwise it keeps
 * one-pixel insets and paints nothing.
 */
package com.oracle.jdeveloper.nbwindowsystem.plaf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.border.Border;

import org.openide.util.ImageUtilities;

/**
 * A border that draws a shadow under the Main Toolbar.
 */
class MainToolbarBorder implements Border {

    /**
     * Read once per instance, so a theme switch needs a new border.
     */
    private final boolean isDefaultTheme = OracleLFCustoms.isDefaultTheme();
    private static final Image shadow = ImageUtilities.loadImage("com/oracle/jdeveloper/nbwindowsystem/plaf/resources/toolbar_shadow.png");

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if(isDefaultTheme) {
            g.drawImage(shadow, x, height-6, width, 6, c);
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(1, 0, isDefaultTheme ? 6 : 1, 0);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
    
}
