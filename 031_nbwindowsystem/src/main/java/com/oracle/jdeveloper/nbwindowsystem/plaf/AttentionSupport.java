/*
 * Paints the attention highlight behind a tab from three images that are loaded once and cached in
 * static fields. A wide enough rectangle gets left and right caps at their natural widths, with
 * the center image stretched between them. A narrower one gets only the stretched center. If any
 * of the three images fails to load, nothing is painted.
 */
package com.oracle.jdeveloper.nbwindowsystem.plaf;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import org.openide.util.ImageUtilities;

/**
 * Painting support for Tab attention.
 */
final class AttentionSupport {

    private static Image imgLeft;
    private static Image imgCenter;
    private static Image imgRight;
    private static int leftWidth;
    private static int rightWidth;
    private static boolean imagesLoaded = false;

    static void paintAttention(Graphics g, int x, int y, int width, int height) {
        initImages();
        if( null == imgLeft || null == imgRight || null == imgCenter ){
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Example: with 4-pixel caps, width 30 draws the center 22 wide starting at x+4. Width 8
        // is not greater than 8, so only the center is drawn.
        if (width > leftWidth + rightWidth){
            g2d.drawImage(imgLeft, x, y, leftWidth, height, null);
            g2d.drawImage(imgCenter, x + leftWidth, y, width - leftWidth - rightWidth, height, null);
            g2d.drawImage(imgRight, x + width - rightWidth, y, rightWidth, height, null);
        }else{
            g2d.drawImage(imgCenter, x, y, width, height, null);
        }

    }

    private static void initImages() {
        if (imagesLoaded) {
            return;
        }
        imgLeft = ImageUtilities.loadImage("com/oracle/jdeveloper/nbwindowsystem/plaf/resources/attention/tab-left.png");
        imgRight = ImageUtilities.loadImage("com/oracle/jdeveloper/nbwindowsystem/plaf/resources/attention/tab-right.png");
        imgCenter = ImageUtilities.loadImage("com/oracle/jdeveloper/nbwindowsystem/plaf/resources/attention/tab-center.png");
        leftWidth = null==imgLeft?0:imgLeft.getWidth(null);
        rightWidth = null==imgRight?0:imgRight.getWidth(null);
        imagesLoaded = true;
    }
}
